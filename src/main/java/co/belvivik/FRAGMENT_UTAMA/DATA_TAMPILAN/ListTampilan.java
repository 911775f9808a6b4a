/*
 * Describes one display section through the constructor: its tipe_tampilan, a list of items whose
 * element type the caller chooses, orientasi, name, atas and bawah values, colours, and whether
 * the title is hidden. Optional parts are added later through setters: a category id with its own
 * atas and bawah values, HTML text, a Flashsale, and a JSON settings string. getTipeTinggi and
 * getNilaiTinggi read that settings string and fall back to defaults when it is missing.
 */
package co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ListTampilan {

    private final Integer tipe_tampilan;
    private final String warna_background;
    private final String warna_judul;
    private String id_kategori;
    private Integer atas_kategori;
    private Integer bawah_kategori;
    String html;
    int atas;
    int bawah;
    private Flashsale flashsale;

    public Flashsale getFlashsale() {
        return flashsale;
    }

    public void setFlashsale(Flashsale flashsale) {
        this.flashsale = flashsale;
    }


    public String getId_kategori() {
        return id_kategori;
    }

    public void setId_kategori(String id_kategori) {
        this.id_kategori = id_kategori;
    }

    public Integer getAtas_kategori() {
        return atas_kategori;
    }

    public void setAtas_kategori(Integer atas_kategori) {
        this.atas_kategori = atas_kategori;
    }

    public Integer getBawah_kategori() {
        return bawah_kategori;
    }

    public void setBawah_kategori(Integer bawah_kategori) {
        this.bawah_kategori = bawah_kategori;
    }

    public Boolean getHide_judul() {
        return hide_judul;
    }

    /**
     * Defaults to false, but the constructor always overwrites it, possibly with null.
     */
    Boolean hide_judul = false;
    JSONObject setting_html;


    /**
     * Stored and returned as given, not copied, so changes made by the caller show through, and
     * callers cast the elements themselves.
     */
    private final ArrayList<?> data_array;
    Integer orientasi;
    String nama_tampilan;

    public ListTampilan(Integer tipe_tampilan, ArrayList<?> data_array, Integer orientasi,
                        String nama_tampilan, int atas, int bawah, String warna_background, String warna_judul, Boolean hide_judul) {
        this.tipe_tampilan = tipe_tampilan;
        this.data_array = data_array;
        this.orientasi = orientasi;
        this.nama_tampilan = nama_tampilan;
        this.atas = atas;
        this.bawah = bawah;
        this.warna_background = warna_background;
        this.warna_judul = warna_judul;
        this.hide_judul = hide_judul;
    }

    public String getWarna_background() {
        return warna_background;
    }

    public String getWarna_judul() {
        return warna_judul;
    }

    public int getAtas() {
        return atas;
    }

    public int getBawah() {
        return bawah;
    }

    public String getHtml() {
        return this.html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getNama_tampilan() {
        return nama_tampilan;
    }

    public Integer getOrientasi() {
        return orientasi;
    }

    public Integer getTipe_tampilan() {
        return tipe_tampilan;
    }

    public ArrayList<?> getData_array() {
        return data_array;
    }

    /**
     * Parses only when the text is neither the word null nor empty. Malformed JSON is swallowed
     * and any earlier settings stay. A null argument throws NullPointerException, which is not
     * caught here.
     */
    public void setSetting_html(String setting_html) {
        try {
            if (!setting_html.equals("null") && !setting_html.equals("")) {
                this.setting_html = new JSONObject(setting_html);
            }
        } catch (JSONException jesx) {

        }

    }

    /**
     * Falls back to wrap when no settings were parsed or when tinggi_html is absent.
     */
    public String getTipeTinggi() {
        if (setting_html != null && setting_html.has("tinggi_html")) {
            return setting_html.optString("tinggi_html", "wrap");
        }
        return "wrap";
    }

    /**
     * Returns nilai as an int, or 0 when the settings or the key are missing. For example,
     * settings of {nilai: 200} give 200, and with no tinggi_html key the type stays wrap.
     */
    public Integer getNilaiTinggi() {
        if (setting_html != null && setting_html.has("nilai")) {
            return setting_html.optInt("nilai", 0);
        }
        return 0;
    }
}
