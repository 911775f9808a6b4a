/*
 * Describes one line of a template: its TemplateTipe, fixed at construction, plus a title, text
 * and formatting fields whose defaults the setters can override.
 */
package co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING;

import java.io.Serializable;

public class TemplateStruk implements Serializable {
    private String judul;
    private String text;
    /**
     * These defaults hold until a setter runs: left alignment, normal size, no bold or underline,
     * and pilihan_opsi 3. StrukTemplateFinal.tidakPunyaCatatan only counts a value of 2, so the
     * default 3 never counts.
     */
    private String alignments = "left";
    private String font_size = "normal";
    private boolean bold = false;
    private boolean underline = false;
    private Integer pilihan_opsi = 3;
    /**
     * No setter exists, so the type chosen in the constructor stays for the object's whole life.
     */
    private TemplateTipe tipe_struk;

    public TemplateStruk(TemplateTipe tipe_struk) {
        this.tipe_struk = tipe_struk;
    }

    public TemplateTipe getTipe_struk() {
        return tipe_struk;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAlignments() {
        return alignments;
    }

    public void setAlignments(String alignments) {
        this.alignments = alignments;
    }

    public String getFont_size() {
        return font_size;
    }

    public void setFont_size(String font_size) {
        this.font_size = font_size;
    }

    public boolean getBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean getUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public Integer getPilihan_opsi() {
        return pilihan_opsi;
    }

    /**
     * Accepts null, but StrukTemplateFinal.tidakPunyaCatatan unboxes this value and would then
     * throw.
     */
    public void setPilihan_opsi(Integer pilihan_opsi) {
        this.pilihan_opsi = pilihan_opsi;
    }

    public String getJudul() {
        return judul;
    }

    public void setJudul(String judul) {
        this.judul = judul;
    }
}
