/*
 * Verifies a phone number by SMS code through VerifyFirebase, then saves the number to the server
 * and opens the dashboard. The send button normalises the number and asks VerifyFirebase for a
 * code, which reports back through onPhoneCodeSent and onVerifyCompleted. The number saved is
 * nomor_dikirim, the last one a code was sent to, not the text currently in the field. A countdown
 * keeps resending disabled for 80 seconds after each code.
 */
package co.belvivik.AUTH;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

public class VerifyNomorActivity extends AppCompatActivity implements onVerifyFirebaseStateChange, AsyncTaskCompleteListener {
    VerifyFirebase verifyFirebase;
    EditText nomor_hp, txt_kode;
    Button button_kirim_ulang, btn_simpan_verif;
    LinearLayout linier_kode_verif;
    TextView state_verify, txt_info_verifikasi;
    CountDownTimer countDownTimer;
    /**
     * Holds the last normalised number passed to sendVerifikasiNomor; later edits to the input
     * field don't change what simpanNomor sends.
     */
    String nomor_dikirim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);

        nomor_hp = findViewById(R.id.nomor_hp);
        txt_kode = findViewById(R.id.txt_kode);
        button_kirim_ulang = findViewById(R.id.button_kirim_ulang);
        btn_simpan_verif = findViewById(R.id.btn_simpan_verif);
        linier_kode_verif = findViewById(R.id.linier_kode_verif);
        state_verify = findViewById(R.id.state_verify);
        txt_info_verifikasi = findViewById(R.id.txt_info_verifikasi);

        // Prefills the stored number unless getNomorHp returns "none".
        if (!GueUtils.getNomorHp(this).equals("none")) {
            nomor_hp.setText(GueUtils.getNomorHp(this));
        }

        verifyFirebase = new VerifyFirebase(this, this);
        // When VerifyFirebase reports it can't run, the send button is disabled so no code can be
        // requested.
        if (!verifyFirebase.checkValidity()) {
            Toasty.error(this, "Verifikasi nomor hp tidak dapat dilakukan saat ini", Toasty.LENGTH_LONG).show();
            button_kirim_ulang.setEnabled(false);
        }

        button_kirim_ulang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nomor = getNomorInternasional(nomor_hp.getText().toString());
                // The length check uses the normalised form: "08123456" becomes "+628123456" (10
                // characters) and passes, while "0812345" becomes "+62812345" (9) and is rejected.
                if (nomor.length() < 10) {
                    nomor_hp.setError("Nomor hp tidak valid");
                    nomor_hp.requestFocus();
                } else {
                    nomor_dikirim = nomor;
                    // Stays disabled until the countdown finishes or a failed send re-enables it.
                    button_kirim_ulang.setEnabled(false);
                    state_verify.setText("Mengirim kode SMS ke " + nomor + "...");
                    verifyFirebase.sendVerifikasiNomor(nomor);
                }
            }
        });

        btn_simpan_verif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String kode = txt_kode.getText().toString().trim();
                // Only the length is checked here; isVerifed decides whether the code matches, and
                // when it returns false nothing further happens.
                if (kode.length() < 6) {
                    txt_kode.setError("Masukkan 6 digit kode SMS");
                    txt_kode.requestFocus();
                } else if (verifyFirebase.isVerifed(kode)) {
                    simpanNomor();
                }
            }
        });
    }

    // 08xx / 628xx / +628xx -> +628xx
    static String getNomorInternasional(String nomor) {
        // Keeps digits and plus signs only, so "0812-3456 789" becomes "08123456789" and then
        // "+628123456789". A leading + is kept as is, and any other start just gets a + prefix,
        // e.g. "62812" becomes "+62812".
        String angka = nomor.replaceAll("[^0-9+]", "");
        if (angka.startsWith("+")) return angka;
        if (angka.startsWith("0")) return "+62" + angka.substring(1);
        return "+" + angka;
    }

    @Override
    public void onPhoneCodeSent() {
        linier_kode_verif.setVisibility(View.VISIBLE);
        txt_info_verifikasi.setText("Masukkan kode verifikasi yang dikirim melalui SMS ke nomor " + nomor_dikirim);
        if (countDownTimer != null) countDownTimer.cancel();
        // Runs 80 seconds with one-second ticks; cancelling the previous timer first means only
        // one countdown updates the status after a resend.
        countDownTimer = new CountDownTimer(80000, 1000) {
            @Override
            public void onTick(long sisa) {
                state_verify.setText("Kirim ulang kode dalam " + (sisa / 1000) + " detik");
            }

            @Override
            public void onFinish() {
                state_verify.setText("Belum menerima kode? Silahkan kirim ulang");
                button_kirim_ulang.setText("Kirim Ulang Kode");
                button_kirim_ulang.setEnabled(true);
            }
        }.start();
    }

    @Override
    public void onVerifyCompleted(boolean isValid, String kode_sms) {
        if (isValid) {
            // A valid result that carries a code only fills the field; a valid result without a
            // code goes straight to saving.
            if (kode_sms != null) {
                // kode SMS terbaca otomatis, verifikasi berjalan di VerifyFirebase
                txt_kode.setText(kode_sms);
            } else {
                simpanNomor();
            }
        } else {
            btn_simpan_verif.setEnabled(true);
            // If the code panel never appeared, the failure was in sending, so the send button is
            // re-enabled; once a code was sent, the countdown controls it instead.
            if (linier_kode_verif.getVisibility() != View.VISIBLE) {
                state_verify.setText("Gagal mengirim kode SMS, silahkan coba lagi");
                button_kirim_ulang.setEnabled(true);
            }
        }
    }

    // nomor telah terverifikasi: simpan ke server
    private void simpanNomor() {
        // Disabled to stop duplicate saves; onTaskCompleted re-enables it on a server failure and
        // onTimeOut on a timeout.
        btn_simpan_verif.setEnabled(false);
        GueUtils.showSimpleProgressDialog(this, "", "Menyimpan nomor hp...", false);
        HashMap<String, String> postData = new HashMap<>();
        postData.put("url", getString(R.string.endpoint) + "auth/simpan_nomor.php");
        postData.put("nomor_hp", nomor_dikirim);
        new HttpRequesterNew(this, postData, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        // Only one request code is used here, so every response is the save result.
        GueUtils.removeSimpleProgressDialog();
        if (GueUtils.cekStatusRespon(response)) {
            if (countDownTimer != null) countDownTimer.cancel();
            Toasty.success(this, "Nomor hp berhasil diverifikasi", Toasty.LENGTH_LONG).show();
            Intent dashboard = new Intent(this, Dashboard_New.class);
            dashboard.putExtra("new", "new");
            // Clears the back stack so neither this screen nor login is reachable with back.
            dashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(dashboard);
            finish();
        } else {
            btn_simpan_verif.setEnabled(true);
            Toasty.error(this, "Gagal menyimpan nomor hp, silahkan coba lagi", Toasty.LENGTH_LONG).show();
        }
    }

    @Override
    public void onTimeOut() {
        GueUtils.removeSimpleProgressDialog();
        btn_simpan_verif.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the timer from updating views after the activity is destroyed.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }
}
