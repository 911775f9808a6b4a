/*
 * Holds one product for checkout. The id, image, wholesale string, weight and category are fixed
 * at construction, while name, price and stock can be changed later through setters. The settings
 * text is parsed once into a JSONObject in the constructor, and getHarga_produkString formats the
 * current price for display through GueUtils.getAngkaHarga.
 */
package co.belvivik.KONFIRMASI.OBJEK;

import co.belvivik.GueUtils;

import org.json.JSONObject;

public class ProdukCheckout {
    private final String id_origin;
    private String nama_produk;
    private final String gambar_produk;
    private final String harga_grosir;
    private final Integer berat_produk;
    private Integer harga_produk;
    private Integer stok_produk;
    private final String id_kategori;
    /**
     * Stays null when no settings could be parsed, so callers of getSetting_produk must handle
     * null.
     */
    private JSONObject setting_produk;

    public void setNama_produk(String nama_produk) {
        this.nama_produk = nama_produk;
    }

    public void setHarga_produk(Integer harga_produk) {
        this.harga_produk = harga_produk;
    }

    public void setStok_produk(Integer stok_produk) {
        this.stok_produk = stok_produk;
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

    public JSONObject getSetting_produk() {
        return setting_produk;
    }

    public Integer getBerat_produk() {
        return berat_produk;
    }

    public Integer getHarga_produk() {
        return harga_produk;
    }

    public Integer getStok_produk() {
        return stok_produk;
    }

    public String getId_kategori() {
        return id_kategori;
    }

    public ProdukCheckout(String id_origin, String nama_produk, String gambar_produk, String harga_grosir, String setting_produk, Integer berat_produk, Integer harga_produk, Integer stok_produk, String id_kategori) {
        this.id_origin = id_origin;
        this.nama_produk = nama_produk;
        this.gambar_produk = gambar_produk;
        this.harga_grosir = harga_grosir;
        this.berat_produk = berat_produk;
        this.harga_produk = harga_produk;
        this.stok_produk = stok_produk;
        this.id_kategori = id_kategori;
        try {
            // The text "" or "null" leaves settings null. Unparsable JSON, or a null argument that
            // throws on equals, is caught and also leaves settings null, with all other fields
            // already assigned.
            if (!setting_produk.equals("") && !setting_produk.equals("null")) {
                this.setting_produk = new JSONObject(setting_produk);
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Converts the current price to its decimal string before formatting, so a value changed by
     * setHarga_produk is reflected here.
     */
    public String getHarga_produkString() {
        return GueUtils.getAngkaHarga(String.valueOf(harga_produk));
    }
}
