/*
 * Holds one content page as eight Strings (id, name, icon, body, extra content, status, type,
 * position), each with a getter and setter.
 */
package co.belvivik.DATA_OBJEK;

public class list_halaman {
    /**
     * Status and position are Strings too, so any numeric comparison or sorting by posisi needs a
     * parse step.
     */
    private String nama_page, icon_page, isi_page, isi_lainnya, status, tipe, posisi, id_page;
    /**
     * id_page comes first in the parameter list but is assigned last. All eight parameters are
     * Strings, so passing them in the wrong order still compiles.
     */
    public list_halaman(String id_page, String nama_page, String icon_page, String isi_page, String isi_lainnya, String status, String tipe, String posisi)
    {
        this.nama_page = nama_page;
        this.icon_page = icon_page;
        this.isi_page = isi_page;
        this.isi_lainnya = isi_lainnya;
        this.status = status;
        this.tipe = tipe;
        this.posisi = posisi;
        this.id_page = id_page;
    }

    public String getNama_page() {
        return nama_page;
    }

    public void setNama_page(String nama_page) {
        this.nama_page = nama_page;
    }

    public String getIcon_page() {
        return icon_page;
    }

    public void setIcon_page(String icon_page) {
        this.icon_page = icon_page;
    }

    public String getIsi_page() {
        return isi_page;
    }

    public void setIsi_page(String isi_page) {
        this.isi_page = isi_page;
    }

    public String getIsi_lainnya() {
        return isi_lainnya;
    }

    public void setIsi_lainnya(String isi_lainnya) {
        this.isi_lainnya = isi_lainnya;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTipe() {
        return tipe;
    }

    public void setTipe(String tipe) {
        this.tipe = tipe;
    }

    public String getPosisi() {
        return posisi;
    }

    public void setPosisi(String posisi) {
        this.posisi = posisi;
    }

    public String getId_page() {
        return id_page;
    }

    public void setId_page(String id_page) {
        this.id_page = id_page;
    }
}
