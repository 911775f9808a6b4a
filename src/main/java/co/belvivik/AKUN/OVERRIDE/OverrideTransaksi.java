/*
 * Builds the request parameters the parent activity loads for one payment number taken from the
 * launching intent. When the page finishes or is cancelled, it opens the transaction detail screen
 * for that same number and closes itself.
 */
package co.belvivik.AKUN.OVERRIDE;

import android.content.Intent;

import co.belvivik.GueUtils;
import co.belvivik.R;

import java.util.HashMap;

// pembayaran pesanan lewat payment gateway
public class OverrideTransaksi extends OverrideActivity {

    public String getNomor_pembayaran() {
        return getIntent().getStringExtra("nomor_pembayaran");
    }

    @Override
    protected HashMap<String, String> getParamHalaman() {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "riwayat_transaksi/get_override_transaksi.php");
        params.put("nomor_pembayaran", getNomor_pembayaran());
        // Falls back to "auto" when the launching intent carries no tipe_cod extra.
        params.put("tipe_cod", getIntent().getStringExtra("tipe_cod") != null ? getIntent().getStringExtra("tipe_cod") : "auto");
        return params;
    }

    // setelah halaman pembayaran ditutup, tampilkan detail pesanannya
    @Override
    protected void selesai() {
        Intent intent = GueUtils.getIntentDetailTransaksi(this);
        intent.putExtra("nomor_pembayaran", getNomor_pembayaran());
        startActivity(intent);
        finish();
    }

    @Override
    protected void onBatalOverride() {
        // Cancelling takes the same path as finishing, so the user lands on the detail screen
        // either way.
        selesai();
    }
}
