/*
 * Builds the settings list and runs the action of a tapped row. Row titles go to the ListView's
 * adapter while aksi holds each row's action code at the same index, because the fingerprint row
 * only exists while a PIN is enabled and row positions shift with it. isiSetting rebuilds both
 * lists together on create, on every regained window focus and after the fingerprint toggle, so
 * titles and codes stay in step with the stored PIN and fingerprint settings.
 */
package co.belvivik;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;

import co.belvivik.AKUN.DialogSettingPin;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Action codes stored in aksi, not row positions. Example: with PIN off the rows are Password,
     * PIN, Update, Keluar, so position 2 maps to UPDATE (3), not FINGERPRINT.
     */
    private static final int PASSWORD = 0, PIN = 1, FINGERPRINT = 2, UPDATE = 3, LOGOUT = 4;
    ListView list_setting;
    /**
     * Parallel to the titles of the current adapter: index i here is the action of row i.
     */
    final ArrayList<Integer> aksi = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        list_setting = findViewById(R.id.list_setting);
        // The listener reads aksi at click time, so it always follows the latest rebuild.
        list_setting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pilihSetting(aksi.get(position));
            }
        });
        isiSetting();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // status PIN bisa berubah dari dialog pengaturan PIN
        if (hasFocus) isiSetting();
    }

    /**
     * Clears aksi and adds each title together with its code so both lists grow in step, then sets
     * a fresh adapter.
     */
    private void isiSetting() {
        ArrayList<String> judul = new ArrayList<>();
        aksi.clear();
        judul.add("Ubah Password");
        aksi.add(PASSWORD);
        judul.add("Pengaturan PIN");
        aksi.add(PIN);
        // Fingerprint row only while the PIN is enabled; its title shows the current lock state.
        if (GueUtils.getPinStatus(this)) {
            judul.add(GueUtils.getFingerprintLock(this) ? "Fingerprint lock: Aktif" : "Fingerprint lock: Nonaktif");
            aksi.add(FINGERPRINT);
        }
        judul.add("Periksa Update Aplikasi");
        aksi.add(UPDATE);
        judul.add("Keluar");
        aksi.add(LOGOUT);
        list_setting.setAdapter(new ArrayAdapter<>(this, R.layout.setting_rows, R.id.rowTextView, judul));
    }

    private void pilihSetting(int pilihan) {
        switch (pilihan) {
            case PASSWORD:
                startActivity(new Intent(this, UbahPassword.class));
                break;
            case PIN:
                new DialogSettingPin().show(getSupportFragmentManager(), "setting_pin");
                break;
            // Turning the lock off is always allowed; turning it on needs BiometricManager to
            // report that weak biometric authentication can be used, otherwise a dialog explains
            // why it stays off.
            case FINGERPRINT:
                if (GueUtils.getFingerprintLock(this)) {
                    GueUtils.setFingerprintLock(this, false);
                    Toasty.success(this, "Fingerprint telah dimatikan", Toasty.LENGTH_LONG).show();
                } else if (BiometricManager.from(this).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) {
                    GueUtils.setFingerprintLock(this, true);
                    Toasty.success(this, "Fingerprint telah diaktifkan", Toasty.LENGTH_LONG).show();
                } else {
                    new AlertDialog.Builder(this)
                            .setMessage("Perangkat anda tidak memiliki fingerprint, fitur ini tidak dapat diaktifkan.")
                            .setPositiveButton("Tutup", null)
                            .show();
                }
                // Rebuilt so the row title shows the new lock state.
                isiSetting();
                break;
            case UPDATE:
                new CheckUpdateAPK(this).checkUpdateAPK();
                break;
            // Logs out only after the user confirms with "Keluar"; "Batal" just closes the dialog.
            case LOGOUT:
                new AlertDialog.Builder(this)
                        .setTitle("Logout")
                        .setMessage("Apa anda yakin ingin keluar dari akun ini?")
                        .setPositiveButton("Keluar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GueUtils.logout(SettingsActivity.this);
                            }
                        })
                        .setNegativeButton("Batal", null)
                        .setIcon(R.drawable.ic_settings_48px)
                        .show();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
