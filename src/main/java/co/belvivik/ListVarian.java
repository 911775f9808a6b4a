/*
 * Holds one product variant: its id, title, price, stock, option labels and two flags, plus an
 * original price that can be set after construction. Ordering compares the price, so sorting a
 * list of variants puts the cheapest first.
 */
package co.belvivik;

import java.util.ArrayList;

public class ListVarian implements Comparable<ListVarian> {
    private final String id_varian, judul;
    private final Integer harga_produk;
    private final int stok;
    private final ArrayList<String> list_pilhan;
    private final Boolean multi_varian, varian_utama;
    /**
     * Stays null until setHarga_asli_varian is called, so callers must expect null from the
     * getter.
     */
    private Integer harga_asli_varian = null;

    public ListVarian(String id_varian, String judul, int harga_produk, int stok, ArrayList<String> list_pilhan, Boolean multi_varian, Boolean varian_utama) {
        this.id_varian = id_varian;
        this.judul = judul;
        this.harga_produk = harga_produk;
        this.stok = stok;
        // A null option list becomes an empty one, so getList_pilhan never returns null.
        this.list_pilhan = list_pilhan != null ? list_pilhan : new ArrayList<String>();
        this.multi_varian = multi_varian;
        this.varian_utama = varian_utama;
    }

    public String getId_varian() {
        return id_varian;
    }

    public String getJudul() {
        return judul;
    }

    public Integer getHarga_produk() {
        return harga_produk;
    }

    public int getStok() {
        return stok;
    }

    public ArrayList<String> getList_pilhan() {
        return list_pilhan;
    }

    public Boolean getMulti_varian() {
        return multi_varian;
    }

    public Boolean getVarian_utama() {
        return varian_utama;
    }

    public Integer getHarga_asli_varian() {
        return harga_asli_varian;
    }

    public void setHarga_asli_varian(int harga_asli_varian) {
        this.harga_asli_varian = harga_asli_varian;
    }

    @Override
    public int compareTo(ListVarian o) {
        // Ascending by price; for example, 15000 against 20000 gives a negative result. The price
        // is boxed from an int, so it is never null.
        return harga_produk.compareTo(o.getHarga_produk());
    }
}
