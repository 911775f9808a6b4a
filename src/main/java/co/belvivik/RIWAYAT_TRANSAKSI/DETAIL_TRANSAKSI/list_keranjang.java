/*
 * Holds one cart from a transaction detail: the sender and shipping details, a shipping cost, and
 * the list_produk items that belong to the cart. Membership adjustments come from the JSON array
 * stored on the cart's first product. getKeranjangMembership finds the shipping-cost entry that
 * matches this cart's number, and the string and integer accessors turn it into a signed label or
 * a signed amount. getTotalProdukMembership adds up the adjustment each product reports for
 * itself. Products must be added through getProdukArrayList before any membership value is read;
 * otherwise the shipping adjustment comes back as null or 0.
 */
package co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI;

import co.belvivik.GueUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class list_keranjang {
    private String id_origin;
    private String nomor_keranjang;
    private String nama_pengirim;
    private String provinsi;
    private String kota;
    private String kecamatan;
    private String kode_pos;
    private String no_hp;
    private Integer ongkos_kirim;
    private String ekspedisi;
    /**
     * Set only by the constructor; unlike the other scalar fields it has no setter.
     */
    private final String delivery_data;
    /**
     * Starts empty in the constructor and is filled by callers through getProdukArrayList; the
     * list object itself is never replaced.
     */
    private final ArrayList<list_produk> produkArrayList;

    public list_keranjang(String id_origin, String nomor_keranjang, String nama_pengirim, String provinsi, String kota, String kecamatan, String kode_pos, String no_hp, Integer ongkos_kirim, String ekspedisi, String delivery_data) {
        this.id_origin = id_origin;
        this.nomor_keranjang = nomor_keranjang;
        this.nama_pengirim = nama_pengirim;
        this.provinsi = provinsi;
        this.kota = kota;
        this.kecamatan = kecamatan;
        this.kode_pos = kode_pos;
        this.no_hp = no_hp;
        this.ongkos_kirim = ongkos_kirim;
        this.ekspedisi = ekspedisi;
        this.delivery_data = delivery_data;
        produkArrayList = new ArrayList<>();
    }

    /**
     * Returns the live list, so whatever a caller adds here is what the membership methods read
     * later.
     */
    public ArrayList<list_produk> getProdukArrayList() {
        return produkArrayList;
    }

    public String getDelivery_data() {
        return delivery_data;
    }

    /**
     * Adds up each product's signed adjustment; products reporting 5000 and -2000 give 3000, and
     * an empty list gives 0.
     */
    public Integer getTotalProdukMembership() {
        int total = 0;
        for (list_produk produk : getProdukArrayList()) {
            total += produk.getIntProdukMembership();
        }
        return total;
    }

    /**
     * Searches the first product's membership array for an entry whose tipe_helper is ongkir and
     * whose nomor_keranjang equals this cart's. It copies that entry's nama_membership, jumlah and
     * tipe_hitung into a new object under the keys nama, jumlah and tipe_hitung. It returns null
     * when the array is null, empty or has no match, and also when the product list is empty,
     * because get(0) then throws and the exception is swallowed.
     */
    private JSONObject getKeranjangMembership() {
        try {
            JSONObject result = new JSONObject();
            ArrayList<list_produk> produkArrayList = getProdukArrayList();
            JSONArray json_membership = produkArrayList.get(0).getJson_membership();
            if (json_membership != null && json_membership.length() > 0) {
                for (int i = 0; i < json_membership.length(); i++) {
                    JSONObject jsonObject = json_membership.getJSONObject(i);
                    // The first matching entry wins, so a later entry for the same cart is
                    // ignored.
                    if (jsonObject.optString("tipe_helper").equals("ongkir") &&
                            jsonObject.optString("nomor_keranjang").equals(nomor_keranjang)) {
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
     * Builds a label from the membership name and the amount formatted by GueUtils.getAngkaHarga.
     * Any tipe_hitung other than tambah, including a missing one, puts a minus sign before the
     * amount. Returns null when no entry matches.
     */
    protected String getStringOngkirMembership() {
        JSONObject keranjangMembership = getKeranjangMembership();
        if (keranjangMembership != null && keranjangMembership.has("jumlah")) {
            if (keranjangMembership.optString("tipe_hitung").equals("tambah")) {
                return keranjangMembership.optString("nama") + " : " + GueUtils.getAngkaHarga(keranjangMembership.optString("jumlah"));
            } else {
                return keranjangMembership.optString("nama") + " : -" + GueUtils.getAngkaHarga(keranjangMembership.optString("jumlah"));
            }
        }
        return null;
    }

    /**
     * Numeric counterpart of getStringOngkirMembership: jumlah 10000 stays 10000 when tipe_hitung
     * is tambah and becomes -10000 for any other tipe_hitung. Returns 0 when no entry matches.
     */
    public Integer getIntOngkirMembership() {
        JSONObject keranjangMembership = getKeranjangMembership();
        if (keranjangMembership != null && keranjangMembership.has("jumlah")) {
            if (keranjangMembership.optString("tipe_hitung").equals("tambah")) {
                return keranjangMembership.optInt("jumlah");
            } else {
                return -keranjangMembership.optInt("jumlah");
            }
        }
        return 0;
    }

    public String getId_origin() {
        return id_origin;
    }

    public String getNomor_keranjang() {
        return nomor_keranjang;
    }

    public String getNama_pengirim() {
        return nama_pengirim;
    }

    public String getProvinsi() {
        return provinsi;
    }

    public String getKota() {
        return kota;
    }

    public String getKecamatan() {
        return kecamatan;
    }

    public String getKode_pos() {
        return kode_pos;
    }

    public String getNo_hp() {
        return no_hp;
    }

    /**
     * Reads a missing shipping cost as 0, so callers can add it up without checking for null.
     */
    public Integer getOngkos_kirim() {
        if (ongkos_kirim != null) {
            return ongkos_kirim;
        } else {
            return 0;
        }
    }

    public String getEkspedisi() {
        return ekspedisi;
    }

    public void setId_origin(String id_origin) {
        this.id_origin = id_origin;
    }

    public void setNomor_keranjang(String nomor_keranjang) {
        this.nomor_keranjang = nomor_keranjang;
    }

    public void setNama_pengirim(String nama_pengirim) {
        this.nama_pengirim = nama_pengirim;
    }

    public void setProvinsi(String provinsi) {
        this.provinsi = provinsi;
    }

    public void setKota(String kota) {
        this.kota = kota;
    }

    public void setKecamatan(String kecamatan) {
        this.kecamatan = kecamatan;
    }

    public void setKode_pos(String kode_pos) {
        this.kode_pos = kode_pos;
    }

    public void setNo_hp(String no_hp) {
        this.no_hp = no_hp;
    }

    public void setOngkos_kirim(Integer ongkos_kirim) {
        this.ongkos_kirim = ongkos_kirim;
    }

    public void setEkspedisi(String ekspedisi) {
        this.ekspedisi = ekspedisi;
    }
}
