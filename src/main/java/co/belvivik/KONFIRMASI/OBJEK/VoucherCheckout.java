/*
 * Describes an applied voucher: its id, type, fixed deduction, optional percentage, optional
 * maximum and a restriction array. It reports the deduction after the maximum is applied.
 */
package co.belvivik.KONFIRMASI.OBJEK;

import org.json.JSONArray;

public class VoucherCheckout {
    private final JSONArray data_batasan;
    private String id_voucher;
    private int jumlah_potongan;
    /**
     * Stays 0 when the four-argument constructor is used; nothing here applies it to the
     * deduction.
     */
    private int jumlah_persen = 0;
    /**
     * 0 means the deduction has no cap.
     */
    private int maksimal_voucher = 0;

    public JSONArray getData_batasan() {
        return data_batasan;
    }

    public int getJumlah_persen() {
        return jumlah_persen;
    }

    public int getMaksimal_voucher() {
        return maksimal_voucher;
    }

    public void setMaksimal_voucher(int maksimal_voucher) {
        this.maksimal_voucher = maksimal_voucher;
    }

    private final TIPE_VOUCHER tipe_voucher;

    /**
     * TranskasiCheckout.getJumlahPotongan limits ONGKOS_KIRIM vouchers to the shipping cost.
     */
    public enum TIPE_VOUCHER {
        DISKON,POTONGAN,ONGKOS_KIRIM
    }

    public VoucherCheckout(String id_voucher, int jumlah_potongan, TIPE_VOUCHER tipe_voucher, int jumlah_persen, JSONArray data_batasan) {
        this.id_voucher = id_voucher;
        this.jumlah_potongan = jumlah_potongan;
        this.tipe_voucher = tipe_voucher;
        this.jumlah_persen = jumlah_persen;
        this.data_batasan = data_batasan;
    }

    /**
     * Leaves jumlah_persen and maksimal_voucher at 0, so the deduction is uncapped until
     * setMaksimal_voucher is called.
     */
    public VoucherCheckout(String id_voucher, int jumlah_potongan, TIPE_VOUCHER tipe_voucher, JSONArray data_batasan) {
        this.id_voucher = id_voucher;
        this.jumlah_potongan = jumlah_potongan;
        this.tipe_voucher = tipe_voucher;
        this.data_batasan = data_batasan;
    }

    public TIPE_VOUCHER getTipe_voucher() {
        return tipe_voucher;
    }

    public String getId_voucher() {
        return id_voucher;
    }

    public void setId_voucher(String id_voucher) {
        this.id_voucher = id_voucher;
    }

    /**
     * Applies the maximum: 0 means uncapped, and otherwise larger amounts are cut. For example,
     * 30000 with a maximum of 20000 gives 20000, while 15000 stays 15000.
     */
    public int getJumlah_potongan() {
        if(maksimal_voucher == 0) {
            return jumlah_potongan;
        }else if(jumlah_potongan > maksimal_voucher) {
            return maksimal_voucher;
        }else{
            return jumlah_potongan;
        }
    }

    public void setJumlah_potongan(int jumlah_potongan) {
        this.jumlah_potongan = jumlah_potongan;
    }
}
