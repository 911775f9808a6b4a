/*
 * Holds one printable product line, built once per list_produk in getDataPrinting. Name, quantity
 * and price are fixed at construction, while resi, note, varian, the inquery text and an
 * AutoDetectPrint reference are set afterwards.
 */
package co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING;

import java.io.Serializable;

public class ObjectDataTransaksi implements Serializable {
    String nama_produk;
    String jumlah_produk;
    Integer harga_produk;
    String resi;
    String note;

    String varian;
    AutoDetectPrint autoDetectPrint;

    String list_inquery;

    public String getList_inquery() {
        return list_inquery;
    }

    public void setList_inquery(String list_inquery) {
        this.list_inquery = list_inquery;
    }

    public AutoDetectPrint getAutoDetectPrint() {
        return autoDetectPrint;
    }

    public void setAutoDetectPrint(AutoDetectPrint autoDetectPrint) {
        this.autoDetectPrint = autoDetectPrint;
    }

    public ObjectDataTransaksi(String nama_produk, String jumlah_produk, Integer harga_produk){
        this.nama_produk = nama_produk;
        this.jumlah_produk = jumlah_produk;
        this.harga_produk = harga_produk;
    }

    public String getNama_produk() {
        return nama_produk;
    }

    public String getJumlah_produk() {
        return jumlah_produk;
    }

    public Integer getHarga_produk() {
        return harga_produk;
    }

    /**
     * Maps null, the literal text "null", the empty string and a single space to "-", so the
     * printed output never shows a blank or the word null for a note.
     */
    public String getNote() {
        if (note == null){
            return   "-";
        }

        if (note.equals("null")){
            return   "-";
        }

        if (note.equals("")){
            return   "-";
        }

        if (note.equals(" ")){
            return   "-";
        }
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Uses the same "-" fallback as getNote for null, "null" and the empty string, but a single
     * space is returned as is.
     */
    public String getResi() {
        if (resi == null){
            return   "-";
        }

        if (resi.equals("null")){
            return   "-";
        }

        if (resi.equals("")){
            return   "-";
        }

        return resi;
    }

    public void setResi(String resi) {
        this.resi = resi;
    }

    public String getVarian() {
        return varian;
    }

    public void setVarian(String varian) {
        this.varian = varian;
    }
}
