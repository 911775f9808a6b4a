/*
 * Keeps the state of one checkout line (item id, quantity, notes, product, shipping cost, extra
 * fees, membership, voucher, delivery point and an optional bulk list) and derives from it the
 * totals that are shown and sent. The unit price comes from cekGrosir, which picks a wholesale
 * tier from the product's JSON. The product total then feeds the membership, extra-fee and voucher
 * calculations, which totalBelanja combines. Some calls have side effects or need an order:
 * getTotalMembership pushes the current shipping cost into the membership object, and
 * setMembershipClass needs the product set first. Inquiry data is kept as JSON under an "inquery"
 * key and flattened to text for display.
 */
package co.belvivik.KONFIRMASI.OBJEK;

import co.belvivik.GueUtils;
import co.belvivik.KONFIRMASI.CashbackClass;
import co.belvivik.KONFIRMASI.DataTambahan;
import co.belvivik.KONFIRMASI.DeliveryClass;
import co.belvivik.KONFIRMASI.KostumEkspedisi;
import co.belvivik.KONFIRMASI.MembershipClass;
import co.belvivik.KONFIRMASI.TipeTransaksi;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranskasiCheckout {
    /**
     * Returns true when either the membership or the chosen transaction type is absent, so
     * shipping types are only restricted when both are known.
     */
    public boolean checkMembershipTipeKirim() {
        if(getMembershipClass() != null && getTipeTransaksi() != null) {
            return getMembershipClass().getIzinTipeKirim(getTipeTransaksi());
        } else {
            return true;
        }
    }

    private final String id_barang;
    private final String catatan;
    private int jumlah_item;
    /**
     * Read by most price and weight getters without a null check.
     */
    private ProdukCheckout produkCheckout;
    private VarianCheckout varianCheckout;
    /**
     * Starts as a zero-cost placeholder from the constructor, because totalBelanja,
     * getTotalMembership and getJumlahPotongan read it without a null check.
     */
    private ListOngkir listOngkir;
    private KostumEkspedisi kostumEkspedisi;
    private DataTambahan dataTambahan;
    private DeliveryClass deliveryClass;
    private TipeTransaksi tipeTransaksi;

    private ArrayList<TipeTransaksi> listTipeTransaksi;
    private int jumlah_saldo = 0;
    private CashbackClass cashbackClass;

    /**
     * Parsed note data; inquiry fields live under the "inquery" key that getSerializeJson reads.
     */
    private JSONObject catatan_tambahan = null;
    private VoucherCheckout voucherCheckout;
    private MembershipClass membershipClass;
    private String id_varian;
    /**
     * A non-null list marks a bulk transaction, and its entries replace the plain note in
     * getCatatan.
     */
    private ArrayList<String> list_bulk;
    private String token_trans;

    public ArrayList<String> getList_bulk() {
        return list_bulk;
    }

    /**
     * Gives "[]" when no bulk list is set, so callers always get a JSON array string.
     */
    public String getList_bulkAsJson() {
        JSONArray data = new JSONArray();
        if(list_bulk != null) {
            for(String value : list_bulk) {
                data.put(value);
            }
        }
        return data.toString();
    }

    public void setList_bulk(ArrayList<String> list_bulk) {
        this.list_bulk = list_bulk;
    }

    /**
     * An empty but non-null list still counts as bulk.
     */
    public boolean isBulkTransaction() {
        return list_bulk != null;
    }

    public MembershipClass getMembershipClass() {
        return membershipClass;
    }

    /**
     * Call after setProdukCheckout and setJumlah_item, because the product total and product
     * settings are read here. Any failure, including a missing product, leaves membershipClass
     * null instead of throwing. The quantity is passed on only for bulk transactions.
     */
    public void setMembershipClass(JSONObject data_membership) {
        try {
            this.membershipClass = new MembershipClass(data_membership.optString("id_ship"), data_membership.optString("nama_ship"));
            membershipClass.setData_ship_global(data_membership.optString("data_ship"));
            membershipClass.setHarga_produk(getTotalHarga_produk());
            if(produkCheckout.getSetting_produk() != null && produkCheckout.getSetting_produk().has("membership")) {
                membershipClass.setData_ship_local_produk(produkCheckout.getSetting_produk().getJSONArray("membership"));
            }
            if(isBulkTransaction()) {
                membershipClass.setJumlah_item(jumlah_item);
            }
        } catch (Exception e) {
            this.membershipClass = null;
        }

    }

    /**
     * Call after the quantity or product changes so the membership sees the new product total;
     * errors are swallowed.
     */
    public void updateMembershipPasca() {
        try {
            if(membershipClass != null) {
                membershipClass.setHarga_produk(getTotalHarga_produk());
            }
        } catch (Exception ignored) {}
    }

    public void setPoinActive(boolean status) {
        if(membershipClass != null) {
            membershipClass.setPoinActive(status);
        }
    }

    public String getToken_trans() {
        return token_trans;
    }

    public void setToken_trans(String token_trans) {
        this.token_trans = token_trans;
    }

    public void setDataTambahan(DataTambahan dataTambahan) {
        this.dataTambahan = dataTambahan;
    }

    public VarianCheckout getVarianCheckout() {
        return varianCheckout;
    }

    public void setVarianCheckout(VarianCheckout varianCheckout) {
        this.varianCheckout = varianCheckout;
    }

    public String getId_varian() {
        return id_varian;
    }

    public void setId_varian(String id_varian) {
        this.id_varian = id_varian;
    }

    public ProdukCheckout getProdukCheckout() {
        return produkCheckout;
    }

    public void setProdukCheckout(ProdukCheckout produkCheckout) {
        this.produkCheckout = produkCheckout;
    }

    public CashbackClass getCashbackClass() {
        return cashbackClass;
    }

    public void setCashbackClass(CashbackClass tipe) {
        this.cashbackClass = tipe;
    }

    public KostumEkspedisi getKostumEkspedisi() {
        return kostumEkspedisi;
    }


    public TipeTransaksi getTipeTransaksi() {
        return tipeTransaksi;
    }

    public void setTipeTransaksi(TipeTransaksi tipeTransaksi) {
        this.tipeTransaksi = tipeTransaksi;
    }

    public ArrayList<TipeTransaksi> getListTipeTransaksi() {
        return listTipeTransaksi;
    }

    public void setListTipeTransaksi(ArrayList<TipeTransaksi> listTipeTransaksi) {
        this.listTipeTransaksi = listTipeTransaksi;
    }


    public VoucherCheckout getVoucherCheckout() {
        return voucherCheckout;
    }

    public void setVoucherCheckout(VoucherCheckout voucherCheckout) {
        this.voucherCheckout = voucherCheckout;
    }

    public void setKostumEkspedisi(KostumEkspedisi kostumEkspedisi) {
        this.kostumEkspedisi = kostumEkspedisi;
    }

    public void setDeliveryClass(DeliveryClass deliveryClass) {
        this.deliveryClass = deliveryClass;
    }

    public DeliveryClass getDeliveryClass() {
        return deliveryClass;
    }

    /**
     * Boxes the int field; the balance is not part of any total computed here.
     */
    public Integer getJumlah_saldo() {
        return jumlah_saldo;
    }

    public void setJumlah_saldo(int jumlah_saldo) {
        this.jumlah_saldo = jumlah_saldo;
    }

    public ListOngkir getListOngkir() {
        return listOngkir;
    }

    public void setListOngkir(ListOngkir listOngkir) {
        this.listOngkir = listOngkir;
    }

    public String totalBelanjaString() {
        return GueUtils.getAngkaHarga(String.valueOf(totalBelanja()));
    }

    /**
     * Grand total = product total + shipping + extra fee + membership value - voucher deduction.
     * Example: 3 × 10000, shipping 9000, fee 1000, membership 0 and voucher 5000 give 30000 + 9000
     * + 1000 + 0 - 5000 = 35000.
     */
    public Integer totalBelanja() {
        return (this.getTotalHarga_produk() + this.listOngkir.getHarga_ongkir() + this.getTotalBiayaTambahan() + this.getTotalMembership()) - this.getJumlahPotongan();
    }

    /**
     * Pushes the current shipping cost into the membership before asking for its total, so the
     * result follows any shipping change; it is recomputed on every call.
     */
    private int getTotalMembership() {
        if(membershipClass != null) {
            membershipClass.setHarga_ongkir(listOngkir.getHarga_ongkir());
            return membershipClass.getTotalPenguranganMembership();
        }else{
            return 0;
        }
    }

    /**
     * DataTambahan computes the fee from a base of product total + shipping + membership value, so
     * the fee moves with them; it is zero when shipping or extra data is missing.
     */
    public int getTotalBiayaTambahan() {
        if(listOngkir != null && dataTambahan != null) {
            return dataTambahan.getTotalBiayaTambahan((getTotalHarga_produk() + listOngkir.getHarga_ongkir() + getTotalMembership()));
        } else {
            return 0;
        }
    }

    /**
     * Base used here to cap a voucher: product total + shipping + DataTambahan's flat fee, without
     * membership or voucher.
     */
    public Integer totalBelanjaRaw() {
        return this.getTotalHarga_produk() + this.listOngkir.getHarga_ongkir() + this.getBiayaTambahan();
    }

    /**
     * Lower-cases the courier type before asking DataTambahan; with no extra data every type is
     * allowed.
     */
    public Boolean checkJNEtipe(String jnetype) {
        if(dataTambahan != null) {
            return dataTambahan.getJNEtype(jnetype.toLowerCase());
        } else {
            return true;
        }
    }

    public Boolean getDataTambahanStatus() {
        if(dataTambahan != null) {
            return dataTambahan.getStatusBayar();
        } else {
            return false;
        }
    }

    /**
     * Voucher deduction after VoucherCheckout's own maximum is applied. A shipping voucher larger
     * than the shipping cost is cut to that cost (voucher 20000, shipping 15000 gives 15000).
     * Every other case, including a shipping voucher within the cost, is capped at
     * totalBelanjaRaw. Zero or negative amounts give 0.
     */
    public int getJumlahPotongan() {
        if(voucherCheckout != null && voucherCheckout.getJumlah_potongan() > 0) {
            if(voucherCheckout.getTipe_voucher() == VoucherCheckout.TIPE_VOUCHER.ONGKOS_KIRIM && voucherCheckout.getJumlah_potongan() > listOngkir.getHarga_ongkir()) {
                return listOngkir.getHarga_ongkir();
            }else{
                if(voucherCheckout.getJumlah_potongan() > totalBelanjaRaw()) {
                    return totalBelanjaRaw();
                }else{
                    return voucherCheckout.getJumlah_potongan();
                }
            }
        } else {
            return 0;
        }
    }

    private int getBiayaTambahan() {
        if(dataTambahan != null) {
            return dataTambahan.getBiayaTambahan();
        } else {
            return 0;
        }
    }

    /**
     * Builds "name (fee text) : formatted fee", or "none" when there is no extra data.
     */
    public String getTeksBiayaTambahan() {
        if(dataTambahan != null) {
            return dataTambahan.getNamaBiaya() + " (" + dataTambahan.getTeksBiayaTambahan() + ") : " + GueUtils.getAngkaHarga(String.valueOf(getTotalBiayaTambahan()));
        }
        return "none";
    }

    /**
     * The zero-cost ListOngkir lets totals be read before shipping is chosen. returnCatatan is
     * parsed as JSON unless it is null or "{}"; invalid JSON is ignored and leaves
     * catatan_tambahan null.
     */
    public TranskasiCheckout(int jumlah_item, String id_barang, String catatan, String returnCatatan) {
        this.jumlah_item = jumlah_item;
        this.id_barang = id_barang;
        this.catatan = catatan;
        this.listOngkir = new ListOngkir("", 0);
        if(returnCatatan != null) {
            if(!returnCatatan.equals("{}")) {
                try {
                    catatan_tambahan = new JSONObject(returnCatatan);
                } catch (JSONException ignored) {

                }
            }
        }
    }

    /**
     * For bulk transactions the stored note is ignored. Instead it returns a "Daftar pembelian"
     * heading followed by one "- entry" line per bulk item.
     */
    public String getCatatan() {
        if(!isBulkTransaction()) {
            return catatan;
        }else{
            StringBuilder data = new StringBuilder();
            data.append("Daftar pembelian\n");
            for(String kolom : list_bulk) {
                data.append("- ").append(kolom).append("\n");
            }
            return data.toString();
        }
    }

    public JSONObject getCatatan_tambahan() {
        return catatan_tambahan;
    }

    /**
     * Stores the given object under "inquery", creating the container if needed and replacing any
     * previous inquiry; other keys parsed by the constructor are kept. On a JSON error all note
     * data is dropped.
     */
    public void setCatatan_tambahan(JSONObject catatan_tambahan) {
        try {
            if(this.catatan_tambahan == null) {
                this.catatan_tambahan = new JSONObject();
            }
            this.catatan_tambahan.put("inquery", catatan_tambahan);
        } catch (JSONException e) {
            this.catatan_tambahan = null;
        }
    }

    /**
     * Wraps the current note data as the "inquery" value of a fresh object, so its former
     * top-level keys move one level down. Each further call nests it one level deeper.
     */
    public void setCatatan_tambahan() {
        try {
            JSONObject catatan_lama = catatan_tambahan;
            this.catatan_tambahan = new JSONObject();
            this.catatan_tambahan.put("inquery", catatan_lama);
        } catch (JSONException e) {
            this.catatan_tambahan = null;
        }
    }

    /**
     * Unit price after wholesale tiers, not the stored base price.
     */
    public int getHarga_produk() {
        return cekGrosir();
    }

    public int getBerat() {
        return produkCheckout.getBerat_produk();
    }

    public int getJumlah_item() {
        return jumlah_item;
    }

    public String getJumlah_itemString() {
        return String.valueOf(jumlah_item);
    }

    public String getId_barang() {
        return id_barang;
    }

    public String getTotalBerat_produkString() {
        return getTotalBerat_produk() + "gr";
    }

    /**
     * Per-item weight times quantity, e.g. 250 × 4 = 1000, shown as "1000gr".
     */
    public int getTotalBerat_produk() {
        return getJumlah_item() * getBerat();
    }

    public int getTotalHarga_produk() {
        return getJumlah_item() * getHarga_produk();
    }

    public String getTotalHarga_produkString() {
        return GueUtils.getAngkaHarga(String.valueOf(getTotalHarga_produk()));
    }

    public String getJumlah_saldoString() {
        return GueUtils.getAngkaHarga(String.valueOf(getJumlah_saldo()));
    }

    /**
     * Serialises the delivery coordinates as strings, plus street, delivery phone and recipient.
     * Returns "none" when there is no delivery data or the JSON cannot be built.
     */
    public String getDataDelivery() {
        String data = "none";
        try {
            if(deliveryClass != null) {
                JSONObject objectDel = new JSONObject();
                objectDel.put("lat_member", String.valueOf(deliveryClass.getLat_member()));
                objectDel.put("lng_member", String.valueOf(deliveryClass.getLng_member()));
                objectDel.put("lat_client", String.valueOf(deliveryClass.getLat_client()));
                objectDel.put("lng_client", String.valueOf(deliveryClass.getLng_client()));
                objectDel.put("nama_jalan", deliveryClass.getNama_lokasi());
                objectDel.put("no_delivery", deliveryClass.getNo_hp_delivery());
                objectDel.put("penerima", deliveryClass.getNama_penerima());
                data = objectDel.toString();
            }
        } catch (JSONException ignored) {
        }
        return data;
    }

    public String getHargaProdukString() {
        return GueUtils.getAngkaHarga(String.valueOf(cekGrosir()));
    }

    /**
     * Wholesale tiers are a JSON array of {jumlah, harga} in harga_grosir. The loop keeps the
     * harga of the last tier whose jumlah the quantity reaches, so tiers must be in ascending
     * order. Example: tiers 10→9000 and 50→8000 with 20 items give 9000, while 5 items match no
     * tier and get the base price.
     */
    private int cekGrosir() {
        try{
            // Skips parsing when the text is "null", empty or not an array.
            if(!produkCheckout.getHarga_grosir().equals("null") && !produkCheckout.getHarga_grosir().equals("") && produkCheckout.getHarga_grosir().startsWith("[") ) {
                JSONArray array = new JSONArray(produkCheckout.getHarga_grosir());
                int hargaKembali = 0;
                for(int i = 0; i < array.length(); i++){
                    JSONObject objectLoop = array.getJSONObject(i);
                    if(jumlah_item >= objectLoop.optInt("jumlah")) {
                        hargaKembali = objectLoop.optInt("harga");
                    }
                }
                // A matched tier price of 0, or no match at all, falls back to the base price.
                if(hargaKembali > 0) {
                    return hargaKembali;
                }else{
                    return produkCheckout.getHarga_produk();
                }
            }else{
                return produkCheckout.getHarga_produk();
            }

        }catch (Exception e) {
            // Malformed tier JSON also falls back to the base price.
            return produkCheckout.getHarga_produk();
        }
    }

    public void setJumlah_item(int jumlah_item) {
        this.jumlah_item = jumlah_item;
    }

    /**
     * Flattens the inquiry object into "key   :   value" lines, one per String or Integer value;
     * nested objects and other types are skipped. The order follows the JSONObject's key
     * iteration, and an error returns the lines built so far.
     */
    public String getSerializeJson() {
        StringBuilder teksSerialize = new StringBuilder();
        try {
            if(catatan_tambahan != null) {
                if (catatan_tambahan.has("inquery")) {
                    JSONObject object = catatan_tambahan.getJSONObject("inquery");
                    Iterator<String> stringIterator = object.keys();
                    while (stringIterator.hasNext()) {
                        String kunci = stringIterator.next();
                        if ((object.get(kunci) instanceof String) || (object.get(kunci) instanceof Integer)) {
                            teksSerialize.append(kunci).append("   :   ").append(object.optString(kunci)).append("\n");
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }

        return teksSerialize.toString();
    }
}
