/*
 * Lets a user change their password and request a reset email. cekData validates the change form
 * locally and then posts it with the session token as request 1. A reset dialog opened from the
 * forgot-password link collects an email, asks for confirmation and posts it as request 2.
 * onTaskCompleted separates the two replies by request code and shows the matching success dialog
 * or error.
 */
package co.belvivik;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UbahPassword extends AppCompatActivity implements AsyncTaskCompleteListener {
    private EditText pass_lama, pass_baru, konfirm_baru;
    private Button ubah_btn;
    private TextView lupa_password;
    /**
     * Reset-email dialog, kept in a field so the request-2 reply can check that it is still
     * showing and dismiss it.
     */
    Dialog welcomep;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubah_password);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pass_lama = (EditText) findViewById(R.id.pass_lama);
        pass_baru = (EditText) findViewById(R.id.pass_baru);
        konfirm_baru = (EditText) findViewById(R.id.konfirm_baru);
        ubah_btn = (Button) findViewById(R.id.ubah_btn);
        lupa_password = (TextView) findViewById(R.id.lupa_password);
        lupa_password.setText("Lupa password? Reset password "+getString(R.string.app_name));
        lupa_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog and replaces welcomep, so the reply is matched
                // against the most recent one.
                welcomep = new Dialog(UbahPassword.this);
                welcomep.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                View view = getLayoutInflater().inflate(R.layout.dialog_reset_pass, null);
                welcomep.setContentView(view);
                welcomep.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Button reset_password_btn = (Button) view.findViewById(R.id.reset_password_btn);
                final EditText email_reset = (EditText) view.findViewById(R.id.email_reset);
                reset_password_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The only check on the address is that it contains "@"; without it the
                        // tap does nothing and shows no message.
                        if(email_reset.getText().toString().contains("@")){
                            new AlertDialog.Builder(UbahPassword.this)
                                    .setMessage("Apa anda yakin email "+email_reset.getText().toString()+" telah benar?")
                                    .setPositiveButton("Yakin", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            HashMap<String, String> postData = new HashMap<>();
                                            postData.put("url", getString(R.string.endpoint) + "akun/reset_password.php");
                                            postData.put("email",email_reset.getText().toString());
                                            // Request code 2 routes the reply to the reset branch
                                            // of onTaskCompleted. The confirmation dialog closes
                                            // right away, while the reset dialog stays open until
                                            // the reply arrives.
                                            HttpRequesterNew task = new HttpRequesterNew(UbahPassword.this, postData, 2, UbahPassword.this);
                                            GueUtils.showSimpleProgressDialog(UbahPassword.this);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("Kembali", null)
                                    .show();
                        }
                    }
                });
                welcomep.show();
            }
        });
        ubah_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cekData();
            }
        });
    }

    private void cekData() {
        String lama = pass_lama.getText().toString();
        String baru = pass_baru.getText().toString();
        String baru_konfirm = konfirm_baru.getText().toString();
        // Errors are cleared first so a field fixed since the last attempt loses its old message.
        pass_lama.setError(null);
        pass_baru.setError(null);
        konfirm_baru.setError(null);
        Boolean cancel = false;
        View focusView = null;
        // All checks run, not just the first failing one. A later failure on the same field
        // overwrites its message, and focusView ends on the last failing field. Example: an empty
        // new password fails the empty check, then length 0 <= 5 replaces that message with the
        // too-short one.
        if(TextUtils.isEmpty(lama)) {
            pass_lama.setError("Isi dengan password lama anda");
            focusView = pass_lama;
            cancel = true;
        }
        if(TextUtils.isEmpty(baru)){
            pass_baru.setError("Isi dengan password baru anda");
            focusView = pass_baru;
            cancel = true;
        }
        // A length of 5 or less is rejected, so the minimum is 6 characters, as the message says.
        if(baru.length() <= 5){
            pass_baru.setError("Password terlalu pendek, minimal 6 karakter");
            focusView = pass_baru;
            cancel = true;
        }
        if(TextUtils.isEmpty(baru_konfirm)){
            konfirm_baru.setError("Isi dengan password baru anda");
            focusView = konfirm_baru;
            cancel = true;
        }
        // Runs even when both fields are empty; "" equals "", so the mismatch message appears only
        // for differing text.
        if(!baru.equals(baru_konfirm)){
            konfirm_baru.setError("Password baru anda tidak sama");
            focusView = konfirm_baru;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        }else{
            GueUtils.showSimpleProgressDialog(this, "Tunggu sebentar", "Memeriksa password...", true);
            HashMap<String, String> postData = new HashMap<>();
            postData.put("url", getString(R.string.endpoint) + "akun/ganti_password.php");
            // The stored session token goes with both passwords, and a "password_salah" status in
            // the reply is handled in onTaskCompleted.
            postData.put("token_verify", GueUtils.token(this));
            postData.put("password_lama",lama);
            postData.put("password_baru",baru);
            HttpRequesterNew task = new HttpRequesterNew(this, postData, 1, this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow finishes this screen instead of navigating to a parent.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTaskCompleted(String response, int request_code) {
        if(request_code == 1){
            try{
                JSONObject obj = new JSONObject(response);
                // Only "ok" shows the success dialog, whose OK button also closes this screen.
                // "password_salah" marks the old-password field, and any other status changes
                // nothing on screen; invalid JSON gives a retry toast.
                if(obj.optString("status").equals("ok")){
                    AlertDialog alertDialog = new AlertDialog.Builder(UbahPassword.this).create();
                    alertDialog.setTitle("Status Password");
                    alertDialog.setMessage("Password berhasil diubah!");
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    UbahPassword.this.finish();
                                }
                            });
                    alertDialog.show();
                }else if(obj.optString("status").equals("password_salah")){
                    pass_lama.setError("Password lama anda salah");
                    pass_lama.requestFocus();
                }
            }catch (JSONException e){
                Toasty.warning(UbahPassword.this,"Silahkan ulangi kembali",Toast.LENGTH_LONG).show();
            }
        }else if(request_code == 2){
            // A reply that arrives after the reset dialog has been closed is dropped.
            // GueUtils.cekStatusRespon decides success, and either way the dialog is dismissed,
            // followed by a confirmation dialog or an error toast.
            if (welcomep != null && welcomep.isShowing()) {
                if(GueUtils.cekStatusRespon(response)){
                    welcomep.dismiss();
                    new AlertDialog.Builder(UbahPassword.this)
                            .setTitle("Reset Password")
                            .setMessage("Email Reset Password telah dikirim, silahkan cek email anda.\n\nJika anda tidak menemukan di inbox, silahkan cek di folder spam.")
                            .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(R.drawable.ic_check_circle_48px)
                            .show();
                }else{
                    welcomep.dismiss();
                    Toasty.error(UbahPassword.this,"Silahkan coba kembali",Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onTimeOut() {

    }
}
