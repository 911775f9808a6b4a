/*
 * Holds one notification as the adapter uses it: six strings from the server reply and two flags.
 * Recycler_Notifikasi shows judul_notif and isi_notif and chooses between a dialog and
 * GueUtils.openNotification by tipe_tujuan. It passes tujuan on, sends a read request only while
 * baca is false, and mirrors the delete checkbox in hapus.
 */
package co.belvivik.NOTIFIKASI;

class list_notif {

    private String id_notif, judul_notif, isi_notif, tipe_tujuan, tujuan, tanggal;
    /**
     * Boxed Booleans that callers unbox, as in setChecked(getHapus()) and !getBaca(), so a null
     * would throw NullPointerException; SudahDibaca always passes true and false.
     */
    private Boolean baca, hapus;

    public list_notif(String id_notif, String judul_notif, String isi_notif, String tipe_tujuan, String tujuan, String tanggal, Boolean baca, Boolean hapus) {
        this.id_notif = id_notif;
        this.judul_notif = judul_notif;
        this.isi_notif = isi_notif;
        this.tipe_tujuan = tipe_tujuan;
        this.tujuan = tujuan;
        this.tanggal = tanggal;
        this.baca = baca;
        this.hapus = hapus;
    }

    public String getId_notif() {
        return id_notif;
    }

    public void setId_notif(String id_notif) {
        this.id_notif = id_notif;
    }

    public String getJudul_notif() {
        return judul_notif;
    }

    public void setJudul_notif(String judul_notif) {
        this.judul_notif = judul_notif;
    }

    public String getIsi_notif() {
        return isi_notif;
    }

    public void setIsi_notif(String isi_notif) {
        this.isi_notif = isi_notif;
    }

    public String getTipe_tujuan() {
        return tipe_tujuan;
    }

    public void setTipe_tujuan(String tipe_tujuan) {
        this.tipe_tujuan = tipe_tujuan;
    }

    public String getTujuan() {
        return tujuan;
    }

    public void setTujuan(String tujuan) {
        this.tujuan = tujuan;
    }

    public String getTanggal() {
        return tanggal;
    }

    public void setTanggal(String tanggal) {
        this.tanggal = tanggal;
    }

    public Boolean getHapus() {
        return hapus;
    }

    public void setHapus(Boolean hapus) {
        this.hapus = hapus;
    }

    public Boolean getBaca() {
        return baca;
    }

    public void setBaca(Boolean baca) {
        this.baca = baca;
    }
}
