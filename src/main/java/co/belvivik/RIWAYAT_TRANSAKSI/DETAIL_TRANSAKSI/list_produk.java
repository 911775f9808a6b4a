/*
 * Holds one purchased item of a transaction: its identifiers, quantity, total price, payment and
 * shipping status, notes, receipt number, name and image URL, plus an optional cashback object and
 * a membership JSON array. getTotalProdukMembership searches that array for the produk entry tied
 * to this item's id_transaksi. getStringMembership and getIntProdukMembership turn that entry into
 * a signed label or a signed amount. list_keranjang also reads this array from a cart's first
 * product to find the cart's shipping adjustment, so one array can hold entries for several items
 * and carts.
 */
package co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI;

import co.belvivik.GueUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class list_produk {
    /**
     * Has no constructor parameter and stays null unless setCashback is called.
     */
    private JSONObject cashback;

    public JSONArray getJson_membership() {
        return json_membership;
    }

    public void setJson_membership(JSONArray json_membership) {
        this.json_membership = json_membership;
    }

    /**
     * Entries carry tipe_helper, id_transaksi or nomor_keranjang, nama_membership, jumlah and
     * tipe_hitung. Until setJson_membership is called the field is null, and every membership
     * method then reports no adjustment.
     */
    private JSONArray json_membership;

    public JSONObject getCashback() {
        return cashback;
    }

    public void setCashback(JSONObject cashback) {
        this.cashback = cashback;
    }

    private String id_transaksi;
    private String id_barang;
    private String id_origin;
    private String nomor_keranjang;
    /**
     * Kept as a string; no arithmetic is done on it here.
     */
    private String jumlah_barang;
    /**
     * May be null; getTotal_harga reads null as 0.
     */
    private Integer total_harga;
    private String status_bayar;
    private String status_pengiriman;
    private String catatan;
    private String nomor_resi;
    private String catatan_tambahan;
    private String nama_barang;
    private String url_gambar_barang;

    public list_produk(String id_transaksi, String id_barang, String id_origin, String nomor_keranjang, String jumlah_barang, Integer total_harga, String status_bayar, String status_pengiriman, String catatan, String nomor_resi, String catatan_tambahan, String nama_barang, String url_gambar_barang) {
        this.id_transaksi = id_transaksi;
        this.id_barang = id_barang;
        this.id_origin = id_origin;
        this.nomor_keranjang = nomor_keranjang;
        this.jumlah_barang = jumlah_barang;
        this.total_harga = total_harga;
        this.status_bayar = status_bayar;
        this.status_pengiriman = status_pengiriman;
        this.catatan = catatan;
        this.nomor_resi = nomor_resi;
        this.catatan_tambahan = catatan_tambahan;
        this.nama_barang = nama_barang;
        this.url_gambar_barang = url_gambar_barang;
    }

    /**
     * Returns the first entry whose tipe_helper is produk and whose id_transaksi equals this
     * item's, copied into a new object under the keys nama, jumlah and tipe_hitung. A missing
     * jumlah becomes 0 through optInt. Returns null when the array is null, empty or has no match,
     * and any JSON exception is swallowed into null.
     */
    private JSONObject getTotalProdukMembership() {
        try {
            JSONObject result = new JSONObject();
            if (getJson_membership() != null && getJson_membership().length() > 0) {
                for (int i = 0; i < getJson_membership().length(); i++) {
                    JSONObject jsonObject = getJson_membership().getJSONObject(i);
                    // optString gives a string for every entry, and equals on a null id_transaksi
                    // is false, so an item without an id never matches.
                    if (jsonObject.optString("tipe_helper").equals("produk") &&
                            jsonObject.optString("id_transaksi").equals(id_transaksi)) {
                        result.put("nama", jsonObject.optString("nama_membership"));
                        result.put("jumlah", jsonObject.optInt("jumlah"));
                        result.put("tipe_hitung", jsonObject.optString("tipe_hitung"));
                        return result;
                    }
                }
                return null;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Builds a label from the membership name and the formatted amount, with a minus sign before
     * the amount whenever tipe_hitung is anything but tambah. Returns null when no entry matches.
     */
    protected String getStringMembership() {
        JSONObject totalProdukMembership = getTotalProdukMembership();
        if (totalProdukMembership != null && totalProdukMembership.has("jumlah")) {
            if (totalProdukMembership.optString("tipe_hitung").equals("tambah")) {
                return totalProdukMembership.optString("nama") + " : " + GueUtils.getAngkaHarga(totalProdukMembership.optString("jumlah"));
            } else {
                return totalProdukMembership.optString("nama") + " : -" + GueUtils.getAngkaHarga(totalProdukMembership.optString("jumlah"));
            }
        }
        return null;
    }

    /**
     * Gives the signed amount that list_keranjang.getTotalProdukMembership adds up: jumlah 3000
     * with tipe_hitung tambah gives 3000, any other tipe_hitung gives -3000, and no entry gives 0.
     */
    public Integer getIntProdukMembership() {
        JSONObject totalProdukMembership = getTotalProdukMembership();
        if (totalProdukMembership != null && totalProdukMembership.has("jumlah")) {
            if (totalProdukMembership.optString("tipe_hitung").equals("tambah")) {
                return totalProdukMembership.optInt("jumlah");
            } else {
                return -totalProdukMembership.optInt("jumlah");
            }
        }
        return 0;
    }

    public String getId_transaksi() {
        return id_transaksi;
    }

    public String getId_barang() {
        return id_barang;
    }

    public String getId_origin() {
        return id_origin;
    }

    public String getNomor_keranjang() {
        return nomor_keranjang;
    }

    public String getJumlah_barang() {
        return jumlah_barang;
    }

    /**
     * Null-safe: a missing total price comes back as 0.
     */
    public Integer getTotal_harga() {
        if (total_harga != null) {
            return total_harga;
        } else {
            return 0;
        }
    }

    public String getStatus_bayar() {
        return status_bayar;
    }

    public String getStatus_pengiriman() {
        return status_pengiriman;
    }

    public String getCatatan() {
        return catatan;
    }

    public String getNomor_resi() {
        return nomor_resi;
    }

    public String getCatatan_tambahan() {
        return catatan_tambahan;
    }

    public String getNama_barang() {
        return nama_barang;
    }

    public String getUrl_gambar_barang() {
        return url_gambar_barang;
    }

    public void setId_transaksi(String id_transaksi) {
        this.id_transaksi = id_transaksi;
    }

    public void setId_barang(String id_barang) {
        this.id_barang = id_barang;
    }

    public void setId_origin(String id_origin) {
        this.id_origin = id_origin;
    }

    public void setNomor_keranjang(String nomor_keranjang) {
        this.nomor_keranjang = nomor_keranjang;
    }

    public void setJumlah_barang(String jumlah_barang) {
        this.jumlah_barang = jumlah_barang;
    }

    public void setTotal_harga(Integer total_harga) {
        this.total_harga = total_harga;
    }

    public void setStatus_bayar(String status_bayar) {
        this.status_bayar = status_bayar;
    }

    public void setStatus_pengiriman(String status_pengiriman) {
        this.status_pengiriman = status_pengiriman;
    }

    public void setCatatan(String catatan) {
        this.catatan = catatan;
    }

    public void setNomor_resi(String nomor_resi) {
        this.nomor_resi = nomor_resi;
    }

    public void setCatatan_tambahan(String catatan_tambahan) {
        this.catatan_tambahan = catatan_tambahan;
    }

    public void setNama_barang(String nama_barang) {
        this.nama_barang = nama_barang;
    }

    public void setUrl_gambar_barang(String url_gambar_barang) {
        this.url_gambar_barang = url_gambar_barang;
    }
}
