/*
 * Mutable holder for one bill row: item name, payment number, total, image URL, payment status and
 * shipping status. All values are kept as strings and exposed through plain getters and setters.
 */
package co.belvivik.DATA_OBJEK;

public class list_tagihan {
    private String nama_barang,nomor_pembayaran,total,url_gambar_barang,status_bayar,status_pengiriman;
    /**
     * Parameter nopem fills nomor_pembayaran and url_gambar fills url_gambar_barang. The argument
     * order is name, payment number, total, image, payment status, shipping status.
     */
    public list_tagihan(String nama_barang, String nopem, String total, String url_gambar,String status_bayar,String status_pengiriman) {
        this.nama_barang=nama_barang;
        this.nomor_pembayaran=nopem;
        this.total=total;
        this.url_gambar_barang=url_gambar;
        this.status_bayar=status_bayar;
        this.status_pengiriman=status_pengiriman;
    }
    public String getStatus_bayar() {
        return status_bayar;
    }
    public void setStatus_bayar(String status_bayar) {
        this.status_bayar = status_bayar;
    }
    public String getStatus_pengiriman() {
        return status_pengiriman;
    }

    public void setStatus_pengiriman(String status_pengiriman) {
        this.status_pengiriman = status_pengiriman;
    }
    public String getNama_barang() {
        return nama_barang;
    }

    public void setNama_barang(String nama_barang) {
        this.nama_barang = nama_barang;
    }

    public String getNomor_pembayaran() {
        return nomor_pembayaran;
    }

    public void setNomor_pembayaran(String nomor_pembayaran) {
        this.nomor_pembayaran = nomor_pembayaran;
    }

    /**
     * The total is stored and returned as unparsed text, so any formatting is whatever the caller
     * supplied.
     */
    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getUrl_gambar_barang() {
        return url_gambar_barang;
    }

    public void setUrl_gambar_barang(String url_gambar_barang) {
        this.url_gambar_barang = url_gambar_barang;
    }
}
