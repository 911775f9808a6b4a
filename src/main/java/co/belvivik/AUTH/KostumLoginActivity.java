/*
 * Shows a server-supplied login and registration page in a WebView and turns taps on that page's
 * links into native actions: email and password login, registration, Google sign-in through
 * Firebase, and password reset. The page HTML arrives Base64-encoded inside a JSON response. That
 * JSON is cached through BrandUtls and replayed when switching between the login and register
 * pages. Each network request goes through HttpRequesterNew with an integer code, and
 * onTaskCompleted branches on that code: 1 is the login page, 2 manual login, 3 Google login, 4
 * the register page, 5 registration and 6 password reset. Successful logins store the user id,
 * token and email in the "settings" preferences, may ask for a PIN, and then open the dashboard in
 * a cleared task.
 */
package co.belvivik.AUTH;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.BrandUtls;
import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.DialogPIN;
import co.belvivik.GetDomainName;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.OnPinChecked;
import co.belvivik.PeraturanActivity;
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
import id.costum.NonBlockingRequester;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KostumLoginActivity extends AppCompatActivity implements AsyncTaskCompleteListener, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Renders the downloaded page. JavaScript is disabled in onCreate, so the page can only reach
     * the app through link navigation, which myWebClient intercepts.
     */
    WebView web_html_login;
    GetDomainName getDomainName;
    SwipeRefreshLayout swipe_container_login;
    /**
     * Password reset dialog. It is kept as a field so the code-6 response can check whether it is
     * still showing before dismissing it.
     */
    Dialog welcomep;
    /**
     * Set by getData and consumed by the next code-1 response, so only freshly fetched pages are
     * written to the cache. Replays of the cached page leave it false and are not saved again.
     */
    boolean usingNewData = false;
    private FirebaseAuth firebaseAuth;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Becomes true only after configureSignIn has built the GoogleApiClient. It guards the
     * login_dengan_google link so the sign-in intent is never requested from a null client.
     */
    boolean allowGoogle = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kostum_login);
        web_html_login = findViewById(R.id.web_html_login);
        web_html_login.getSettings().setJavaScriptEnabled(false);
        swipe_container_login = findViewById(R.id.swipe_container_login);
        swipe_container_login.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        // Runs before any page is shown, so allowGoogle is settled before the user can tap a
        // Google link.
        configureSignIn();
        getDomainName = new GetDomainName(KostumLoginActivity.this);
        getDomainName.initializeIfCostum();
        setWebviewClient();
        // The spinner stays on until a code-1 response arrives, which turns it off whether the
        // page came from the cache or the network.
        swipe_container_login.setRefreshing(true);
        HashMap<String, String> postData = new HashMap<>();
        postData.put("url", "https://dns-mirror.example/backup_dns.html");
        // Issues a CEK_DNS request through NonBlockingRequester, independent of the page request
        // below.
        new NonBlockingRequester(this, postData, NonBlockingRequester.CEK_DNS);
        // A cached page is replayed synchronously as if it were a code-1 response. usingNewData is
        // still false here, so nothing is re-saved. Only when no cache exists is the page fetched;
        // a pull-to-refresh always fetches.
        if (BrandUtls.getLoginHtml(this) != null) {
            onTaskCompleted(BrandUtls.getLoginHtml(this), 1);
        } else {
            getData();
        }
    }

    private void setWebviewClient() {
        web_html_login.setWebViewClient(new myWebClient());
    }

    /**
     * Both overrides pass the URL to handleUri. The String version serves older Android releases
     * and the WebResourceRequest version serves Lollipop and later.
     */
    private class myWebClient extends WebViewClient {
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUri(url);
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return handleUri(uri.toString());
        }

        private boolean handleUri(String url) {
            Uri uri;
            if (getDomainName.isWebsiteValid(url)) {
                uri = Uri.parse(url);
                // The size check guarantees that get(1) exists before the switch reads it.
                if (uri.getPathSegments() != null && uri.getPathSegments().size() > 1 && uri.getPathSegments().get(0).equals("akun")) {
                    switch (uri.getPathSegments().get(1)) {
                        case "daftar":
                            changePageLogin("daftar");
                            break;
                        case "login":
                            changePageLogin("login");
                            break;
                        case "start_login":
                            // Each verify method shows its own error dialog and returns false. The
                            // && chain stops at the first failure, so only one message appears per
                            // tap.
                            if (verifyEmail(uri.getQueryParameter("email")) && verifyPassword(uri.getQueryParameter("password"))) {
                                // Whitespace is stripped from the email only; the password is sent
                                // exactly as it was in the query.
                                doLogin(uri.getQueryParameter("email").replaceAll("\\s+", ""), uri.getQueryParameter("password"));
                            }
                            break;
                        case "start_daftar":
                            // The checks run in the order email, password, name, phone, referral,
                            // and the first one that fails decides which message the user sees.
                            if (verifyEmail(uri.getQueryParameter("email")) && verifyPassword(uri.getQueryParameter("password")) && verifyForm(uri.getQueryParameter("nama_lengkap")) && verifyForm(uri.getQueryParameter("nomor_hp")) && verifyFormReferral(uri.getQueryParameter("referral"))) {
                                doRegister(uri.getQueryParameter("email").replaceAll("\\s+", ""), uri.getQueryParameter("password"), uri.getQueryParameter("nama_lengkap"), uri.getQueryParameter("nomor_hp"), uri.getQueryParameter("referral"));
                            }
                            break;
                        case "login_dengan_google":
                            if (allowGoogle) {
                                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                                // Request code 1 is the value onActivityResult checks to pick up
                                // the Google account.
                                startActivityForResult(signInIntent, 1);
                            } else {
                                Toasty.error(KostumLoginActivity.this, "Login dengan google gagal di mulai", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case "lupa_password":
                            // A new dialog is built on every tap and overwrites the field, so the
                            // code-6 handler only sees the most recent one.
                            welcomep = new Dialog(KostumLoginActivity.this);
                            welcomep.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                            View viewReset = getLayoutInflater().inflate(R.layout.dialog_reset_pass, null);
                            welcomep.setContentView(viewReset);
                            welcomep.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            Button reset_password_btn = viewReset.findViewById(R.id.reset_password_btn);
                            final EditText email_reset = viewReset.findViewById(R.id.email_reset);
                            reset_password_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The text only has to contain "@". Without it the button does
                                    // nothing. With it, a confirmation dialog appears, and only
                                    // "Yakin" sends the code-6 request and shows a progress
                                    // dialog.
                                    if (email_reset.getText().toString().contains("@")) {
                                        new AlertDialog.Builder(KostumLoginActivity.this)
                                                .setMessage("Apa anda yakin email " + email_reset.getText().toString() + " telah benar?")
                                                .setPositiveButton("Yakin", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        HashMap<String, String> postData = new HashMap<>();
                                                        postData.put("url", getString(R.string.endpoint) + "akun/reset_password.php");
                                                        postData.put("email", email_reset.getText().toString());
                                                        new HttpRequesterNew(KostumLoginActivity.this, postData, 6, KostumLoginActivity.this);
                                                        GueUtils.showSimpleProgressDialog(KostumLoginActivity.this);
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setNegativeButton("Kembali", null)
                                                .show();
                                    }
                                }
                            });
                            welcomep.show();
                            break;
                        default:
                            // Any other /akun/ action is refused with a warning, and the WebView
                            // stays on its current page.
                            Toasty.warning(KostumLoginActivity.this, "Tidak diizinkan membuka halaman lain", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            } else {
                if (url.startsWith("peraturan://browser")) {
                    try {
                        uri = Uri.parse(url);
                        Intent peraturan = new Intent(KostumLoginActivity.this, PeraturanActivity.class);
                        if (uri.getQueryParameter("tipe") != null && uri.getQueryParameter("tipe").equals("kebijakan")) {
                            peraturan.putExtra("tipe", "kebijakan");
                        } else {
                            peraturan.putExtra("tipe", "privacy");
                        }
                        startActivity(peraturan);
                    } catch (Exception ignored) {

                    }
                } else {
                    Toasty.error(KostumLoginActivity.this, "Nama domain salah", Toast.LENGTH_LONG).show();
                }
            }
            // Always returns true, so the WebView never loads a tapped URL itself. Every page
            // change goes through loadDataWithBaseURL.
            return true;
        }
    }

    private void getData() {
        // Marks the next code-1 response as fresh so it replaces the cached page JSON.
        usingNewData = true;
        HashMap<String, String> postData = new HashMap<>();
        postData.put("url", getString(R.string.endpoint) + "auth/get_kostum_login.php");
        new HttpRequesterNew(this, postData, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int ln) {
        if (ln == 1) {
            swipe_container_login.setRefreshing(false);
            try {
                // The flag is copied and reset before parsing, so even a response that fails to
                // parse leaves it false for later replays.
                boolean simpanData = usingNewData;
                usingNewData = false;
                JSONObject responAPI = new JSONObject(response);
                if (responAPI.optString("status").equals("ok")) {
                    if (simpanData) {
                        // The whole JSON response is stored, not just the decoded HTML, so
                        // changePageLogin can feed it back through this same method.
                        BrandUtls.setLoginHtml(this, response);
                    }
                    byte[] decode;
                    // A "register" extra on the launching intent selects the register page once.
                    // Removing the extra makes later reloads and refreshes show the login page.
                    if (getIntent() != null && getIntent().hasExtra("register")) {
                        decode = Base64.decode(responAPI.optString("register_page"), Base64.DEFAULT);
                        getIntent().removeExtra("register");
                    } else {
                        decode = Base64.decode(responAPI.optString("login_page"), Base64.DEFAULT);
                    }
                    String text = new String(decode, "UTF-8");
                    GetDomainName getDomainName = new GetDomainName(this);
                    // The website URL is used as the base so relative links on the page resolve
                    // against it. Clearing the history stops Back from returning to an earlier
                    // page load.
                    web_html_login.loadDataWithBaseURL(getDomainName.getUrlWebsite(), text, "text/html", "UTF-8", null);
                    web_html_login.clearHistory();
                } else if (responAPI.optString("status").equals("no_data")) {
                    // A no_data status means no custom page is configured, so the standard
                    // LoginActivity replaces this screen in a fresh task.
                    Intent a = new Intent(this, LoginActivity.class);
                    a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(a);
                }
            } catch (Exception e) {
                GueUtils.logTryError(this, e);
            }
        } else if (ln == 2) {
            try {
                JSONObject response_api = new JSONObject(response);
                // Code 2, manual login. invalid_user shows a dialog. An ok status also needs both
                // token and id_user; any other combination gets a generic retry toast.
                if (response_api.optString("status").equals("invalid_user")) {
                    new AlertDialog.Builder(this)
                            .setTitle("Login gagal")
                            .setIcon(R.drawable.login_error)
                            .setMessage("Email atau Password anda salah/tidak ditemukan.\nSilahkan coba kembali.")
                            .show();
                } else if (response_api.optString("status").equals("ok") && response_api.has("token") && response_api.has("id_user")) {
                    SharedPreferences sp = getSharedPreferences("settings", 0);
                    SharedPreferences.Editor spe = sp.edit();
                    spe.putString("<Xy3ggAI7g8uiHrK", response_api.optString("id_user"));
                    spe.putString("95FL>jRSp4u", response_api.optString("token"));
                    spe.putString("h8xofn32foci48", response_api.optString("email"));
                    spe.apply();
                    // When the account has a PIN, the credentials are already saved but
                    // isPinLoginHasPassed is set false. loginSuccess runs only after a valid PIN,
                    // and an invalid PIN leaves the user on this screen.
                    if (response_api.optBoolean("pin_status")) {
                        // A second apply is needed because this flag is added after the first
                        // apply already ran.
                        spe.putBoolean("isPinLoginHasPassed", false);
                        spe.apply();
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
                } else {
                    Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
                GueUtils.logTryError(this, e);
            }
        } else if (ln == 3) {
            // Code 3, the backend answer to the Firebase ID token. An ok status is acted on only
            // when token, id_user and email are all non-empty; otherwise nothing happens.
            try {
                JSONObject response_api = new JSONObject(response);
                if (response_api.optString("status").equals("ok")) {
                    if (!TextUtils.isEmpty(response_api.optString("token")) && !TextUtils.isEmpty(response_api.optString("id_user")) && !TextUtils.isEmpty(response_api.optString("email"))) {
                        SharedPreferences sp = getSharedPreferences("settings", 0);
                        SharedPreferences.Editor spe = sp.edit();
                        spe.putString("<Xy3ggAI7g8uiHrK", response_api.optString("id_user"));
                        spe.putString("95FL>jRSp4u", response_api.optString("token"));
                        spe.putString("h8xofn32foci48", response_api.optString("email"));
                        spe.apply();
                        // A no_valid value of "1" sends the user to phone number verification
                        // before anything else, and this screen is finished.
                        if (response_api.optString("no_valid").equals("1")) {
                            startActivity(new Intent(KostumLoginActivity.this, VerifyNomorActivity.class));
                            finish();
                        } else {
                            if (response_api.optBoolean("pin_status")) {
                                spe.putBoolean("isPinLoginHasPassed", false);
                                spe.apply();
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
                    }
                } else if (response_api.optString("status").equals("manual")) {
                    showMsg("Silahkan login menggunakan email dan password");
                    Toasty.info(this, "Anda telah terdaftar di aplikasi " + getString(R.string.toko_name) + ", Silahkan login menggunakan email dan password.", Toast.LENGTH_LONG).show();
                    if (firebaseAuth != null) {
                        firebaseAuth.signOut();
                    }
                } else if (response_api.optString("status").equals("client_id")) {
                    Toasty.info(this, "Saat ini login dengan google tidak bisa digunakan, silahkan lakukan pendaftaran", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(KostumLoginActivity.this, DaftarActivity.class));
                    if (firebaseAuth != null) {
                        firebaseAuth.signOut();
                    }
                }
            } catch (Exception e) {
                GueUtils.logTryError(this, e);
            }
        } else if (ln == 4) {
            // Code 4 decodes register_page from the same cached JSON. Unlike code 1, it neither
            // clears history nor touches the spinner or the cache.
            try {
                JSONObject responAPI = new JSONObject(response);
                if (responAPI.optString("status").equals("ok")) {
                    byte[] decode = Base64.decode(responAPI.optString("register_page"), Base64.DEFAULT);
                    String text = new String(decode, "UTF-8");
                    GetDomainName getDomainName = new GetDomainName(this);
                    web_html_login.loadDataWithBaseURL(getDomainName.getUrlWebsite(), text, "text/html", "UTF-8", null);
                }
            } catch (Exception e) {
                GueUtils.logTryError(this, e);
            }
        }else if (ln == 5) {
            // Code 5, registration. duplikat, invalid_ref and gagal each show their own dialog.
            // Any other status signs the user in only when id_user and token are both non-empty.
            try {
                JSONObject response_api = new JSONObject(response);
                if (response_api.optString("status").equals("duplikat")) {
                    showMsg("Alamat email ini telah terdaftar");
                } else if (response_api.optString("status").equals("invalid_ref")) {
                    showMsg("Kode referral salah atau tidak tersedia");
                } else if (response_api.optString("status").equals("gagal")) {
                    showMsg("Pastikan anda telah mengisi email dengan benar");
                } else {
                    if (!response_api.optString("id_user").equals("") && !response_api.optString("token").equals("")) {
                        SharedPreferences sp = getSharedPreferences("settings", 0);
                        SharedPreferences.Editor spe = sp.edit();
                        spe.putString("<Xy3ggAI7g8uiHrK", response_api.optString("id_user"));
                        spe.putString("95FL>jRSp4u", response_api.optString("token"));
                        spe.putString("h8xofn32foci48", response_api.optString("email"));
                        spe.apply();
                        // status_ref "duplikat" means the account was created but the referral was
                        // already used before. A non-cancelable notice is shown, and Tutup then
                        // continues to goToDashboard.
                        if (response_api.optString("status_ref").equals("duplikat")) {
                            new AlertDialog.Builder(this)
                                    .setMessage("Maaf, kamu telah melakukan pendaftaran dan mendapatkan komisi dari kode referral ini sebelumnya.")
                                    .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            goToDashboard();
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        } else {
                            goToDashboard();
                        }
                    }
                }
            } catch (JSONException e) {
                Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
                GueUtils.logTryError(this, e);
            }
        } else if (ln == 6) {
            // Code 6 is ignored if the reset dialog is already closed. Otherwise
            // GueUtils.cekStatusRespon decides between the success dialog and the failure toast,
            // and both close the reset dialog.
            if (welcomep != null && welcomep.isShowing()) {
                if (GueUtils.cekStatusRespon(response)) {
                    welcomep.dismiss();
                    new AlertDialog.Builder(this)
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
                } else {
                    welcomep.dismiss();
                    Toasty.error(this, "Gagal mengirim email, pastikan email anda sudah benar. Silahkan coba kembali", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onTimeOut() {

    }

    /**
     * Plain message dialog shared by the validators and the response handlers.
     */
    private void showMsg(String msg) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .show();
    }

    /**
     * Clearing the task means Back from the dashboard cannot return to this login screen. The
     * "new" extra is passed along to Dashboard_New.
     */
    private void loginSuccess() {
        Intent dashboard = new Intent(this, Dashboard_New.class);
        dashboard.putExtra("new", "new");
        dashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(dashboard);
        finish();
    }

    /**
     * An empty value, or exactly one space, counts as no referral. It is rejected only when the
     * advanced settings exist and have wajib_referral true; with no settings, any value passes.
     */
    private boolean verifyFormReferral(String input_form) {
        JSONObject pengaturanLanjutan = GueUtils.getPengaturanLanjutanSetting(this);
        if (pengaturanLanjutan != null) {
            if (TextUtils.isEmpty(input_form) || input_form.equals(" ")) {
                if (pengaturanLanjutan.optBoolean("wajib_referral", false)) {
                    showMsg("Kode referral wajib diinputkan");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Requires at least 5 characters and treats null as empty, so "abcd" fails and "abcde" passes.
     */
    private boolean verifyForm(String input_form) {
        if (input_form != null && input_form.length() > 4) {
            return true;
        } else {
            showMsg("Harap lengkapi kolom yang kosong, minimal 5 karakter");
            return false;
        }
    }

    private boolean verifyEmail(String input_email) {
        if (input_email != null && input_email.contains("@") && input_email.length() > 8) {
            return true;
        } else {
            showMsg("Alamat Email tidak valid, silahkan input alamat email dengan benar");
            return false;
        }
    }

    /**
     * Requires at least 5 characters, matching the message's "more than 4". A null password fails.
     */
    private boolean verifyPassword(String input_password) {
        if (input_password != null && input_password.length() > 4) {
            return true;
        } else {
            showMsg("Password terlalu pendek, silahkan input password lebih dari 4 karakter");
            return false;
        }
    }

    /**
     * Replays the cached page JSON through code 1 (login) or code 4 (register) without a network
     * call. usingNewData stays false, so the cache is not rewritten; any other argument does
     * nothing.
     */
    private void changePageLogin(String where) {
        if (where.equals("login")) {
            onTaskCompleted(BrandUtls.getLoginHtml(this), 1);
        } else if (where.equals("daftar")) {
            onTaskCompleted(BrandUtls.getLoginHtml(this), 4);
        }
    }

    /**
     * Google sign-in is set up only when GueUtils.checkFirebaseValid passes and the premium type
     * is "bisnis" or "pro". The firebaseAuth null check keeps it to one setup. enableAutoManage
     * ties the client to this activity's lifecycle. Any exception is logged and leaves allowGoogle
     * false.
     */
    public void configureSignIn() {
        try {
            if (GueUtils.checkFirebaseValid(this)) {
                if (GueUtils.getTipePremium(this).equals("bisnis") || GueUtils.getTipePremium(this).equals("pro")) {
                    FirebaseApp firebase_apps = FirebaseApp.initializeApp(this);
                    if (firebase_apps != null) {
                        if (firebaseAuth == null) {
                            FirebaseApp firebase = firebase_apps;
                            firebaseAuth = FirebaseAuth.getInstance(firebase);
                            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                    .requestIdToken(getString(R.string.default_web_client_id))
                                    .requestEmail()
                                    .build();
                            mGoogleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
                            allowGoogle = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            GueUtils.logTryError(this, e);
        }
    }

    /**
     * Exchanges the Google ID token for a Firebase credential. If Firebase accepts it, the same ID
     * token is posted to the backend as a code-3 request, and that response decides the login. A
     * Firebase failure shows its exception message, or "Empty" when none is given.
     */
    private void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
        if (firebaseAuth != null) {
            AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
            firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        GueUtils.showSimpleProgressDialog(KostumLoginActivity.this, "Silahkan Tunggu", "Sedang melakukan login...", false);
                        HashMap<String, String> postData = new HashMap<>();
                        postData.put("url", getString(R.string.endpoint) + "auth/firebase.php");
                        postData.put("auth", acct.getIdToken());
                        new HttpRequesterNew(KostumLoginActivity.this, postData, 3, KostumLoginActivity.this);
                    } else {
                        if (task.getException() != null) {
                            Toasty.error(KostumLoginActivity.this, "Login gagal dilakukan, silahkan coba lagi. " + task.getException().getMessage(), Toast.LENGTH_LONG, true).show();
                        } else {
                            Toasty.error(KostumLoginActivity.this, "Login gagal dilakukan, silahkan coba lagi. Empty", Toast.LENGTH_LONG, true).show();
                        }
                    }
                }
            });
        } else {
            Toasty.error(this, "Maaf, login gagal dilakukan, silahkan coba lagi", Toast.LENGTH_LONG, true).show();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                try {
                    GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                    firebaseAuthWithGoogle(account);

                } catch (ApiException e) {
                    Toasty.error(this, "Terjadi error saat mencoba login, " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                Toasty.error(this, "Terjadi error saat mencoba login", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Used after registration. When phone verification is required and Firebase is valid,
     * VerifyNomorActivity opens with tipeDaftar 2 and tipe 1 and this screen finishes; otherwise
     * the dashboard opens directly.
     */
    private void goToDashboard() {
        if (GueUtils.getVerifHp(this) && GueUtils.checkFirebaseValid(this)) {
            Intent intent = new Intent(KostumLoginActivity.this, VerifyNomorActivity.class);
            intent.putExtra("tipeDaftar", 2);
            intent.putExtra("tipe", 1);
            startActivity(intent);
            finish();
        } else {
            loginSuccess();
        }
    }

    //LOGIN MANUAL

    private void doLogin(String username, String password) {
        // Shows a non-cancelable progress dialog and posts the credentials as a code-2 request.
        // The result arrives in onTaskCompleted.
        GueUtils.showSimpleProgressDialog(this, "Silahkan Tunggu", "Sedang melakukan login...", false);
        HashMap<String, String> postData = new HashMap<>();
        postData.put("url", getString(R.string.endpoint) + "auth/login.php");
        postData.put("email", username);
        postData.put("password", password);
        new HttpRequesterNew(this, postData, 2, this);
    }


    /**
     * Posts a code-5 registration request after showing a progress dialog. The referral code is
     * sent only when it is not empty and not a single space, with all whitespace removed and the
     * device identifier attached.
     */
    private void doRegister(String email, String password, String nama_lengkap, String nomor_hp, String input_referral) {
        GueUtils.showSimpleProgressDialog(this, "Silahkan Tunggu", "Sedang melakukan pendaftaran...", false);
        HashMap<String, String> postData = new HashMap<>();
        postData.put("url", getString(R.string.endpoint) + "auth/register.php");
        postData.put("email", email);
        postData.put("password", password);
        postData.put("hp",nomor_hp);
        postData.put("nama", nama_lengkap);
        if (input_referral != null) {
            //kalau kode referral tidak kosong
            if (!TextUtils.isEmpty(input_referral) && !input_referral.equals(" ")) {
                postData.put("kode_referral", input_referral.replaceAll("\\s+",""));
                postData.put("id_android", GueUtils.getUniqueIdentifier());
            }
        }
        new HttpRequesterNew(this, postData, 5, this);
    }

    @Override
    public void onBackPressed() {
        if (web_html_login.canGoBack()) {
            web_html_login.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
