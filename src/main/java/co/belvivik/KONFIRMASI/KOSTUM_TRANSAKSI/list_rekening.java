/*
 * One payment method for the selection dialog. Its five text fields are fixed at construction,
 * while the account array and the selected flag are set later. A null account array hides the
 * nested account list in RecyclePilihMetodeBayar, and the flag is toggled by both adapters to mark
 * the chosen method.
 */
package co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI;

import org.json.JSONArray;

public class list_rekening {
    private final String metode_bayar, judul_bayar, url_icon, keterangan_tambahan, url_icon_override_transaksi;
    /**
     * Stays null until setList_rekening is called; while null the row shows no nested account
     * list.
     */
    private JSONArray list_rekening;
    /**
     * Starts false; set only by the adapters, which clear all entries before marking one.
     */
    private boolean selected;

    public list_rekening(String metode_bayar, String judul_bayar, String url_icon, String keterangan_tambahan, String url_icon_override_transaksi){
        this.metode_bayar = metode_bayar;
        this.judul_bayar = judul_bayar;
        this.url_icon = url_icon;
        this.keterangan_tambahan = keterangan_tambahan;
        this.url_icon_override_transaksi = url_icon_override_transaksi;
    }

    public String getUrl_icon_override_transaksi() {
        return url_icon_override_transaksi;
    }

    public boolean isSelected(){
        return selected;
    }

    public void setSelected(boolean selected){
        this.selected = selected;
    }

    public void setList_rekening(JSONArray list_rekening) {
        this.list_rekening = list_rekening;
    }

    /**
     * The value "rekening" makes the method card ignore clicks, leaving the choice to its nested
     * account list.
     */
    public String getMetode_bayar() {
        return metode_bayar;
    }

    public String getJudul_bayar() {
        return judul_bayar;
    }

    public String getUrl_icon() {
        return url_icon;
    }

    public String getKeterangan_tambahan() {
        return keterangan_tambahan;
    }

    public JSONArray getList_rekening() {
        return list_rekening;
    }
}
