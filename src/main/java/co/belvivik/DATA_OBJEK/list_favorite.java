/*
 * Holds one favourited product, with price and weight as Strings, stock as an int, digital-product
 * info, pre-order count and minimum purchase. It also records which cart selection mode applies.
 * The three setTipeKeranjang overloads pick mode 0, 1 or 2 and store the matching option lists, so
 * callers should check getTipe_keranjang before reading those lists.
 */
package co.belvivik.DATA_OBJEK;

import co.belvivik.ListVarian;

import id.costum.InfoDigital;

import java.util.ArrayList;

public class list_favorite {
    private String id_favorit;
    private String id_barang;
    private String nama_barang;
    private String berat_barang;
    private String harga_barang;
    private String kondisi_barang;
    private String url_gambar_barang;
    private int stok;
    /**
     * Is 0 until a setTipeKeranjang overload runs: 0 means no options, 1 means colour and size
     * chips, 2 means a ListVarian list.
     */
    private int tipe_keranjang;
    /**
     * The chip and variant lists stay null unless the matching overload has been called.
     */
    private ArrayList<String> chipWarna;
    private ArrayList<String> chipUkuran;
    private ArrayList<ListVarian> listVarian;
    private final InfoDigital infoDigital;
    private final String jumlah_preorder;
    /**
     * Boxed Integer that may be null, so comparing it directly to an int unboxes it and throws
     * when null.
     */
    private final Integer min_beli;

    public list_favorite(String id_favorit, String id_barang, String nama_barang, String harga_barang, String kondisi_barang,
                         String url_gambar_barang, String berat_barang, int stok, InfoDigital infoDigital, String jumlah_preorder, Integer min_beli)
    {
        this.id_favorit = id_favorit;
        this.id_barang = id_barang;
        this.nama_barang = nama_barang;
        this.berat_barang = berat_barang;
        this.harga_barang = harga_barang;
        this.kondisi_barang = kondisi_barang;
        this.url_gambar_barang = url_gambar_barang;
        this.stok = stok;
        this.infoDigital = infoDigital;
        this.jumlah_preorder = jumlah_preorder;
        this.min_beli = min_beli;
    }

    public String getId_favorit() {
        return id_favorit;
    }

    public void setId_favorit(String id_favorit) {
        this.id_favorit = id_favorit;
    }

    public String getId_barang() {
        return id_barang;
    }

    public void setId_barang(String id_barang) {
        this.id_barang = id_barang;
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

    public String getKondisi_barang() {
        return kondisi_barang;
    }

    public void setKondisi_barang(String kondisi_barang) {
        this.kondisi_barang = kondisi_barang;
    }

    public String getUrl_gambar_barang() {
        return url_gambar_barang;
    }

    public void setUrl_gambar_barang(String url_gambar_barang) {
        this.url_gambar_barang = url_gambar_barang;
    }

    public Integer getMin_beli() {
        return min_beli;
    }

    public String getJumlah_preorder() {
        return jumlah_preorder;
    }

    public ArrayList<ListVarian> getListVarian() {
        return listVarian;
    }

    public int getTipe_keranjang() {
        return tipe_keranjang;
    }

    public ArrayList<String> getChipWarna() {
        return chipWarna;
    }

    public ArrayList<String> getChipUkuran() {
        return chipUkuran;
    }

    public InfoDigital getInfoDigital() {
        return infoDigital;
    }

    public int getStok() {
        return stok;
    }

    public void setStok(int stok) {
        this.stok = stok;
    }

    public String getBerat_barang() {
        return berat_barang;
    }

    public void setBerat_barang(String berat_barang) {
        this.berat_barang = berat_barang;
    }

    /**
     * Sets mode 2 without clearing any chip lists set earlier, so stale colour or size lists can
     * still be returned afterwards.
     */
    public void setTipeKeranjang(ArrayList<ListVarian> listVarian) {
        this.listVarian = listVarian;
        this.tipe_keranjang = 2;
    }

    /**
     * Sets mode 1 and stores both chip lists as given, without clearing a variant list set
     * earlier.
     */
    public void setTipeKeranjang(ArrayList<String> chipWarna, ArrayList<String> chipUkuran) {
        this.chipWarna = chipWarna;
        this.chipUkuran = chipUkuran;
        this.tipe_keranjang = 1;
    }

    /**
     * Sets mode 0 only, leaving any stored lists in place.
     */
    public void setTipeKeranjang() {
        this.tipe_keranjang = 0;
    }

}
