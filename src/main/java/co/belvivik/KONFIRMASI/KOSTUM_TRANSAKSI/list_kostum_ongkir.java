/*
 * One entry of the shipping option list, built either as a service with code, courier name,
 * service, description, id, estimate and cost, or as a header carrying only a courier name. The
 * getters for description and estimate replace an empty value with display text.
 */
package co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI;

public class list_kostum_ongkir {

    private boolean is_judul;
    private String nama_ekspedisi, service, description, id_select_ongkir, etd, code;
    private Integer value;

    /**
     * Service entry; is_judul is false so the adapter gives it a card.
     */
    public list_kostum_ongkir(String code, String nama_ekspedisi, String service, String description, String id_select_ongkir, String etd, Integer value){
        this.is_judul = false;
        this.code = code;
        this.nama_ekspedisi = nama_ekspedisi;
        this.service = service;
        this.description = description;
        this.id_select_ongkir = id_select_ongkir;
        this.value = value;
        this.etd = etd;
    }

    /**
     * Header entry; every field but the name stays null.
     */
    public list_kostum_ongkir(String nama_ekspedisi){
        this.is_judul = true;
        this.nama_ekspedisi = nama_ekspedisi;
    }

    public boolean isIs_judul() {
        return is_judul;
    }

    public String getCode() {
        return code;
    }

    public String getNama_ekspedisi() {
        return nama_ekspedisi;
    }

    public String getService() {
        return service;
    }

    public String getDescription() {
        // An empty description is shown as "-".
        if (description.isEmpty()){
            return "-";
        }
        return description;
    }

    public String getEtd() {
        // The estimate gets a " hari" suffix, e.g. "2-3" becomes "2-3 hari"; an empty value
        // becomes "Tidak ada estimasi".
        if (etd.isEmpty()){
            return "Tidak ada estimasi";
        }
        return etd + " hari";
    }

    public String getId_select_ongkir() {
        return id_select_ongkir;
    }

    public Integer getValue() {
        return value;
    }
}
