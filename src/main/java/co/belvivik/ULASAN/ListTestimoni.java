/*
 * Holds one row of the testimonial list: a view-type code plus the writer's id, name, photo,
 * testimonial text, date and image URL. Every field is set only in a constructor and is read only
 * through getters. TestimoniActivity builds each parsed item with view type 0.
 */
package co.belvivik.ULASAN;

public class ListTestimoni {
    private final int tipe_view;
    private String id_user, nama_user, foto_user, isi_testimoni, tanggal_testimoni, url_gambar_testimoni;

    /**
     * Leaves every string field null, so only getTipe_view gives a value for a row built this way.
     */
    public ListTestimoni(int tipe_view) {
        this.tipe_view = tipe_view;
    }

    public ListTestimoni(int tipe_view, String id_user, String nama_user, String foto_user, String isi_testimoni, String tanggal_testimoni, String url_gambar_testimoni) {
        this.tipe_view = tipe_view;
        this.id_user = id_user;
        this.nama_user = nama_user;
        this.foto_user = foto_user;
        this.isi_testimoni = isi_testimoni;
        this.tanggal_testimoni = tanggal_testimoni;
        this.url_gambar_testimoni = url_gambar_testimoni;
    }

    public int getTipe_view() {
        return tipe_view;
    }

    public String getId_user() {
        return id_user;
    }

    public String getNama_user() {
        return nama_user;
    }

    public String getFoto_user() {
        return foto_user;
    }

    public String getIsi_testimoni() {
        return isi_testimoni;
    }

    public String getTanggal_testimoni() {
        return tanggal_testimoni;
    }

    public String getUrl_gambar_testimoni() {
        return url_gambar_testimoni;
    }
}
