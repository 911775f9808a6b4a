/*
 * Reads a user's shipping address from a JSON object and exposes fields, including a one-line
 * district/city/province/postcode string.
 */
package co.belvivik.KONFIRMASI;

import org.json.JSONObject;

public class AlamatUserClass {
    private final JSONObject data_alamat;

    public AlamatUserClass(JSONObject data_alamat) {
        this.data_alamat = data_alamat;
    }

    public String getAlamat_lengkap() {
        // optString yields an empty string for a missing key, so absent fields come back as ""
        // rather than null.
        return data_alamat.optString("alamat_lengkap");
    }

    public String getAlamatKotaFull() {
        // Missing parts leave their slots empty. An object with only "kota" set gives ", Kota, ,
        // ".
        return data_alamat.optString("kecamatan") + ", " + data_alamat.optString("kota") + ", " + data_alamat.optString("provinsi") + ", " + data_alamat.optString("kode_pos");
    }

    public String getNama_penerima() {
        return data_alamat.optString("nama_penerima");
    }

    public String getNomor_telepon() {
        return data_alamat.optString("nomor_telepon");
    }
}
