/*
 * Holds one digital item's id, name, price text and optional caption, plus three Boolean flags
 * that default to false. It also holds an integer input type that defaults to 0 and is written
 * through setTipeInput. Items sort by numeric price through compareTo.
 */
package co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN;

public class ListDigital implements Comparable {

    private String id_barang;
    private String nama_barang;
    private String harga_barang;
    private String caption;

    Boolean hide = false;
    Boolean kontak = false;
    Boolean scan = false;

    public Boolean getHide() {
        return hide;
    }

    public void setHide(Boolean hide) {
        this.hide = hide;
    }

    public Boolean getKontak() {
        return kontak;
    }

    public void setKontak(Boolean kontak) {
        this.kontak = kontak;
    }

    public ListDigital(String id_barang, String nama_barang, String harga_barang) {
        this.id_barang = id_barang;
        this.nama_barang = nama_barang;
        this.harga_barang = harga_barang;
    }

    public Boolean getScan() {
        return scan;
    }

    public void setScan(Boolean scan) {
        this.scan = scan;
    }

    private Integer input = 0;

    public Integer getInput() {
        return input;
    }


    public String getId_barang() {
        return this.id_barang;
    }

    public String getCaption() {
        return this.caption;
    }

    public void setId_barang(String id_barang) {
        this.id_barang = id_barang;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getNama_barang() {
        return nama_barang;
    }

    public void setNama_barang(String nama_barang) {
        this.nama_barang = nama_barang;
    }

    /**
     * A null price comes back as the text null, not as null.
     */
    public String getHarga_barang() {
        return String.valueOf(harga_barang);
    }

    public void setHarga_barang(String harga_barang) {
        this.harga_barang = harga_barang;
    }

    /**
     * Orders by price ascending as this price minus the other; for example, 5000 against 12000
     * gives -7000. Both prices must parse as int or NumberFormatException is thrown, and an
     * argument that is not a ListDigital throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        int compareAge = Integer.parseInt(((ListDigital) o).getHarga_barang());
        return Integer.parseInt(harga_barang) - compareAge;
    }

    public void setTipeInput(Integer input) {
        this.input = input;
    }
}
