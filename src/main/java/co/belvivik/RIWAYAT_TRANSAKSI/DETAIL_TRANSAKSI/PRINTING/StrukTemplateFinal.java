/*
 * Names a list of TemplateStruk lines together with an id, and reports whether any line uses
 * option 2.
 */
package co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING;

import java.io.Serializable;
import java.util.ArrayList;

public class StrukTemplateFinal implements Serializable {
    ArrayList<TemplateStruk> templateStruks;
    String nama_template;
    String id_template;

    /**
     * Leaves templateStruks and id_template null, so tidakPunyaCatatan returns true and
     * getIdTemplate returns null.
     */
    public StrukTemplateFinal(String nama_template) {
        this.nama_template = nama_template;
    }



    public ArrayList<TemplateStruk> getTemplateStruks() {
        return templateStruks;
    }

    /**
     * Returns true when templateStruks is null, empty, or holds no line with pilihan_opsi 2. The
     * comparison unboxes the Integer, so a line whose pilihan_opsi was set to null throws
     * NullPointerException.
     */
    public boolean tidakPunyaCatatan(){
        if (templateStruks != null){
            for (TemplateStruk templateStruk : templateStruks){
                if (templateStruk.getPilihan_opsi() == 2){
                    return false;
                }
            }
        }
        return true;
    }

    public void setTemplateStruks(ArrayList<TemplateStruk> templateStruks) {
        this.templateStruks = templateStruks;
    }

    public String getNama_template() {
        return nama_template;
    }

    public void setNama_template(String nama_template) {
        this.nama_template = nama_template;
    }

    /**
     * The text form is nama_template alone, so a null name yields null.
     */
    @Override
    public String toString() {
        return nama_template;
    }

    public StrukTemplateFinal(String nama_template, ArrayList<TemplateStruk> templateStruks, String id_template) {
        this.templateStruks = templateStruks;
        this.nama_template = nama_template;
        this.id_template = id_template;
    }

    public String getIdTemplate() {
        return id_template;
    }
}
