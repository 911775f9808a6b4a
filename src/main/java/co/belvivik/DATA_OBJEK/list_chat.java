/*
 * Holds one chat message: an identifier, the text, the sender, the time and a read status, all
 * kept as Strings. Every field except the time can be changed after construction.
 */
package co.belvivik.DATA_OBJEK;

public class list_chat {
    private String no_identifikasi_pesan;
    private String pesan_teks;
    private String dari;
    /**
     * The time is final and has no setter, so a message's timestamp stays as it was constructed.
     */
    private final String waktu;
    private String status_baca;

    /**
     * All five arguments are Strings, so their order (id, text, sender, time, read status) is
     * checked by nothing but position.
     */
    public list_chat(String no_identifikasi_pesan, String pesan_teks, String dari, String waktu, String status_baca)
    {
        this.no_identifikasi_pesan = no_identifikasi_pesan;
        this.pesan_teks =pesan_teks;
        this.dari = dari;
        this.waktu = waktu;
        this.status_baca = status_baca;
    }

    public String getNo_identifikasi_pesan() {
        return no_identifikasi_pesan;
    }

    public void setNo_identifikasi_pesan(String no_identifikasi_pesan) {
        this.no_identifikasi_pesan = no_identifikasi_pesan;
    }

    public String getPesan_teks() {
        return pesan_teks;
    }

    public void setPesan_teks(String pesan_teks) {
        this.pesan_teks = pesan_teks;
    }

    public String getDari() {
        return dari;
    }

    public void setDari(String dari) {
        this.dari = dari;
    }

    public String getWaktu() {
        return waktu;
    }

    public String getStatus_baca() {
        return status_baca;
    }

    public void setStatus_baca(String status_baca) {
        this.status_baca = status_baca;
    }
}
