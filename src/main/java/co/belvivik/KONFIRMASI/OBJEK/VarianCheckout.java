/*
 * Holds one chosen product variant's id, name, price, stock and main-variant flag; all are set
 * once by the constructor and only read afterwards.
 */
package co.belvivik.KONFIRMASI.OBJEK;

public class VarianCheckout {
    String id_varian = null;
    String nama_varian;
    Integer harga_varian;
    Integer stok_varian;
    Boolean varian_utama;

    public String getId_varian() {
        return id_varian;
    }

    public String getNama_varian() {
        return nama_varian;
    }

    public Integer getHarga_varian() {
        return harga_varian;
    }

    public Integer getStok_varian() {
        return stok_varian;
    }

    public Boolean getVarian_utama() {
        return varian_utama;
    }

    /**
     * Takes boxed values, so price, stock and the main flag can be null, and callers that unbox
     * them must check first.
     */
    public VarianCheckout(String id_varian, String nama_varian, Integer harga_varian, Integer stok_varian, Boolean varian_utama) {
        this.id_varian = id_varian;
        this.nama_varian = nama_varian;
        this.harga_varian = harga_varian;
        this.stok_varian = stok_varian;
        this.varian_utama = varian_utama;
    }

}
