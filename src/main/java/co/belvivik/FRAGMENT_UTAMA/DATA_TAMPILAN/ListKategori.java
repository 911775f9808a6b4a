/*
 * Holds a category's id, name and image, which are fixed at construction, and a parent id that can
 * be set later.
 */
package co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN;

public class ListKategori {

    private final String id_kategori;
    private final String nama_kategori;
    private final String gambar_kategori;

    Boolean Lokasi;
    private String id_parent;

    public String getId_parent() {
        return id_parent;
    }

    public void setId_parent(String id_parent) {
        this.id_parent = id_parent;
    }

    public Boolean getLokasi() {
        return Lokasi;
    }


    public String getId_kategori() {
        return this.id_kategori;
    }

    public String getNama_kategori() {
        return this.nama_kategori;
    }

    public String getGambar_kategori() {
        return this.gambar_kategori;
    }

    public ListKategori(String id_kategori, String nama_kategori, String gambar_kategori) {
        this.id_kategori = id_kategori;
        this.nama_kategori = nama_kategori;
        this.gambar_kategori = gambar_kategori;
        // This assigns the field to itself, so Lokasi stays null and getLokasi returns null unless
        // code in this package writes the field.
        this.Lokasi = Lokasi;
    }

}
