/*
 * Holds a name string and an integer amount, both fixed at construction, plus a Boolean flag that
 * is false unless the three-argument constructor supplies a value.
 */
package co.belvivik.KONFIRMASI.OBJEK;

public class ListOngkir {
    private final String nama_ekspedisi;
    private final int harga_ongkir;
    private Boolean kostum = false;

    public Boolean getKostum() {
        return kostum;
    }

    public ListOngkir(String nama_ekspedisi, int harga_ongkir) {
        this.nama_ekspedisi = nama_ekspedisi;
        this.harga_ongkir = harga_ongkir;
    }

    public ListOngkir(String nama_ekspedisi, int harga_ongkir, Boolean kostum) {
        this.kostum = false;
        this.nama_ekspedisi = nama_ekspedisi;
        this.harga_ongkir = harga_ongkir;
        this.kostum = kostum;
    }

    public String getNama_ekspedisi() {
        return nama_ekspedisi;
    }

    public int getHarga_ongkir() {
        return harga_ongkir;
    }
    /**
     * Gives the raw decimal form with no grouping or currency formatting, so 15000 becomes
     * "15000".
     */
    public String getHarga_ongkirString() {
        return String.valueOf(harga_ongkir);
    }

}
