/*
 * Row for the bulk transaction queue, holding the bulk code, product name, image URL and date
 * passed to the constructor; it has getters only, so a row's values cannot change after it is
 * built.
 */
package co.belvivik.KONFIRMASI.BULK;

public class list_antrian {
    private String uuid_bulk_code;
    private String nama_barang;
    private String url_gambar_barang;
    private String tanggal;

    public list_antrian(String uuid_bulk_code, String nama_barang, String url_gambar_barang, String tanggal) {
        this.uuid_bulk_code = uuid_bulk_code;
        this.nama_barang = nama_barang;
        this.url_gambar_barang = url_gambar_barang;
        this.tanggal = tanggal;
    }

    public String getUuid_bulk_code() {
        return uuid_bulk_code;
    }

    public String getNama_barang() {
        return nama_barang;
    }

    public String getUrl_gambar_barang() {
        return url_gambar_barang;
    }

    public String getTanggal() {
        return tanggal;
    }
}
