/*
 * Shows one of three blocking notices, chosen by the int extra "tipe": 2 shows the email
 * verification notice, 3 shows the maintenance notice, and any other value shows the moderation
 * notice. Each branch makes only its own layout section visible and wires that section's buttons.
 */
package co.belvivik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.belvivik.DASHBOARD.Dashboard_New;

// tipe 1: akun dalam moderasi, 2: email belum diverifikasi, 3: toko/aplikasi sedang dihentikan
public class ModerasiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moderasi);

        // Without the extra, the value is 1, which falls to the moderation branch.
        int tipe = getIntent().getIntExtra("tipe", 1);
        if (tipe == 2) {
            findViewById(R.id.linier_email).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.text_email)).setText("Kami telah mengirim link verifikasi ke email " + GueUtils.getEmail(this)
                    + ". Silahkan buka link tersebut untuk mengaktifkan akun anda.");
            findViewById(R.id.verif_email).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dashboard memeriksa ulang status email
                    Intent intent = new Intent(ModerasiActivity.this, Dashboard_New.class);
                    // NEW_TASK together with CLEAR_TASK starts the dashboard in a fresh task, so
                    // Back cannot return to this notice.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            });
        } else if (tipe == 3) {
            findViewById(R.id.linier_maintenance).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt_maintenance)).setText("Maaf, aplikasi " + getString(R.string.toko_name)
                    + " saat ini sedang dalam perbaikan. Silahkan kembali beberapa saat lagi.");
            findViewById(R.id.keluar_maintenance).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity also closes the activities beneath this one in the task, so
                    // the app is left instead of only this screen.
                    finishAffinity();
                }
            });
        } else {
            findViewById(R.id.linier_moderasi).setVisibility(View.VISIBLE);
            findViewById(R.id.keluar_moderasi).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GueUtils.logout(ModerasiActivity.this);
                }
            });
            findViewById(R.id.moderasi_kontak).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The contact screen opens on top without finishing this one, so Back returns
                    // to the notice.
                    startActivity(new Intent(ModerasiActivity.this, KontakActivity.class));
                }
            });
        }
    }
}
