/*
 * Holds the parameters for distance-based delivery: maximum distance, price per km, minimum
 * distance and minimum price. The client coordinates are fixed at construction. The member's
 * coordinates, the shipping total and the recipient details can be changed afterwards through
 * setters. It performs no calculation itself.
 */
package co.belvivik.KONFIRMASI;

public class DeliveryClass {
    /**
     * Set once in the constructor and read-only afterwards.
     */
    private final int jarak_maksimal, harga_km, min_jarak, min_harga;
    private final double lat_client, lng_client;
    /**
     * Default to 0.0 until the setters are called.
     */
    private double lat_member, lng_member;
    /**
     * Starts with the value passed to the constructor and can be replaced through setTotal_ongkir.
     */
    private int total_ongkir;
    /**
     * Null until their setters are called.
     */
    private String nama_lokasi, no_hp_delivery, nama_penerima;

    /**
     * The argument order differs from the field order. total_ongkir comes before min_jarak and
     * min_harga, so callers must pass values in exactly this order.
     */
    public DeliveryClass(int jarak_maksimal, int harga_km, double lat_client, double lng_client, int total_ongkir, int min_jarak, int min_harga) {
        this.jarak_maksimal = jarak_maksimal;
        this.harga_km = harga_km;
        this.lat_client = lat_client;
        this.lng_client = lng_client;
        this.total_ongkir = total_ongkir;
        this.min_jarak = min_jarak;
        this.min_harga = min_harga;
    }

    public int getJarak_maksimal() {
        return jarak_maksimal;
    }

    public int getHarga_km() {
        return harga_km;
    }

    public int getMin_jarak() {
        return min_jarak;
    }

    public int getMin_harga() {
        return min_harga;
    }

    public double getLat_client() {
        return lat_client;
    }

    public double getLng_client() {
        return lng_client;
    }

    public double getLat_member() {
        return lat_member;
    }

    public void setLat_member(double lat_member) {
        this.lat_member = lat_member;
    }

    public double getLng_member() {
        return lng_member;
    }

    public void setLng_member(double lng_member) {
        this.lng_member = lng_member;
    }

    public int getTotal_ongkir() {
        return total_ongkir;
    }

    public void setTotal_ongkir(int total_ongkir) {
        this.total_ongkir = total_ongkir;
    }

    public String getNama_lokasi() {
        return nama_lokasi;
    }

    public void setNama_lokasi(String nama_lokasi) {
        this.nama_lokasi = nama_lokasi;
    }

    public String getNo_hp_delivery() {
        return no_hp_delivery;
    }

    public void setNo_hp_delivery(String no_hp_delivery) {
        this.no_hp_delivery = no_hp_delivery;
    }

    public String getNama_penerima() {
        return nama_penerima;
    }

    public void setNama_penerima(String nama_penerima) {
        this.nama_penerima = nama_penerima;
    }
}
