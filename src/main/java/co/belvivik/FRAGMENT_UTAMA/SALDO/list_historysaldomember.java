/*
 * Holds one balance-note row as parsed from the server reply; it has a constructor and getters but
 * no setters.
 */
package co.belvivik.FRAGMENT_UTAMA.SALDO;

public class list_historysaldomember {


    String informasi_catatan;
    int jumlah_dana;
    String tanggal_compact;
    String catatan_saldo;
    int saldo_terakhir;
    String tipe_jumlah;
    String tipe_mutasi;
    String tanggal;
    String url_image;

    /**
     * Order matters: the third argument is stored as tanggal_compact and the eighth as tanggal,
     * and SaldoHistorySingleActivity fills them from the "tanggal" and "tanggal_full" keys.
     */
    public list_historysaldomember(String informasi_catatan, int jumlah_dana, String tanggal_compact, String catatan_saldo, int saldo_terakhir, String tipe_jumlah, String tipe_mutasi, String tanggal, String url_image) {
        this.informasi_catatan = informasi_catatan;
        this.jumlah_dana = jumlah_dana;
        this.tanggal_compact = tanggal_compact;
        this.catatan_saldo = catatan_saldo;
        this.saldo_terakhir = saldo_terakhir;
        this.tipe_jumlah = tipe_jumlah;
        this.tipe_mutasi = tipe_mutasi;
        this.tanggal = tanggal;
        this.url_image = url_image;
    }

    public String getTanggal_compact() {
        return tanggal_compact;
    }

    /**
     * Returns the stored image URL; it only reads the field.
     */
    public String loadUrl(){
        return url_image;
    }

    public String getInformasi_catatan() {
        return informasi_catatan;
    }

    public int getJumlah_dana() {
        return jumlah_dana;
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getCatatan_saldo() {
        return catatan_saldo;
    }

    public int getSaldo_terakhir() {
        return saldo_terakhir;
    }

    public String getTipe_jumlah() {
        return tipe_jumlah;
    }

    public String getTipe_mutasi() {
        return tipe_mutasi;
    }

}
