/*
 * Holds a custom shipping option's name and per-unit price, and reports its cost as that price
 * multiplied by a weight.
 */
package co.belvivik.KONFIRMASI;

public class KostumEkspedisi {
    private String nama_kostum_ekspedisi;
    /**
     * berat starts at 0, so the reported cost is 0 until setBerat is called.
     */
    private Integer harga_kostum_ekspedisi,berat=0;

    public void setNama_kostum_ekspedisi(String nama_kostum_ekspedisi) {
        this.nama_kostum_ekspedisi = nama_kostum_ekspedisi;
    }

    public void setHarga_kostum_ekspedisi(Integer harga_kostum_ekspedisi) {
        this.harga_kostum_ekspedisi = harga_kostum_ekspedisi;
    }

    public KostumEkspedisi() {
    }

    public KostumEkspedisi(String nama_kostum_ekspedisi, Integer harga_kostum_ekspedisi) {
        this.nama_kostum_ekspedisi = nama_kostum_ekspedisi;
        this.harga_kostum_ekspedisi = harga_kostum_ekspedisi;
    }

    public String getNama_kostum_ekspedisi() {
        return nama_kostum_ekspedisi;
    }
    /**
     * Returns price times weight, not the stored price. For example, a price of 9000 with berat 3
     * gives 27000.
     */
    public Integer getHarga_kostum_ekspedisi() {
        return harga_kostum_ekspedisi*berat;
    }
    public String getHarga_kostum_ekspedisiString() {
        return String.valueOf(getHarga_kostum_ekspedisi());
    }

    public void setBerat(Integer berat) {
        this.berat = berat;
    }
}
