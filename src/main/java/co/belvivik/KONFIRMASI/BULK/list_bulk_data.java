/*
 * Holds one bulk payment record, with getters that reshape two fields for display. A payment
 * number stored as the literal text "null" comes back as "-". The status comes back with its first
 * letter upper-cased.
 */
package co.belvivik.KONFIRMASI.BULK;

public class list_bulk_data {
    private String id_bulk;
    private String nomor_pembayaran;
    private String catatan;
    private String status;
    /**
     * The constructor always assigns this field, so the 0 default never outlasts construction.
     */
    private Integer total_bayar = 0;

    public list_bulk_data(String id_bulk, String nomor_pembayaran, String catatan, String status, Integer total_bayar) {
        this.id_bulk = id_bulk;
        this.nomor_pembayaran = nomor_pembayaran;
        this.catatan = catatan;
        this.status = status;
        this.total_bayar = total_bayar;
    }

    public Integer getTotal_bayar() {
        return total_bayar;
    }

    public void setTotal_bayar(Integer total_bayar) {
        this.total_bayar = total_bayar;
    }

    public String getId_bulk() {
        return id_bulk;
    }

    public void setNomor_pembayaran(String nomor_pembayaran) {
        this.nomor_pembayaran = nomor_pembayaran;
    }

    public String getNomor_pembayaran() {
        String nomor_pembayaranFix = "-";
        // Compares against the text "null", not a null reference, so nomor_pembayaran must itself
        // be non-null.
        if (!nomor_pembayaran.equals("null")){
            nomor_pembayaranFix = nomor_pembayaran;
        }
        return nomor_pembayaranFix;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCatatan() {
        return catatan;
    }

    public String getStatus() {
        // Needs a non-empty status; for example "lunas" becomes "Lunas" and the rest of the text
        // is left as is.
        return status.substring(0, 1).toUpperCase() + status.substring(1);
    }
}
