/*
 * Represents one cart line at checkout: fixed ids, image, raw setting JSON, weight and quantity,
 * plus an editable name, price, wholesale table and notes. The effective unit price comes from
 * cekGrosir, which picks a tier from the wholesale JSON by quantity; totalHargaProduk multiplies
 * that price by the quantity, and MultiKeranjangCheckout sums these results. setting_produk is a
 * JSON string parsed again on each use to build the extra note and to attach product-level
 * membership rules. Entries sort by numeric origin id, so items from the same origin end up next
 * to each other.
 */
package co.belvivik.KONFIRMASI.OBJEK_MULTI;

import co.belvivik.GueUtils;
import co.belvivik.KONFIRMASI.CashbackClass;
import co.belvivik.KONFIRMASI.MembershipClass;
import co.belvivik.KONFIRMASI.OBJEK.VarianCheckout;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiProdukCheckout implements Comparable {
    private final String id_cart;
    private final String id_barang;
    private final String id_origin;
    private final String gambar_produk;
    private final String setting_produk;
    private final Integer berat_produk;
    private final Integer jumlah_produk;
    private VarianCheckout varianCheckout;
    private MembershipClass membershipClass;
    private CashbackClass cashbackClass;
    private String nama_produk;
    private String harga_grosir;
    private String catatan_cart;
    private Integer harga_produk;
    private String catatan_tambahan;
    String id_kategori;

    public MultiProdukCheckout(String id_cart, String id_barang, String id_origin, String nama_produk, String gambar_produk, String harga_grosir, String setting_produk, String catatan_cart, Integer berat_produk, Integer harga_produk, Integer jumlah_produk, String id_kategori) {
        this.id_barang = id_barang;
        this.id_origin = id_origin;
        this.nama_produk = nama_produk;
        this.gambar_produk = gambar_produk;
        this.harga_grosir = harga_grosir;
        this.setting_produk = setting_produk;
        this.catatan_cart = catatan_cart;
        this.berat_produk = berat_produk;
        this.harga_produk = harga_produk;
        this.jumlah_produk = jumlah_produk;
        this.id_cart = id_cart;
        this.id_kategori = id_kategori;
    }


    public String getCatatan_tambahan() {
        return catatan_tambahan;
    }

    /**
     * Parses the setting_produk argument, not the field. With a note, the text is the note plus ".
     * ", then the opsi values joined by ", " with a final "."; for example "Pedas" with ["A","B"]
     * gives "Pedas. A, B.". Without a note, the first opsi_warna and opsi_ukuran values become
     * "Warna : x" and "Ukuran : y", separated by a newline whenever both keys exist, even if one
     * value is empty. If neither branch applies, or parsing fails, the field stays unchanged.
     */
    public void setCatatan_tambahan(String catatan_tambahan, String setting_produk) {
        try {
            JSONObject jo = setting_produk.equals("") || setting_produk.equals("null") ? new JSONObject() : new JSONObject(setting_produk);
            if (catatan_tambahan != null) {
                StringBuilder final_catatan = new StringBuilder();
                final_catatan.append(catatan_tambahan + ". ");
                if(jo.has("opsi") && jo.getJSONArray("opsi").length() > 0){
                    for(int i=0; i< jo.getJSONArray("opsi").length(); i++){
                        if(i == jo.getJSONArray("opsi").length()-1)
                            final_catatan.append(jo.getJSONArray("opsi").optString(i)+".");
                        else
                            final_catatan.append(jo.getJSONArray("opsi").optString(i)+", ");
                    }
                }
                this.catatan_tambahan = final_catatan.toString();
            }else if(jo.has("opsi_warna") || jo.has("opsi_ukuran")){
                StringBuilder final_catatan = new StringBuilder();
                if(jo.has("opsi_warna") && !jo.getJSONArray("opsi_warna").optString(0,"").equals("")){
                    final_catatan.append("Warna : "+jo.getJSONArray("opsi_warna").optString(0));
                }
                if(jo.has("opsi_warna") && jo.has("opsi_ukuran")){
                    final_catatan.append("\n");
                }
                if(jo.has("opsi_ukuran") && !jo.getJSONArray("opsi_ukuran").optString(0,"").equals("")){
                    final_catatan.append("Ukuran : "+jo.getJSONArray("opsi_ukuran").optString(0));
                }
                this.catatan_tambahan = final_catatan.toString();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public MembershipClass getMembershipClass() {
        return membershipClass;
    }

    /**
     * The membership's product price is this line's total, so quantity and wholesale data must be
     * final before this call. Product-level rules come from the "membership" array in the
     * settings, and any failure sets the field to null.
     */
    public void setMembershipClassMulti(JSONObject membershipClass) {
        try {
            this.membershipClass = new MembershipClass(membershipClass.optString("id_ship"),membershipClass.optString("nama_ship"));
            this.membershipClass.setData_ship_global(membershipClass.optString("data_ship"));
            this.membershipClass.setHarga_produk(totalHargaProduk());
            if (getSetting_produkjson() != null && getSetting_produkjson().has("membership")) {
                this.membershipClass.setData_ship_local_produk(getSetting_produkjson().getJSONArray("membership"));
            }
        } catch (Exception e) {
            this.membershipClass = null;
        }
    }
    /**
     * Silently does nothing when no membership was built.
     */
    public void setPoinActive(boolean bool){
        if (membershipClass != null) this.membershipClass.setPoinActive(bool);
    }

    public String getId_kategori() {
        return id_kategori;
    }

    public void setCatatan_cart(String catatan_cart) {
        this.catatan_cart = catatan_cart;
    }

    public void setHarga_produk(Integer harga_produk) {
        this.harga_produk = harga_produk;
    }

    public VarianCheckout getVarianCheckout() {
        return varianCheckout;
    }

    public void setVarianCheckout(VarianCheckout varianCheckout) {
        this.varianCheckout = varianCheckout;
    }

    /**
     * Parses on every call and returns null for "", for "null", for invalid JSON and for a null
     * string, because the resulting exception is caught.
     */
    public JSONObject getSetting_produkjson() {
        try {
            if (!setting_produk.equals("") && !setting_produk.equals("null")) {
                return new JSONObject(setting_produk);
            } else return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    public void setNama_produk(String nama_produk) {
        this.nama_produk = nama_produk;
    }

    public void setHarga_grosir(String harga_grosir) {
        this.harga_grosir = harga_grosir;
    }

    public CashbackClass getCashbackClass() {
        return cashbackClass;
    }

    public void setCashbackClass(CashbackClass cashbackClass) {
        this.cashbackClass = cashbackClass;
    }

    public String getId_cart() {
        return id_cart;
    }

    public String getId_barang() {
        return id_barang;
    }

    public String getId_origin() {
        return id_origin;
    }

    public String getNama_produk() {
        return nama_produk;
    }

    public String getGambar_produk() {
        return gambar_produk;
    }

    public String getHarga_grosir() {
        return harga_grosir;
    }

    public String getSetting_produk() {
        return setting_produk;
    }

    /**
     * Turns the literal text "null" into an empty string, but a real null throws.
     */
    public String getCatatan_cart() {
        if (catatan_cart.equals("null")) return "";
        else return catatan_cart;
    }

    public Integer getBerat_produk() {
        return berat_produk;
    }

    /**
     * Returns the wholesale-tier price, not the raw stored field.
     */
    public Integer getHarga_produk() {

        return cekGrosir();
    }

    public String getHarga_produkString() {
        return GueUtils.getAngkaHarga(String.valueOf(getHarga_produk()));
    }

    public Integer getJumlah_produk() {
        return jumlah_produk;
    }

    public String getTotalBeratString() {
        return String.valueOf(getBerat_produk());
    }

    /**
     * Example: quantity 3 at a tier price of 20000 gives 60000.
     */
    public Integer totalHargaProduk() {
        return getJumlah_produk() * getHarga_produk();
    }

    public String totalHargaProdukString() {
        return GueUtils.getAngkaHarga(String.valueOf(totalHargaProduk()));
    }

    /**
     * Both origin ids are parsed as integers, so a non-numeric id throws NumberFormatException.
     * The subtraction sorts ascending: origin 5 against 12 gives -7, so 5 comes first.
     */
    @Override
    public int compareTo(Object o) {
        int com = Integer.parseInt(((MultiProdukCheckout) o).getId_origin());
        return (Integer.parseInt(this.id_origin) - com);
    }

    /**
     * Only wholesale strings starting with "[" are used. Every tier whose jumlah is at most the
     * quantity overwrites the result, so the last qualifying tier in array order wins. With tiers
     * {5:9000, 10:8000}: quantity 7 gives 9000, quantity 12 gives 8000, and quantity 3 keeps the
     * base price. A tier price of 0 or a parse error falls back to the base price; harga_produk
     * must be non-null, since it is unboxed outside the try.
     */
    private int cekGrosir() {
        int newHarga = harga_produk;
        try {
            if (!getHarga_grosir().equals("null") && !getHarga_grosir().equals("")){
                if (getHarga_grosir().startsWith("[")){
                    JSONArray ja = new JSONArray(getHarga_grosir());
                    int hargabaru = 0;
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        if (jumlah_produk >= jo.optInt("jumlah")) {
                            hargabaru = jo.optInt("harga");
                        }
                    }
                    if (hargabaru > 0) {
                        newHarga = hargabaru;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return newHarga;
    }
}
