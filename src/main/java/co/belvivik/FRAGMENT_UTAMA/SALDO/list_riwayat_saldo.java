/*
 * Holds one top-up or withdraw row, with final fields set once in the package-private constructor.
 */
package co.belvivik.FRAGMENT_UTAMA.SALDO;

public class list_riwayat_saldo {


    private final String tanggal_topup;
    private final String jumlah_topup;
    private final String status;
    /**
     * May be null; the adapter then hides the information text.
     */
    private final String informasi;
    private final String foto;

    list_riwayat_saldo(String tanggal_topup, String jumlah_topup, String status, String informasi, String foto){
        this.tanggal_topup = tanggal_topup;
        this.jumlah_topup = jumlah_topup;
        this.status = status;
        this.informasi = informasi;
        this.foto = foto;

    }

    String getFoto(){
        return foto;
    }

    String getTanggal_topup(){
        return tanggal_topup;
    }

    String getJumlah_topup(){
        return jumlah_topup;
    }

    String getStatus(){
        return status;
    }

    public String getInformasi(){ return informasi; }

}
