/*
 * Holds one slide's id, image URL, tujuan and tipe, set by the constructor in that order and read
 * through getters. The fields stay writable from this package.
 */
package co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN;

public class ListSlide {

    String id_slide, url_gambar, tujuan, tipe;

    public String getId_slide() {
        return id_slide;
    }

    public String getUrl_gambar() {
        return url_gambar;
    }

    public String getTujuan() {
        return tujuan;
    }

    public String getTipe() {
        return tipe;
    }

    public ListSlide(String id_slide, String url_gambar, String tujuan, String tipe) {
        this.id_slide = id_slide;
        this.url_gambar = url_gambar;
        this.tujuan = tujuan;
        this.tipe = tipe;
    }
}
