/*
 * Holds the values for one printed transaction as plain text and carries them between screens
 * through Java serialization. Only the payment number is fixed at construction: it has no setter,
 * so it cannot change afterwards. Every other field starts as null and is filled through its
 * setter. Amounts such as totals, shipping, unique code and admin fee are kept as strings, so the
 * object does no arithmetic or formatting of its own. The transaction line list is held by
 * reference: the getter returns the stored list itself and the setter stores the list it is given.
 */
package co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING;

import java.io.Serializable;
import java.util.ArrayList;

public class DataPrinting implements Serializable {
    String nomor_pembayaran,tanggal_transaksi,text_membership,total_bayar,total_produk,total_ongkir,kode_unik,admin,voucher,nama_toko,url_gambar_local;
    /**
     * Serializing this object also serializes each element of this list, so writing it out fails
     * unless every ObjectDataTransaksi is Serializable too.
     */
    ArrayList<ObjectDataTransaksi> objectDataTransaksis;

    public String getUrl_gambar_local() {
        return url_gambar_local;
    }

    public void setUrl_gambar_local(String url_gambar_local) {
        this.url_gambar_local = url_gambar_local;
    }

    public String getNama_toko() {
        return nama_toko;
    }

    public void setNama_toko(String nama_toko) {
        this.nama_toko = nama_toko;
    }

    public String getVoucher() {
        return voucher;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    /**
     * This is the only constructor, so a payment number is always supplied, though it may be null.
     */
    public DataPrinting(String nomor_pembayaran) {
        this.nomor_pembayaran = nomor_pembayaran;
    }

    public String getNomor_pembayaran() {
        return nomor_pembayaran;
    }

    public String getTanggal_transaksi() {
        return tanggal_transaksi;
    }

    public void setTanggal_transaksi(String tanggal_transaksi) {
        this.tanggal_transaksi = tanggal_transaksi;
    }

    public String getText_membership() {
        return text_membership;
    }

    public void setText_membership(String text_membership) {
        this.text_membership = text_membership;
    }

    public String getTotal_bayar() {
        return total_bayar;
    }

    public void setTotal_bayar(String total_bayar) {
        this.total_bayar = total_bayar;
    }

    public String getTotal_produk() {
        return total_produk;
    }

    public void setTotal_produk(String total_produk) {
        this.total_produk = total_produk;
    }

    public String getTotal_ongkir() {
        return total_ongkir;
    }

    public void setTotal_ongkir(String total_ongkir) {
        this.total_ongkir = total_ongkir;
    }

    public String getKode_unik() {
        return kode_unik;
    }

    public void setKode_unik(String kode_unik) {
        this.kode_unik = kode_unik;
    }

    public ArrayList<ObjectDataTransaksi> getObjectDataTransaksis() {
        return objectDataTransaksis;
    }

    public void setObjectDataTransaksis(ArrayList<ObjectDataTransaksi> objectDataTransaksis) {
        this.objectDataTransaksis = objectDataTransaksis;
    }

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }
}
