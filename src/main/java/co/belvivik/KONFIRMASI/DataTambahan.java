/*
 * Applies an expedition's extra-fee rule and courier-service switches to checkout amounts. Whether
 * the fee applies depends on the configured payment method and the radio button checked in the
 * payment group at call time. getTotalBiayaTambahan() computes and stores the fee, and
 * getBiayaTambahan() returns that last stored value.
 */
package co.belvivik.KONFIRMASI;

import android.widget.RadioGroup;

import co.belvivik.GueUtils;
import co.belvivik.R;

import org.json.JSONObject;

/**
 * Biaya tambahan dan aturan kurir dari data_tambahan ekspedisi:
 * {nama_biaya, tipe_biaya (persen/nominal), jumlah_biaya, metode_bayar (semua/saldo/transfer), setting_jne{service:bool}}
 */
public class DataTambahan {
    private final JSONObject data;
    private final RadioGroup grup_pembayaran;
    /**
     * Holds the result of the last getTotalBiayaTambahan call and is 0 before the first call.
     */
    private int biaya_tambahan = 0;

    public DataTambahan(JSONObject data, RadioGroup grup_pembayaran) {
        this.data = data;
        this.grup_pembayaran = grup_pembayaran;
    }

    private String getMetodeTerpilih() {
        // Without a radio group, or with neither known button checked, the result is "", which
        // only a "semua" setting accepts.
        if (grup_pembayaran == null) return "";
        int id = grup_pembayaran.getCheckedRadioButtonId();
        if (id == R.id.radio_saldo) return "saldo";
        if (id == R.id.radio_transfer) return "transfer";
        return "";
    }

    public Boolean getStatusBayar() {
        String metode = data.optString("metode_bayar", "semua");
        // Requires a positive amount. A missing metode_bayar defaults to "semua", which applies to
        // every method.
        return data.optInt("jumlah_biaya", 0) > 0 && (metode.equals("semua") || metode.equals(getMetodeTerpilih()));
    }

    public int getTotalBiayaTambahan(int total) {
        biaya_tambahan = 0;
        if (getStatusBayar()) {
            if (data.optString("tipe_biaya").equals("persen")) {
                // A percentage fee rounds up to a whole amount. For example, 2% of 100001 is
                // 2000.02, which becomes 2001.
                biaya_tambahan = (int) Math.ceil(total * data.optDouble("jumlah_biaya", 0) / 100);
            } else {
                // Any tipe_biaya other than "persen" adds the amount as is, whatever the total.
                biaya_tambahan = data.optInt("jumlah_biaya", 0);
            }
        }
        return biaya_tambahan;
    }

    public int getBiayaTambahan() {
        return biaya_tambahan;
    }

    public Boolean getJNEtype(String service) {
        JSONObject setting_jne = data.optJSONObject("setting_jne");
        // A service is allowed unless setting_jne exists and sets it to false. A missing object or
        // missing key means enabled.
        return setting_jne == null || setting_jne.optBoolean(service, true);
    }

    public String getNamaBiaya() {
        return data.optString("nama_biaya", "Biaya tambahan");
    }

    public String getTeksBiayaTambahan() {
        if (data.optString("tipe_biaya").equals("persen")) {
            // A percentage shows the raw amount followed by "%". Any other type shows it formatted
            // as a price.
            return data.optString("jumlah_biaya", "0") + "%";
        }
        return GueUtils.getAngkaHarga(data.optString("jumlah_biaya", "0"));
    }
}
