/*
 * Top-up version of the payment screen: it asks the top-up endpoint for the page. Closing either
 * finishes back to checkout when "is_transaction" is set, or restarts the dashboard as a new task.
 * Cancel asks for confirmation, clears the local topup_hold flag, posts set_topup with code 2, and
 * closes the screen when that reply reports success.
 */
package co.belvivik.AKUN.OVERRIDE;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

// topup saldo lewat payment gateway
public class OverrideTopUpActivity extends OverrideActivity {

    @Override
    protected HashMap<String, String> getParamHalaman() {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "akun/saldo/get_override_topup.php");
        return params;
    }

    @Override
    protected void selesai() {
        // Defaults to false when the extra is absent, which takes the dashboard path.
        if (getIntent().getBooleanExtra("is_transaction", false)) {
            // kembali ke checkout, saldo dicek ulang di sana
            finish();
        } else {
            Intent intent = new Intent(this, Dashboard_New.class);
            intent.putExtra("new", "new");
            // Clearing the task drops this screen and everything under it from the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected void onBatalOverride() {
        showBatalConfirm();
    }

    public void showBatalConfirm() {
        new AlertDialog.Builder(this)
                .setMessage("Batalkan permintaan topup " + GueUtils.getNamaSaldo(this) + " ini?")
                .setPositiveButton("Ya, batalkan", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The local flag is cleared before the server replies, so it stays cleared
                        // even if the request fails.
                        getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("topup_hold", false).apply();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("url", getString(R.string.endpoint) + "akun/saldo/set_topup.php");
                        new HttpRequesterNew(OverrideTopUpActivity.this, params, 2, OverrideTopUpActivity.this);
                        GueUtils.showSimpleProgressDialog(OverrideTopUpActivity.this, "Tunggu sebentar...", "Membatalkan jumlah topup", false);
                    }
                })
                .setNegativeButton("Tidak", null)
                .show();
    }

    @Override
    public void onTaskCompleted(String response, int id) {
        // super ignores code 2, so only the branch below reacts to the cancel reply; code 1 still
        // loads the page.
        super.onTaskCompleted(response, id);
        if (id == 2 && GueUtils.cekStatusRespon(response)) {
            Toasty.info(this, "Topup dibatalkan", Toasty.LENGTH_LONG).show();
            finish();
        }
    }
}
