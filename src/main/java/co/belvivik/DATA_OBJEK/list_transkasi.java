/*
 * Holds one transaction line: ids, quantity, date, name, price, image, origin, weight, note,
 * wholesale price, a digital flag and cashback text. Quantity, prices and weight are strings here,
 * not numbers, and no method parses or combines them. Every field except cashback_txt has a
 * setter.
 */
package co.belvivik.DATA_OBJEK;

public class list_transkasi {
    /**
     * id_origin is filled from the constructor's originTemplateId argument and from setId_origin's
     * id_origin_template parameter.
     */
    private String id_cart,id_user,id_barang,jumlah_barang,tanggal,nama_barang,harga_barang,url_gambar_barang,id_origin,berat,catatan,hargaGrosir;
    /**
     * Final, with no setter; only the constructor's last argument sets it.
     */
    private final String cashback_txt;
    /**
     * Boxed, so it may hold null as well as true or false; unboxing a null value throws
     * NullPointerException.
     */
    private Boolean digital;

    public String getCashback_txt() {
        return cashback_txt;
    }

    public Boolean getDigital() {
        return digital;
    }

    public void setDigital(Boolean digital) {
        this.digital = digital;
    }

    public String getCatatan() {
        return catatan;
    }

    public void setCatatan(String catatan) {
        this.catatan = catatan;
    }

    public String getId_origin() {
        return id_origin;
    }
    public void setId_origin(String id_origin_template) {
        this.id_origin = id_origin_template;
    }
    public String getBerat() {
        return berat;
    }
    public void setBerat(String berat) {
        this.berat = berat;
    }

    public String getHargaGrosir() {
        return hargaGrosir;
    }

    public void setHargaGrosir(String hargaGrosir) {
        this.hargaGrosir = hargaGrosir;
    }

    /**
     * Of the fourteen arguments, all but the Boolean digital are Strings, so swapping two string
     * arguments still compiles. After url_gambar_barang the order is origin, weight, note,
     * digital, wholesale price, cashback text. The assignment order inside the constructor differs
     * from this parameter order.
     */
    public list_transkasi(String id_cart, String id_user, String id_barang, String jumlah_barang, String tanggal, String nama_barang, String harga_barang, String url_gambar_barang, String originTemplateId,String berat,String catatan,Boolean digital,String hargaGrosir,String cashback_txt) {
        this.id_cart=id_cart;
        this.id_user=id_user;
        this.id_barang=id_barang;
        this.nama_barang=nama_barang;
        this.harga_barang=harga_barang;
        this.cashback_txt=cashback_txt;
        this.jumlah_barang=jumlah_barang;
        this.tanggal=tanggal;
        this.url_gambar_barang=url_gambar_barang;
        this.id_origin =originTemplateId;
        this.berat=berat;
        this.catatan=catatan;
        this.digital=digital;
        this.hargaGrosir=hargaGrosir;
    }

    public String getNama_barang() {
        return nama_barang;
    }

    public void setNama_barang(String nama_barang) {
        this.nama_barang = nama_barang;
    }

    public String getHarga_barang() {
        return harga_barang;
    }

    public void setHarga_barang(String harga_barang) {
        this.harga_barang = harga_barang;
    }

    public String getId_cart() {
        return id_cart;
    }

    public void setId_cart(String id_cart) {
        this.id_cart = id_cart;
    }

    public String getId_user() {
        return id_user;
    }

    public void setId_user(String id_user) {
        this.id_user = id_user;
    }

    public String getId_barang() {
        return id_barang;
    }

    public void setId_barang(String id_barang) {
        this.id_barang = id_barang;
    }

    /**
     * The quantity is returned as text; a caller needing a number must parse it and handle text
     * that is not numeric.
     */
    public String getJumlah_barang() {
        return jumlah_barang;
    }

    public void setJumlah_barang(String jumlah_barang) {
        this.jumlah_barang = jumlah_barang;
    }

    public String getTanggal() {
        return tanggal;
    }

    public void setTanggal(String tanggal) {
        this.tanggal = tanggal;
    }

    public String getUrl_gambar_barang() {
        return url_gambar_barang;
    }

    public void setUrl_gambar_barang(String url_gambar_barang) {
        this.url_gambar_barang = url_gambar_barang;
    }
}
