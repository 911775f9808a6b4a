/*
 * Holds one transaction line: cart and payment numbers, shipping cost and courier, item data,
 * recipient address, tracking number and delivery status, plus deletion and note fields. The
 * constructor sets everything except cashback and status. Those two are set together only by
 * setCashback, and status is derived from a delivery string passed in at that point.
 */
package co.belvivik.DATA_OBJEK;

public class list_detail {
    private String cashback;
    /**
     * Boxed Boolean, so it stays null until setCashback is called. Unboxing getStatus() before
     * then throws NullPointerException.
     */
    private Boolean status;
    private final String id_transaksi;
    private String nomor_keranjang, nomor_pembayaran;
    /**
     * The shipping cost and item price are ints, while the quantity (jumlah_barang) is a String,
     * so any arithmetic must parse the quantity first.
     */
    private int ongkos_kirim;
    private String ekspedisi, nama_barang, jumlah_barang;
    private int harga_barang;
    private String url_gambar_barang;
    private String id_barang;
    private String catatan;
    private String nama_pengirim, provinsi, kota, kode_pos, no_hp, resi, status_pengiriman;
    private int dihapus;
    /**
     * The stored delivery_data is final and is not read by setCashback, which uses its own
     * argument instead.
     */
    private final String delivery_data;
    private final String catatan_tambahan;

    public String getId_transaksi() {
        return id_transaksi;
    }

    public Boolean getStatus() {
        return status;
    }

    public String getCashback() {
        return cashback;
    }

    /**
     * status becomes false only when the argument equals "belum_terima" and true for any other
     * string. For example, "diterima" gives true. A null argument throws NullPointerException
     * before status is changed, though cashback has already been assigned.
     */
    public void setCashback(String cashback, String delivery_data) {
        this.cashback = cashback;
        status = !delivery_data.equals("belum_terima");
    }

    public String getDelivery_data() {
        return delivery_data;
    }

    /**
     * dihapus is a plain int whose meaning is not checked here, and setDihapus accepts any value.
     */
    public int getDihapus() {
        return dihapus;
    }

    public void setDihapus(int dihapus) {
        this.dihapus = dihapus;
    }

    public String getStatus_pengiriman() {
        return status_pengiriman;
    }

    public void setStatus_pengiriman(String status_pengiriman) {
        this.status_pengiriman = status_pengiriman;
    }

    public String getResi() {
        return resi;
    }

    public void setResi(String resi) {
        this.resi = resi;
    }

    public String getNama_pengirim() {
        return nama_pengirim;
    }

    public void setNama_pengirim(String nama_pengirim) {
        this.nama_pengirim = nama_pengirim;
    }

    public String getProvinsi() {
        return provinsi;
    }

    public void setProvinsi(String provinsi) {
        this.provinsi = provinsi;
    }

    public String getKota() {
        return kota;
    }

    public void setKota(String kota) {
        this.kota = kota;
    }

    public String getKode_pos() {
        return kode_pos;
    }

    public void setKode_pos(String kode_pos) {
        this.kode_pos = kode_pos;
    }

    public String getNo_hp() {
        return no_hp;
    }

    public void setNo_hp(String no_hp) {
        this.no_hp = no_hp;
    }

    public String getCatatan_tambahan() {
        return catatan_tambahan;
    }

    public String getCatatan() {
        return catatan;
    }

    public void setCatatan(String catatan) {
        this.catatan = catatan;
    }

    public String getId_barang() {
        return id_barang;
    }

    public void setId_barang(String id_barang) {
        this.id_barang = id_barang;
    }

    /**
     * Has 21 positional parameters, many of them adjacent Strings (for example province, city,
     * postal code, phone, tracking number), so a swapped argument compiles unnoticed. Cashback is
     * not among them and starts as null.
     */
    public list_detail(String id_transaksi, String nomor_keranjang, String nomor_pembayaran, int ongkos_kirim, String ekspedisi, String nama_barang,
                       String jumlah_barang, int harga_barang, String url_gambar_barang, String id_barang, String catatan,
                       String nama_pengirim, String provinsi, String kota, String kode_pos, String no_hp, String resi, String status_pengiriman,
                       int dihapus, String delivery_data, String catatan_tambahan)
    {
        this.id_transaksi = id_transaksi;
        this.nomor_keranjang = nomor_keranjang;
        this.nomor_pembayaran = nomor_pembayaran;
        this.ongkos_kirim = ongkos_kirim;
        this.ekspedisi = ekspedisi;
        this.nama_barang = nama_barang;
        this.jumlah_barang = jumlah_barang;
        this.harga_barang = harga_barang;
        this.url_gambar_barang = url_gambar_barang;
        this.id_barang = id_barang;
        this.catatan = catatan;
        this.nama_pengirim = nama_pengirim;
        this.provinsi = provinsi;
        this.kota = kota;
        this.kode_pos = kode_pos;
        this.no_hp = no_hp;
        this.resi = resi;
        this.status_pengiriman = status_pengiriman;
        this.dihapus = dihapus;
        this.delivery_data = delivery_data;
        this.catatan_tambahan = catatan_tambahan;
    }

    public String getNomor_keranjang() {
        return nomor_keranjang;
    }

    public void setNomor_keranjang(String nomor_keranjang) {
        this.nomor_keranjang = nomor_keranjang;
    }

    public String getNomor_pembayaran() {
        return nomor_pembayaran;
    }

    public void setNomor_pembayaran(String nomor_pembayaran) {
        this.nomor_pembayaran = nomor_pembayaran;
    }

    public int getOngkos_kirim() {
        return ongkos_kirim;
    }

    public void setOngkos_kirim(int ongkos_kirim) {
        this.ongkos_kirim = ongkos_kirim;
    }

    public String getEkspedisi() {
        return ekspedisi;
    }

    public void setEkspedisi(String ekspedisi) {
        this.ekspedisi = ekspedisi;
    }

    public String getNama_barang() {
        return nama_barang;
    }

    public void setNama_barang(String nama_barang) {
        this.nama_barang = nama_barang;
    }

    public String getJumlah_barang() {
        return jumlah_barang;
    }

    public void setJumlah_barang(String jumlah_barang) {
        this.jumlah_barang = jumlah_barang;
    }

    public int getHarga_barang() {
        return harga_barang;
    }

    public void setHarga_barang(int harga_barang) {
        this.harga_barang = harga_barang;
    }

    public String getUrl_gambar_barang() {
        return url_gambar_barang;
    }

    public void setUrl_gambar_barang(String url_gambar_barang) {
        this.url_gambar_barang = url_gambar_barang;
    }
}
