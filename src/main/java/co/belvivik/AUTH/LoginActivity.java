/*
 * Signs a user in by email and password, or optionally by Google through Firebase, and sends
 * password-reset emails. Each server call carries a request code that onTaskCompleted dispatches
 * on: 2 for email login, 3 for the Firebase token exchange and 6 for reset. A successful login
 * stores the session in the "settings" preferences. lanjutLogin then picks phone verification, a
 * PIN unlock or the dashboard. Google sign-in starts only when the activity is launched with the
 * firebase extra and configureSignIn has built the Firebase and Google clients.
 */
package co.belvivik.AUTH;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.belvivik.AKUN.LaporkanAplikasi;
import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.DialogPIN;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.OnPinChecked;
import co.belvivik.R;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import es.dmoral.toasty.Toasty;

import id.CircleIndicator.PinType;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements AsyncTaskCompleteListener, GoogleApiClient.OnConnectionFailedListener {
    EditText login_email, login_password;
    Button tombol_login, tombol_daftar;
    ProgressBar progress_login;
    Dialog dialog_reset;
    private FirebaseAuth firebaseAuth;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set only at the end of configureSignIn once both clients exist; onCreate checks it before
     * launching the Google sign-in screen.
     */
    boolean allowGoogle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        login_email = findViewById(R.id.login_email);
        login_password = findViewById(R.id.login_password);
        tombol_login = findViewById(R.id.tombol_login);
        tombol_daftar = findViewById(R.id.tombol_daftar);
        progress_login = findViewById(R.id.progress_login);
        TextView lupa_password = findViewById(R.id.textView);
        TextView lapor_aplikasi = findViewById(R.id.lapor_aplikasilogin);

        tombol_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
        tombol_daftar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, DaftarActivity.class));
            }
        });
        lupa_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetPassword();
            }
        });
        lapor_aplikasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, LaporkanAplikasi.class));
            }
        });

        // configureSignIn must run before the check below, because it is what sets allowGoogle and
        // mGoogleApiClient.
        if (getIntent() != null && getIntent().getBooleanExtra("firebase", false)) {
            configureSignIn();
            if (allowGoogle) {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                // Request code 1 is matched in onActivityResult, which carries the flow on to
                // Firebase.
                startActivityForResult(signInIntent, 1);
            } else {
                Toasty.error(this, "Login dengan google gagal di mulai", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void attemptLogin() {
        // Old errors are cleared first so only the current failure is shown.
        login_email.setError(null);
        login_password.setError(null);
        String email = login_email.getText().toString().replaceAll("\\s+", "");
        // The password is sent untrimmed; anything shorter than 5 characters is rejected before
        // any request.
        String password = login_password.getText().toString();
        if (!email.contains("@")) {
            login_email.setError(getString(R.string.error_invalid_email));
            login_email.requestFocus();
        } else if (password.length() < 5) {
            login_password.setError(getString(R.string.error_invalid_password));
            login_password.requestFocus();
        } else {
            // The button stays disabled until onTaskCompleted or onTimeOut re-enables it, which
            // blocks duplicate submissions while the request runs.
            progress_login.setVisibility(View.VISIBLE);
            tombol_login.setEnabled(false);
            HashMap<String, String> postData = new HashMap<>();
            postData.put("url", getString(R.string.endpoint) + "auth/login.php");
            postData.put("email", email);
            postData.put("password", password);
            new HttpRequesterNew(this, postData, 2, this);
        }
    }

    private void showResetPassword() {
        // A new dialog is built on each tap; dialog_reset keeps the latest one so the code 6
        // response can check and close it.
        dialog_reset = new Dialog(this);
        dialog_reset.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View viewReset = getLayoutInflater().inflate(R.layout.dialog_reset_pass, null);
        dialog_reset.setContentView(viewReset);
        dialog_reset.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button reset_password_btn = viewReset.findViewById(R.id.reset_password_btn);
        final EditText email_reset = viewReset.findViewById(R.id.email_reset);
        // Prefills with whatever is currently typed in the login email field.
        email_reset.setText(login_email.getText().toString());
        reset_password_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an @ is checked before the user is asked to confirm the address.
                if (email_reset.getText().toString().contains("@")) {
                    new AlertDialog.Builder(LoginActivity.this)
                            .setMessage("Apa anda yakin email " + email_reset.getText().toString() + " telah benar?")
                            .setPositiveButton("Yakin", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    HashMap<String, String> postData = new HashMap<>();
                                    postData.put("url", getString(R.string.endpoint) + "akun/reset_password.php");
                                    postData.put("email", email_reset.getText().toString());
                                    new HttpRequesterNew(LoginActivity.this, postData, 6, LoginActivity.this);
                                    // This progress dialog is removed by onTaskCompleted or
                                    // onTimeOut, which both call removeSimpleProgressDialog.
                                    GueUtils.showSimpleProgressDialog(LoginActivity.this);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("Kembali", null)
                            .show();
                } else {
                    email_reset.setError(getString(R.string.error_invalid_email));
                }
            }
        });
        dialog_reset.show();
    }

    /**
     * Every response first restores the progress bar, the login button and any progress dialog,
     * whatever its code, and only then branches on the code.
     */
    @Override
    public void onTaskCompleted(String response, int ln) {
        progress_login.setVisibility(View.GONE);
        tombol_login.setEnabled(true);
        GueUtils.removeSimpleProgressDialog();
        if (ln == 2) {
            try {
                JSONObject response_api = new JSONObject(response);
                // invalid_user means wrong credentials. ok needs both token and id_user before the
                // session is saved, and any other reply or a parse error asks the user to retry.
                if (response_api.optString("status").equals("invalid_user")) {
                    new AlertDialog.Builder(this)
                            .setTitle("Login gagal")
                            .setIcon(R.drawable.login_error)
                            .setMessage("Email atau Password anda salah/tidak ditemukan.\nSilahkan coba kembali.")
                            .show();
                } else if (response_api.optString("status").equals("ok") && response_api.has("token") && response_api.has("id_user")) {
                    simpanSesi(response_api);
                    lanjutLogin(response_api);
                } else {
                    Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
                GueUtils.logTryError(this, e);
            }
        } else if (ln == 3) {
            try {
                JSONObject response_api = new JSONObject(response);
                if (response_api.optString("status").equals("ok")) {
                    // Unlike email login, this path also requires a non-empty email; an ok reply
                    // missing any of the three fields does nothing visible.
                    if (!TextUtils.isEmpty(response_api.optString("token")) && !TextUtils.isEmpty(response_api.optString("id_user")) && !TextUtils.isEmpty(response_api.optString("email"))) {
                        simpanSesi(response_api);
                        lanjutLogin(response_api);
                    }
                } else if (response_api.optString("status").equals("manual")) {
                    new AlertDialog.Builder(this).setMessage("Silahkan login menggunakan email dan password").show();
                    Toasty.info(this, "Anda telah terdaftar di aplikasi " + getString(R.string.toko_name) + ", Silahkan login menggunakan email dan password.", Toast.LENGTH_LONG).show();
                    if (firebaseAuth != null) {
                        firebaseAuth.signOut();
                    }
                } else if (response_api.optString("status").equals("client_id")) {
                    Toasty.info(this, "Saat ini login dengan google tidak bisa digunakan, silahkan lakukan pendaftaran", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(LoginActivity.this, DaftarActivity.class));
                    if (firebaseAuth != null) {
                        firebaseAuth.signOut();
                    }
                }
            } catch (Exception e) {
                GueUtils.logTryError(this, e);
            }
        } else if (ln == 6) {
            // The result is only shown while the reset dialog is still open; if the user already
            // closed it, the response is dropped silently.
            if (dialog_reset != null && dialog_reset.isShowing()) {
                dialog_reset.dismiss();
                if (GueUtils.cekStatusRespon(response)) {
                    new AlertDialog.Builder(this)
                            .setTitle("Reset Password")
                            .setMessage("Email Reset Password telah dikirim, silahkan cek email anda.\n\nJika anda tidak menemukan di inbox, silahkan cek di folder spam.")
                            .setPositiveButton("Tutup", null)
                            .setIcon(R.drawable.ic_check_circle_48px)
                            .show();
                } else {
                    Toasty.error(this, "Gagal mengirim email, pastikan email anda sudah benar. Silahkan coba kembali", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onTimeOut() {
        progress_login.setVisibility(View.GONE);
        tombol_login.setEnabled(true);
        GueUtils.removeSimpleProgressDialog();
    }

    /**
     * Saves user id, token and email under fixed keys in "settings"; a field missing from the
     * response is stored as an empty string by optString. apply updates the in-memory preferences
     * at once and writes to disk in the background.
     */
    private void simpanSesi(JSONObject response_api) {
        SharedPreferences.Editor spe = getSharedPreferences("settings", 0).edit();
        spe.putString("<Xy3ggAI7g8uiHrK", response_api.optString("id_user"));
        spe.putString("95FL>jRSp4u", response_api.optString("token"));
        spe.putString("h8xofn32foci48", response_api.optString("email"));
        spe.apply();
    }

    // verifikasi nomor hp atau PIN bila diminta server, lalu ke dashboard
    private void lanjutLogin(JSONObject response_api) {
        // no_valid="1" sends the user to phone verification first, and that screen continues to
        // the dashboard after saving the number.
        if (response_api.optString("no_valid").equals("1")) {
            startActivity(new Intent(LoginActivity.this, VerifyNomorActivity.class));
            finish();
        } else if (response_api.optBoolean("pin_status")) {
            // The flag is cleared before the PIN dialog opens. Only a valid PIN leads on to
            // loginSuccess; an invalid one leaves the user on this screen.
            getSharedPreferences("settings", 0).edit().putBoolean("isPinLoginHasPassed", false).apply();
            DialogPIN df = new DialogPIN();
            df.setPinType(PinType.UNLOCK);
            df.show(getSupportFragmentManager(), "pin");
            df.setOnPinChecked(new OnPinChecked() {
                @Override
                public void isPinValid(boolean isPinValid) {
                    if (isPinValid) {
                        loginSuccess();
                    }
                }
            });
        } else {
            loginSuccess();
        }
    }

    private void loginSuccess() {
        Intent dashboard = new Intent(this, Dashboard_New.class);
        dashboard.putExtra("new", "new");
        // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back on the dashboard does
        // not return to login.
        dashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(dashboard);
        finish();
    }

    /**
     * Builds the Firebase and Google clients only when Firebase is valid and the premium type is
     * bisnis or pro. The firebaseAuth null check makes a repeat call do nothing. Any exception is
     * logged and leaves allowGoogle false.
     */
    public void configureSignIn() {
        try {
            if (GueUtils.checkFirebaseValid(this)) {
                if (GueUtils.getTipePremium(this).equals("bisnis") || GueUtils.getTipePremium(this).equals("pro")) {
                    FirebaseApp firebase_apps = FirebaseApp.initializeApp(this);
                    if (firebase_apps != null && firebaseAuth == null) {
                        firebaseAuth = FirebaseAuth.getInstance(firebase_apps);
                        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestIdToken(getString(R.string.default_web_client_id))
                                .requestEmail()
                                .build();
                        // enableAutoManage ties the Google client to this activity's lifecycle and
                        // routes connection failures to onConnectionFailed.
                        mGoogleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
                        allowGoogle = true;
                    }
                }
            }
        } catch (Exception e) {
            GueUtils.logTryError(this, e);
        }
    }

    /**
     * Turns the Google ID token into a Firebase credential. When Firebase accepts it, the same
     * token is posted to the server under code 3, and that response finishes the login.
     */
    private void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
        if (firebaseAuth != null) {
            AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
            firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        HashMap<String, String> postData = new HashMap<>();
                        postData.put("url", getString(R.string.endpoint) + "auth/firebase.php");
                        postData.put("auth", acct.getIdToken());
                        new HttpRequesterNew(LoginActivity.this, postData, 3, LoginActivity.this);
                    } else {
                        GueUtils.removeSimpleProgressDialog();
                        // Shows the task's exception message, or "Empty" when the failed task
                        // carries none.
                        Toasty.error(LoginActivity.this, "Login gagal dilakukan, silahkan coba lagi. " + (task.getException() != null ? task.getException().getMessage() : "Empty"), Toast.LENGTH_LONG, true).show();
                    }
                }
            });
        } else {
            // Reached when configureSignIn built no Firebase instance, so the dialog opened in
            // onActivityResult is closed here.
            GueUtils.removeSimpleProgressDialog();
            Toasty.error(this, "Maaf, login gagal dilakukan, silahkan coba lagi", Toast.LENGTH_LONG, true).show();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Handles the Google sign-in screen result for request code 1. The progress dialog opened here
     * is closed by a failure branch, by firebaseAuthWithGoogle, or by onTaskCompleted after the
     * server call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                GueUtils.showSimpleProgressDialog(LoginActivity.this, "Silahkan Tunggu", "Sedang melakukan login...", false);
                try {
                    // getResult throws ApiException when the returned sign-in task failed, which
                    // the catch below reports with its message.
                    GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                    firebaseAuthWithGoogle(account);
                } catch (ApiException e) {
                    GueUtils.removeSimpleProgressDialog();
                    Toasty.error(this, "Terjadi error saat mencoba login, " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                Toasty.error(this, "Terjadi error saat mencoba login", Toast.LENGTH_LONG).show();
            }
        }
    }
}
