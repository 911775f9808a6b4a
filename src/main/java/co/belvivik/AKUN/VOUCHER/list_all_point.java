/*
 * Holds one point-history entry as strings and formats its extra-information text for display
 * according to the action type.
 */
package co.belvivik.AKUN.VOUCHER;

import android.text.TextUtils;

import co.belvivik.GueUtils;

public class list_all_point {
    String id_user, tipe_jumlah, tipe_aksi, jumlah_poin, tanggal_poin,informasi_tambahan,total_poin_terakhir;

    public String getTotal_poin_terakhir() {
        return total_poin_terakhir;
    }

    public String getTanggal_poin() {
        return tanggal_poin;
    }


    /**
     * Sets only the user id; every other field stays null.
     */
    public list_all_point(String id_user){
        this.id_user = id_user;
    }
    public list_all_point(String id_user, String tipe_jumlah, String tipe_aksi, String jumlah_poin, String tanggal_poin, String informasi_tambahan,String total_poin_terakhir) {
        this.id_user = id_user;
        this.tipe_jumlah = tipe_jumlah;
        this.tipe_aksi = tipe_aksi;
        this.jumlah_poin = jumlah_poin;
        this.tanggal_poin = tanggal_poin;
        this.informasi_tambahan = informasi_tambahan;
        this.total_poin_terakhir = total_poin_terakhir;
    }
    public String getId_user() {
        return id_user;
    }
    public String getTipe_jumlah() {
        return tipe_jumlah;
    }
    public String getTipe_aksi() {
        return tipe_aksi;
    }
    public String getJumlah_poin() {
        return jumlah_poin;
    }

    public String getInforasiTambahanReal(){
        return informasi_tambahan;
    }

    /**
     * Picks the display form by tipe_aksi. For "1" or "3" the value gets a leading hash, so "123"
     * becomes "#123". For "6" a digits-only value goes through GueUtils.getAngkaHarga and anything
     * else is returned as is. Every other action returns the raw text, which is what
     * getInforasiTambahanReal always returns. tipe_aksi must be set, so this method suits objects
     * built with the seven-argument constructor.
     */
    public String getInformasi_tambahan() {
        if(tipe_aksi.equals("1") || tipe_aksi.equals("3")){
            return "#"+informasi_tambahan;
        }else if(tipe_aksi.equals("6")){
            if(TextUtils.isDigitsOnly(informasi_tambahan)){
                return GueUtils.getAngkaHarga(informasi_tambahan);
            }else {
                return informasi_tambahan;
            }
        }else {
            return informasi_tambahan;
        }
    }
}
