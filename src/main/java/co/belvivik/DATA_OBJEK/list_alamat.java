/*
 * Holds one saved address, with an int id, the city, street and contact text, and an int for the
 * default shipping courier, all readable and replaceable through getters and setters.
 */
package co.belvivik.DATA_OBJEK;

public class list_alamat {
    private int id_alamat, default_ekspedisi;
    private String alamat_kota, alamat_rumah, alamat_kontak;

    /**
     * The parameter order (id, city, house, contact, courier) differs from the field declaration
     * order. Both ints sit at the ends, so swapping the String arguments compiles without any
     * warning.
     */
    public list_alamat(int id_alamat, String alamat_kota, String alamat_rumah, String alamat_kontak, int default_ekspedisi) {
        this.id_alamat = id_alamat;
        this.alamat_kota = alamat_kota;
        this.alamat_rumah = alamat_rumah;
        this.alamat_kontak = alamat_kontak;
        this.default_ekspedisi = default_ekspedisi;
    }

    public int getId_alamat() {
        return id_alamat;
    }

    public void setId_alamat(int id_alamat) {
        this.id_alamat = id_alamat;
    }

    public String getAlamat_kota() {
        return alamat_kota;
    }

    public void setAlamat_kota(String alamat_kota) {
        this.alamat_kota = alamat_kota;
    }

    public String getAlamat_rumah() {
        return alamat_rumah;
    }

    public void setAlamat_rumah(String alamat_rumah) {
        this.alamat_rumah = alamat_rumah;
    }

    public String getAlamat_kontak() {
        return alamat_kontak;
    }

    public void setAlamat_kontak(String alamat_kontak) {
        this.alamat_kontak = alamat_kontak;
    }

    public int getDefault_ekspedisi() {
        return default_ekspedisi;
    }

    public void setDefault_ekspedisi(int default_ekspedisi) {
        this.default_ekspedisi = default_ekspedisi;
    }
}
