/*
 * Immutable holder for one home-screen category: its id, name and image value, all strings set
 * once in the constructor.
 */
package co.belvivik.DATA_OBJEK;

public class item_kategori_home {
    private final String id_kategori, nama_kategori, gambar_kategori;

    public item_kategori_home(String id_kategori, String nama_kategori, String gambar_kategori) {
        this.id_kategori = id_kategori;
        this.nama_kategori = nama_kategori;
        this.gambar_kategori = gambar_kategori;
    }

    public String getId_kategori() {
        return id_kategori;
    }

    public String getNama_kategori() {
        return nama_kategori;
    }

    public String getGambar_kategori() {
        return gambar_kategori;
    }
}
