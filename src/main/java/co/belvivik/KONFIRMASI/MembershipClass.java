/*
 * Computes the product-price and shipping-cost adjustments, reseller profit and points that a
 * membership level applies to an order, using JSON rules kept per ship id. Callers construct it
 * with an id and name. They then supply the global rule object as a JSON string, the local
 * per-ship product list, the product price, shipping price and item count. After that they read
 * the signed amounts, JSON summaries or display text. Local product rules for the matching id take
 * priority over the global product rule, while shipping, permission and dropship rules come only
 * from the global object. Getters recompute from current state on each call, so the setters may be
 * called in any order before reading.
 */
package co.belvivik.KONFIRMASI;

import android.widget.Switch;

import co.belvivik.GueUtils;

import id.costum.EditTextCurrency;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembershipClass{
    private final String id_ship;
    private final String nama_ship;
    /**
     * Global rules read here: ongkir, izin_tipe_kirim, matikan_dropship, jumlah_poin and a
     * fallback produk rule.
     */
    private JSONObject data_ship_global;
    private JSONArray data_ship_local_produk;
    /**
     * A null shipping or product price makes the matching computed amount 0.
     */
    private Integer harga_ongkir;
    private Integer harga_produk;
    /**
     * Multiplies fixed amounts and local point counts; percentage amounts are not multiplied by
     * it.
     */
    private Integer jumlah_item = 1;
    private boolean isPoinActive = false;

    private EditTextCurrency jumlah_keuntungan;
    /**
     * When false, the profit is left out of getJumlah_keuntungan and the total, though
     * getResellerJson still reports it as reseller_biasa.
     */
    private Boolean isResellerCOD = false;
    private JSONArray izin_tipe_kirim;
    /**
     * Set together with jumlah_keuntungan; its checked state gates the reseller JSON and the
     * reseller amount string.
     */
    Switch switch_dropship;

    public MembershipClass(String id_ship, String nama_ship) {
        this.id_ship=id_ship;
        this.nama_ship=nama_ship;
    }
    public void setPoinActive(boolean poinActive){
        isPoinActive = poinActive;
    }
    public boolean isPoinActive(){
        return isPoinActive;
    }

    public void setResellerCOD(Boolean resellerCOD) {
        isResellerCOD = resellerCOD;
    }

    /**
     * Returns whether the global rules permit the given transaction type. Missing global data or
     * no izin_tipe_kirim key means allowed, as does any exception, which is logged. An empty list,
     * or one whose first entry is null, denies every type.
     */
    public boolean getIzinTipeKirim(TipeTransaksi tipeTransaksi){
        try {
            if (data_ship_global!=null) {
                if (data_ship_global.has("izin_tipe_kirim")) {
                    JSONArray izin_tipe_kirim = data_ship_global.getJSONArray("izin_tipe_kirim");
                    if (izin_tipe_kirim.isNull(0)) {
                        return false;
                    } else {
                        // kode tipe kirim yang dicari di daftar izin
                        Object model_otor = null;

                        // Each type maps to a numeric code that is looked up in the permission
                        // list; the two COD types share code 1.
                        if (tipeTransaksi == TipeTransaksi.EKSPEDISI) {
                            model_otor = 0;
                        } else if (tipeTransaksi == TipeTransaksi.COD_MANUAL || tipeTransaksi == TipeTransaksi.COD_JNT) {
                            model_otor = 1;
                        } else if (tipeTransaksi == TipeTransaksi.DELIVERY) {
                            model_otor = 2;
                        } else if (tipeTransaksi == TipeTransaksi.DELIVERY_COD) {
                            model_otor = 3;
                        } else if (tipeTransaksi == TipeTransaksi.DIGITAL) {
                            model_otor = 4;
                        } else if (tipeTransaksi == TipeTransaksi.KOSTUM) {
                            model_otor = 5;
                        }

                        boolean izinCODnya = false;

                        // The first matching entry grants permission; if nothing matches, the
                        // result is false.
                        for (int i = 0; i < izin_tipe_kirim.length(); i++) {
                            if (izin_tipe_kirim.get(i) == model_otor) {
                                izinCODnya = true;
                                break;
                            }
                        }
                        return izinCODnya;
                    }
                }
            }
            return true;
        }catch (Exception e){
            GueUtils.logTryError(null, e);
            return true;
        }
    }

    public String getId_ship() {
        return id_ship;
    }

    /**
     * Reads matikan_dropship from the global rules, giving false when the key is absent or there
     * is no global data.
     */
    public Boolean MatikanDropship(){
        try {
            if (data_ship_global != null) {
                return data_ship_global.optBoolean("matikan_dropship", false);
            }
        }catch (Exception e){
            GueUtils.logTryError(null, e);
        }
        return false;
    }

    /**
     * Profit counts only for a reseller COD order with a field attached; otherwise this returns 0.
     */
    public int getJumlah_keuntungan() {
        if (jumlah_keuntungan != null && isResellerCOD) {
            return jumlah_keuntungan.getCleanIntValue();
        }else {
            return 0;
        }
    }

    /**
     * Both views must be set together, because the reseller getters read the switch whenever the
     * field is non-null.
     */
    public void setJumlah_keuntungan(EditTextCurrency jumlah_keuntungan, Switch switch_dropship) {
        this.jumlah_keuntungan = jumlah_keuntungan;
        this.switch_dropship = switch_dropship;
    }

    public void setHarga_produk(Integer harga_produk) {this.harga_produk = harga_produk;}
    public void setJumlah_item(Integer jumlah_item) {this.jumlah_item=jumlah_item;}
    public void setHarga_ongkir(Integer harga_ongkir) {this.harga_ongkir = harga_ongkir;}
    public String getNama_ship() {return nama_ship;}

    /**
     * Scans the local list for the first entry whose id_ship equals this ship's id and returns its
     * data_ship object. No list, no match or a malformed entry yields null.
     */
    private JSONObject getProdukShipLocal(){
        try {
            if (data_ship_local_produk != null) {
                for (int i = 0; i < data_ship_local_produk.length(); i++) {
                    JSONObject object = data_ship_local_produk.getJSONObject(i);
                    if (object.optString("id_ship").equals(id_ship)) {
                        return object.getJSONObject("data_ship");
                    }
                }
            }
            return null;
        }catch (Exception e){
            GueUtils.logTryError(null, e);
        }
        return null;
    }
    public boolean isMembershipHasCashback(){
        return ( getProdukShipLocal() != null && getProdukShipLocal().has("cashback_ship") );
    }
    /**
     * Reads the local entry directly, so callers check isMembershipHasCashback first. A cashback
     * of type block returns null; otherwise it returns the cashback_ship object, which may itself
     * be null.
     */
    public JSONObject getMembershipCashback(){
        if (getProdukShipLocal().optJSONObject("cashback_ship") != null
                && getProdukShipLocal().optJSONObject("cashback_ship")
                .optString("tipe_cashback").equals("block")){
            return null;
        }else {
            return getProdukShipLocal().optJSONObject("cashback_ship");
        }
    }

    /**
     * tambah keeps the value positive, kurang negates it, and any other key gives 0.
     */
    private Integer getTipe2Value (String key, Integer value){
        if (key.equals("tambah")){
            return + value;
        }else if (key.equals("kurang")){
            return -value;
        }
        return 0;
    }

    /**
     * A local entry carrying produk wins over the global object; with neither, null turns off the
     * product adjustment.
     */
    public JSONObject dataProdukShip(){
        if (getProdukShipLocal() != null && getProdukShipLocal().has("produk")) {
            return getProdukShipLocal();
        } else if (data_ship_global != null && data_ship_global.has("produk")) {
            return data_ship_global;
        } else {
            return null;
        }
    }

    /**
     * Adds each section only when its builder returns non-null, so an order with no adjustments
     * yields an empty object. It returns null only if building fails.
     */
    public JSONObject getJsonMembership(){
        try {
            JSONObject object = new JSONObject();
            if (getJumlahProdukJson() != null) {
                object.put("produk", getJumlahProdukJson());
            }
            if (getJumlahOngkirJson() != null) {
                object.put("ongkir", getJumlahOngkirJson());
            }
            if (getResellerJson() != null) {
                object.put("reseller", getResellerJson());
            }
            return object;
        }catch (Exception e){
            GueUtils.logTryError(null, e);
        }
        return null;
    }

    /**
     * Returns null unless a profit field is attached and the dropship switch is on; tipe_helper
     * then tells COD resellers apart from ordinary ones.
     */
    public JSONObject getResellerJson(){
        try {
            JSONObject jsonObject = new JSONObject();
            if (jumlah_keuntungan != null && switch_dropship.isChecked()) {
                jsonObject.put("jumlah", jumlah_keuntungan.getCleanIntValue());
                if (isResellerCOD) {
                    jsonObject.put("tipe_helper", "reseller_cod");
                }else {
                    jsonObject.put("tipe_helper", "reseller_biasa");
                }
                return jsonObject;
            }
        }catch (Exception e){
            GueUtils.logTryError(null, e);
        }
        return null;
    }
    public String getResellerJumlah(){
        try {
            if (jumlah_keuntungan != null && switch_dropship.isChecked()) {
                return jumlah_keuntungan.getCleanIntValueString();
            }
        }catch (Exception e){
            GueUtils.logTryError(null, e);
        }
        return null;
    }

    /**
     * Splits the signed shipping amount into a direction and a positive jumlah, so -3000 becomes
     * kurang with 3000. A zero amount gives null.
     */
    public JSONObject getJumlahOngkirJson(){
        try {
            JSONObject jsonObject = new JSONObject();
            if (getJumlahOngkirShip() != 0) {
                if (getJumlahOngkirShip() < 0) {
                    jsonObject.put("tipe_hitung", "kurang");
                    jsonObject.put("jumlah", Math.abs(getJumlahOngkirShip()));
                } else {
                    jsonObject.put("tipe_hitung", "tambah");
                    jsonObject.put("jumlah", getJumlahOngkirShip());
                }
                jsonObject.put("tipe_helper", "ongkir");
                jsonObject.put("nama_membership", nama_ship);
                return jsonObject;
            }
        }catch (Exception e){
            GueUtils.logTryError(null, e);
        }
        return null;
    }

    /**
     * Uses the same encoding as the shipping JSON, tagged produk and based on the product amount.
     */
    public JSONObject getJumlahProdukJson(){
        try {
            JSONObject jsonObject = new JSONObject();
            if (getJumlahProdukShip() != 0) {
                if (getJumlahProdukShip() < 0) {
                    jsonObject.put("tipe_hitung", "kurang");
                    jsonObject.put("jumlah", Math.abs(getJumlahProdukShip()));
                } else {
                    jsonObject.put("tipe_hitung", "tambah");
                    jsonObject.put("jumlah", getJumlahProdukShip() );
                }
                jsonObject.put("tipe_helper", "produk");
                jsonObject.put("nama_membership", nama_ship);
                return jsonObject;
            }
        }catch (Exception e){
            GueUtils.logTryError(null, e);
        }
        return null;
    }

    /**
     * Fixed rules scale with jumlah_item: nilai 5000, 2 items and tambah give 10000. Fixed kurang
     * is capped at the price so the price never drops below zero: price 3000, nilai 5000 and 2
     * items give -6000. Percent rules use integer division on the unit price and ignore
     * jumlah_item: price 12345 at 10 percent gives 1234, signed by tipe2. Unknown types, a missing
     * price or errors give 0.
     */
    public Integer getJumlahProdukShip(){
        try {
            if (dataProdukShip() != null && harga_produk != null) {
                JSONObject data_produk = dataProdukShip().getJSONObject("produk");
                if (data_produk.optString("tipe1").equals("fix")) {
                    if (data_produk.optString("tipe2").equals("tambah")) {
                        return (data_produk.optInt("nilai") * jumlah_item);
                    } else if (data_produk.optString("tipe2").equals("kurang")) {
                        if (harga_produk >= data_produk.optInt("nilai")) {
                            return (-(data_produk.optInt("nilai")) * jumlah_item);
                        } else {
                            // agar harga nol
                            return -(harga_produk * jumlah_item);
                        }
                    }
                } else if (data_produk.optString("tipe1").equals("persen")) {
                    if (harga_produk != null && harga_produk > 0) {
                        Integer hitung_harga = (harga_produk * data_produk.optInt("nilai")) / 100;
                        return getTipe2Value(data_produk.optString("tipe2"), hitung_harga);
                    }
                }
            }
        }catch (Exception e){
            GueUtils.logTryError(null, e);
        }
        return 0;
    }

    /**
     * Follows the same rules as the product amount, but reads only the global ongkir object and
     * applies them to harga_ongkir.
     */
    public Integer getJumlahOngkirShip(){
        try {
            if (data_ship_global == null || !data_ship_global.has("ongkir") || harga_ongkir == null) {
                return 0;
            }
            JSONObject data_ongkir = data_ship_global.getJSONObject("ongkir");
            if (data_ongkir.optString("tipe1").equals("fix")) {
                if (data_ongkir.optString("tipe2").equals("tambah")) {
                    return (data_ongkir.optInt("nilai") * jumlah_item);
                } else if (data_ongkir.optString("tipe2").equals("kurang")) {
                    if (harga_ongkir >= data_ongkir.optInt("nilai")) {
                        return (- (data_ongkir.optInt("nilai")) * jumlah_item);
                    } else {
                        return - (harga_ongkir * jumlah_item);
                    }
                }
            } else if (data_ongkir.optString("tipe1").equals("persen")) {
                if (harga_ongkir != null && harga_ongkir > 0) {
                    Integer jumlah_biaya = (harga_ongkir*data_ongkir.optInt("nilai")) / 100;
                    return getTipe2Value(data_ongkir.optString("tipe2"), jumlah_biaya);
                }
            }
        }catch (Exception e){
            GueUtils.logTryError(null, e);
        }
        return 0;
    }

    /**
     * Parses the string; on invalid JSON the error is logged and the previous object is kept.
     */
    public void setData_ship_global(String data_ship_global) {
        try {
            this.data_ship_global = new JSONObject(data_ship_global);
        }catch (Exception e){
            GueUtils.logTryError(null, e);
        }
    }

    public JSONObject getData_ship_global(){
        return this.data_ship_global;
    }

    public void setData_ship_local_produk(JSONArray data_ship_local_produk) {
        try {
            this.data_ship_local_produk = data_ship_local_produk;
        }catch (Exception e){GueUtils.logTryError(null, e);}
    }

    /**
     * Sums the three signed amounts: -2000 product, 1000 shipping and 5000 profit give 4000.
     */
    public int getTotalPenguranganMembership(){
        return getJumlahProdukShip() + getJumlahOngkirShip() + getJumlah_keuntungan();
    }

    /**
     * Builds text with coloured font markup. It writes a header when a product rule or a global
     * ongkir rule exists, then one line for each non-zero amount, showing its sign and the
     * absolute value formatted by GueUtils.getAngkaHarga. With no rules it states that there is no
     * price change.
     */
    public String getInfoShip(){
        StringBuilder infoship = new StringBuilder();

        // produk dasar
        if (dataProdukShip() != null || (data_ship_global != null && data_ship_global.has("ongkir"))) {
            infoship.append("<font color='black'>Level Membership : "+getNama_ship()+"</font><br>");

            if (dataProdukShip() != null){
                if (getJumlahProdukShip() < 0) {
                    infoship.append("<font color='#0ca659'>Harga produk dikurangi : -" +
                            GueUtils.getAngkaHarga(String.valueOf(-getJumlahProdukShip()))+"</font>");
                }else if (getJumlahProdukShip() > 0){
                    infoship.append("<font color='red'>Harga produk ditambah : +" +
                            GueUtils.getAngkaHarga(String.valueOf(getJumlahProdukShip()))+"</font>");
                }
            }

            // ongkir dasar
            if ((data_ship_global!=null && data_ship_global.has("ongkir"))) {
                infoship.append("<br>");
                if (getJumlahOngkirShip() < 0) {
                    infoship.append("<font color='green'>Ongkir dikurangi : -" +
                            GueUtils.getAngkaHarga(String.valueOf(-getJumlahOngkirShip()))+"</font>");
                }else if (getJumlahOngkirShip() > 0){
                    infoship.append("<font color='red'>Ongkir ditambah : +" +
                            GueUtils.getAngkaHarga(String.valueOf(getJumlahOngkirShip()))+"</font>");
                }
            }

        }else{
            infoship.append("<font color='black'>Level Membership : " + nama_ship+"<br></font>");
            infoship.append("<font color='grey'>Tidak ada perubahan harga<br></font>");
        }

        return infoship.toString();
    }
    /**
     * Produces plain text with a newline, and an empty string when there is no global ongkir rule
     * or the amount is zero.
     */
    public String getInfoShipOngkir(){
        StringBuilder infoship = new StringBuilder();

        // ongkir dasar
        if ((data_ship_global != null && data_ship_global.has("ongkir"))) {
            if (getJumlahOngkirShip() < 0) {
                infoship.append("Level Membership : " + getNama_ship()+"\n");
                infoship.append("Ongkir dikurangi : -" + GueUtils.getAngkaHarga(String.valueOf(-getJumlahOngkirShip())));
            }else if (getJumlahOngkirShip() > 0){
                infoship.append("Level Membership : "+ getNama_ship()+"\n");
                infoship.append("Ongkir ditambah : +" + GueUtils.getAngkaHarga(String.valueOf(getJumlahOngkirShip())));
            }
        }

        return infoship.toString();
    }

    /**
     * A positive local jumlah_poin counts points per item, so 10 points and 3 items give 30.
     * Otherwise a positive global value divides the product price: 50000 over 10000 gives 5, times
     * 2 items is 10, and a quotient of 0 gives null. A local key that is zero or negative returns
     * null without consulting the global rule. The global path expects harga_produk to be set.
     */
    public String getJumlahPoin(){
        if ( getProdukShipLocal() != null && getProdukShipLocal().has("jumlah_poin") ) {
            if (getProdukShipLocal().optInt("jumlah_poin", 0) > 0) {
                return String.valueOf(getProdukShipLocal().optInt("jumlah_poin") * jumlah_item);
            }
        } else if (data_ship_global!=null && data_ship_global.has("jumlah_poin")) {
            if (data_ship_global.optInt("jumlah_poin", 0) > 0) {
                Integer hasil = harga_produk / data_ship_global.optInt("jumlah_poin");
                if (hasil > 0){
                    return String.valueOf(hasil * jumlah_item);
                }
            }
        }
        return null;
    }


}
