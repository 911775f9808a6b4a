/*
 * Holds one voucher row as strings, plus its settings parsed into a JSONObject. The
 * eleven-argument constructor carries limit, minimum spend and points for the general list. The
 * nine-argument constructor carries the use status for a user's own vouchers. Each constructor
 * leaves the other's extra fields null. getTextPengaturanVoucher builds a display line from the
 * parsed settings.
 */
package co.belvivik.AKUN.VOUCHER;

import org.json.JSONException;
import org.json.JSONObject;

public class list_promo {
    private String kode_voucher,tanggal_berakhir,jumlah_potongan,tipe,maksimal_potongan,data_batasan,status_pakai,limit_voucher,minimal_belanja,jumlah_poin, id_voucher;

    public String getKode_voucher() {
        return kode_voucher;
    }

    public void setKode_voucher(String kode_voucher) {
        this.kode_voucher = kode_voucher;
    }

    public String getTanggal_berakhir() {
        return tanggal_berakhir;
    }

    public void setTanggal_berakhir(String tanggal_berakhir) {
        this.tanggal_berakhir = tanggal_berakhir;
    }

    public String getJumlah_potongan() {
        return jumlah_potongan;
    }

    public void setJumlah_potongan(String jumlah_potongan) {
        this.jumlah_potongan = jumlah_potongan;
    }

    public String getLimit_voucher() {
        return limit_voucher;
    }

    public void setLimit_voucher(String limit_voucher) {
        this.limit_voucher = limit_voucher;
    }

    public String getTipe() {
        return tipe;
    }

    public void setTipe(String tipe) {
        this.tipe = tipe;
    }

    public String getMinimal_belanja() {
        return minimal_belanja;
    }

    public void setMinimal_belanja(String minimal_belanja) {
        this.minimal_belanja = minimal_belanja;
    }

    public String  getId_voucher(){
        return id_voucher;
    }
    /**
     * The argument order differs from the field order: limit_voucher comes before tipe here, and
     * status_pakai stays null.
     */
    public list_promo(String id, String kode_voucher, String tanggal_berakhir, String jumlah_potongan, String limit_voucher, String tipe, String minimal_belanja, String maksimal_potongan, String pengaturan_voucher, String data_batasan, String jumlah_poin) {
        this.id_voucher = id;
        this.kode_voucher = kode_voucher;
        this.tanggal_berakhir = tanggal_berakhir;
        this.jumlah_potongan = jumlah_potongan;
        this.limit_voucher = limit_voucher;
        this.tipe = tipe;
        this.minimal_belanja = minimal_belanja;
        this.maksimal_potongan = maksimal_potongan;
        // Parsing is tried only for text starting with "{", which skips empty text and the literal
        // "null" text. A parse failure is swallowed and leaves the settings null.
        // pengaturan_voucher itself must not be null, since equals is called on it.
        if(!pengaturan_voucher.equals("") && !(pengaturan_voucher.equals("null")) && pengaturan_voucher.startsWith("{") ) {
            try {
                this.pengaturan_voucher = new JSONObject(pengaturan_voucher);
            } catch (JSONException e) {

            }
        }
        this.data_batasan = data_batasan;
        this.jumlah_poin = jumlah_poin;
    }

    /**
     * Here tipe follows jumlah_potongan directly, and limit_voucher, minimal_belanja and
     * jumlah_poin stay null.
     */
    public list_promo(String id, String kode_voucher, String tanggal_berakhir, String jumlah_potongan, String tipe, String maksimal_potongan, String pengaturan_voucher, String data_batasan, String status_pakai) {
        this.id_voucher = id;
        this.kode_voucher = kode_voucher;
        this.tanggal_berakhir = tanggal_berakhir;
        this.jumlah_potongan = jumlah_potongan;
        this.tipe = tipe;
        this.maksimal_potongan = maksimal_potongan;
        if(!pengaturan_voucher.equals("") && !(pengaturan_voucher.equals("null")) && pengaturan_voucher.startsWith("{") ) {
            try {
                this.pengaturan_voucher = new JSONObject(pengaturan_voucher);
            } catch (JSONException e) {

            }
        }
        this.data_batasan = data_batasan;
        this.status_pakai = status_pakai;
    }

    public String getJumlah_poin() {
        return jumlah_poin;
    }

    public String getStatus_pakai() {
        return status_pakai;
    }

    public String getMaksimal_potongan() {
        return maksimal_potongan;
    }

    public JSONObject getPengaturan_voucher() {
        return pengaturan_voucher;
    }

    /**
     * Null whenever the settings text was absent, was not an object or failed to parse, so callers
     * of the getter must check for null.
     */
    private JSONObject pengaturan_voucher;

    /**
     * Returns null unless the settings contain min_trans, and max_trans is appended only when
     * present. For example, {"min_trans":"50000","max_trans":"200000"} gives "Minimal Transaksi :
     * 50000. Maksimal Transaksi : 200000"; without max_trans the text ends after 50000.
     */
    public String getTextPengaturanVoucher(){
        if(getPengaturan_voucher() != null && getPengaturan_voucher().has("min_trans")){
            String isiText = "Minimal Transaksi : "+getPengaturan_voucher().optString("min_trans");
            if(getPengaturan_voucher().has("max_trans")){
                isiText +=  ". Maksimal Transaksi : "+getPengaturan_voucher().optString("max_trans");
            }
            return isiText;
        }else {
            return null;
        }

    }
}
