/*
 * Holds one bank-account entry (bank name, holder, account number, logo, QRIS image and id); its
 * natural order puts longer account numbers first.
 */
package co.belvivik.DATA_OBJEK;

public class list_rek implements Comparable<list_rek> {
    private String nama_bank,atas_nama,nomor_rekeing,logo,gambar_qris,id_rekening;

    /**
     * id_rekening is the first argument even though it is assigned last.
     */
    public list_rek(String id_rekening,String nama_bank, String atas_nama, String nomor_rekeing, String logo, String gambar_qris
    ) {
        this.nama_bank = nama_bank;
        this.atas_nama = atas_nama;
        this.nomor_rekeing = nomor_rekeing;
        this.logo = logo;
        this.gambar_qris=gambar_qris;
        this.id_rekening=id_rekening;
    }
    public String getGambar_qris() {
        return gambar_qris;
    }
    public String getId_rekening() {
        return id_rekening;
    }
    public String getNama_bank() {
        return nama_bank;
    }

    public String getAtas_nama() {
        return atas_nama;
    }

    public String getNomor_rekeing() {
        return nomor_rekeing;
    }

    public String getLogo() {
        return logo;
    }

    /**
     * Compares account-number lengths in reverse. A 10-digit number against a 5-digit one gives a
     * negative result, so the 10-digit one sorts first. Equal lengths give 0 whatever the digits
     * are. Both numbers must be non-null.
     */
    @Override
    public int compareTo(list_rek other) {
        Integer panjang_ini=nomor_rekeing.length();
        Integer panjang_lain=other.getNomor_rekeing().length();
        return panjang_lain.compareTo(panjang_ini);
    }

}
