/*
 * Runs the sign-up screen. onCreate binds the form, renders the terms text with tappable links and
 * asks the server for the referral setting under request code 2. The register button gets its
 * click handler only when that reply arrives, and the same reply decides whether the referral
 * field is shown and required. attemptLogin validates the form and calls doLogin, which sends the
 * registration under code 1. onTaskCompleted then either marks the field at fault or stores the
 * returned user id, token and email and calls goToDashboard, which picks phone verification or the
 * dashboard.
 */
package co.belvivik.AUTH;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DaftarActivity extends AppCompatActivity implements AsyncTaskCompleteListener {
  // UI references.
  private EditText d_nama, d_email, d_password, d_hp, d_referral;
  private Button d_daftar, d_login;
  private ProgressBar progres_daftar;
  private LinearLayout linier_batas_google;
  ImageView tombol_daftar_google;
  /**
   * Stays false unless the referral setting is active and the advanced settings set wajib_referral
   * to true.
   */
  boolean wajib_referral = false;
  TextView txt_accept_privacy;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_daftar);

    d_nama = findViewById(R.id.d_nama);
    d_email =  findViewById(R.id.d_email);
    d_password =  findViewById(R.id.d_pass);
    d_hp = findViewById(R.id.d_hp);
    d_daftar = findViewById(R.id.d_daftar);
    d_login = findViewById(R.id.d_login);
    d_referral = findViewById(R.id.d_referral);
    progres_daftar =  findViewById(R.id.progres_daftar);
    txt_accept_privacy = findViewById(R.id.txt_accept_privacy);
    String texthtmlprivasikebijakan = "Dengan mengklik 'Daftar' anda telah membaca & setuju dengan <a href='peraturan://browser?tipe=kebijakan'><b>Terms Of Use</b></a> dan <a href='peraturan://browser?tipe=privacy'><b>Privacy Policy</b></a> "+getString(R.string.toko_name);
    // The fromHtml overload that takes flags exists only from API 24, so older devices use the
    // single-argument form.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      txt_accept_privacy.setText(Html.fromHtml(texthtmlprivasikebijakan, Html.FROM_HTML_MODE_COMPACT));
    } else {
      txt_accept_privacy.setText(Html.fromHtml(texthtmlprivasikebijakan));
    }
    txt_accept_privacy.setTextColor(Color.parseColor("#ebebeb"));
    txt_accept_privacy.setLinkTextColor(Color.parseColor("#ffffff"));
    // Needed for the anchor tags to respond to taps; the links use the peraturan scheme with a
    // tipe query of kebijakan or privacy.
    txt_accept_privacy.setMovementMethod(LinkMovementMethod.getInstance());
    d_login.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent intent = new Intent(DaftarActivity.this, LoginActivity.class);
        // Clearing the task removes this screen from the back stack, so Back from the login screen
        // does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
      }
    });


    if(GueUtils.getLoginGoogle(this)){
      configFirebase();
    }

    Map<String, String> mMap  = new HashMap<String, String>();
    mMap.put("url", getString(R.string.endpoint)+"akun/referral/get_referral_setting.php");
    // No click handler is attached to the register button here; it is set in the code-2 branch of
    // onTaskCompleted, so tapping does nothing until the settings reply comes back.
    new HttpRequesterNew(this, mMap, 2, this);

  }

  private void configFirebase() {
    try{
      if(GueUtils.checkFirebaseValid(this)){

        // Shown only for the pro or bisnis premium types with a valid Firebase setup; the views
        // are looked up only here, so these fields stay null otherwise.
        if(GueUtils.getTipePremium(this).equals("pro") ||
                GueUtils.getTipePremium(this).equals("bisnis")){
          linier_batas_google = (LinearLayout) findViewById(R.id.linier_batas_google);
          tombol_daftar_google = (ImageView) findViewById(R.id.tombol_daftar_google);
          linier_batas_google.setVisibility(View.VISIBLE);
          tombol_daftar_google.setVisibility(View.VISIBLE);
          tombol_daftar_google.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              Intent intent = new Intent(DaftarActivity.this, LoginActivity.class);
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
              // The firebase extra is the only difference from the plain login link in onCreate.
              intent.putExtra("firebase", true);
              startActivity(intent);
            }
          });

        }

      }
    }catch (Exception e){
      GueUtils.logTryError(null, e);
    }

  }

  /**
   * Validates the registration form and, if it is valid, sends the
   * registration request. If there are form errors (invalid email, missing
   * fields, etc.), the errors are presented and no request is made.
   */
  private void attemptLogin() {

    // Reset errors.
    d_nama.setError(null);
    d_email.setError(null);
    d_password.setError(null);
    d_hp.setError(null);

    // Store values at the time of the registration attempt.
    String email = d_email.getText().toString();
    String password = d_password.getText().toString();
    String nama = d_nama.getText().toString();
    String hp = d_hp.getText().toString();

    // Checks run in the order referral, password, name, phone, email, and each failure overwrites
    // focusView; with several errors, a wrong email therefore takes the focus.
    boolean cancel = false;
    View focusView = null;
    // Referral code is required when the setting demands it.
    if(wajib_referral == true){
      // Only a blank field or exactly one space counts as missing; two spaces pass.
      if(TextUtils.isEmpty(d_referral.getText().toString()) || d_referral.getText().toString().equals(" ")){
        d_referral.setError("Kode referral wajib diinputkan");
        focusView = d_referral;
        cancel = true;
      }

    }

    // Check for a valid password.
    if (!isPasswordValid(password)) {
      d_password.setError(getString(R.string.error_invalid_password));
      focusView = d_password;
      cancel = true;
    }


    if (TextUtils.isEmpty(nama)) {
      d_nama.setError("Isi dengan nama lengkap anda");
      focusView = d_nama;
      cancel = true;
    }

    if (TextUtils.isEmpty(hp)) {
      d_hp.setError("Isi dengan nomor telepon atau whatsapp anda");
      focusView = d_hp;
      cancel = true;
    }

    // Check for a valid email address.
    if (TextUtils.isEmpty(email)) {
      d_email.setError("Silahkan isi alamat email yang benar");
      focusView = d_email;
      cancel = true;
    } else if (!isEmailValid(email)) {
      d_email.setError(getString(R.string.error_invalid_email));
      focusView = d_email;
      cancel = true;
    }



    if (cancel) {
      // There was an error; don't send the request and focus the last
      // form field with an error.
      focusView.requestFocus();
    } else {
      // Show a progress spinner and send the registration request.
      AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f ) ;

      fadeIn.setInterpolator(new DecelerateInterpolator());
      fadeIn.setDuration(2000);

      progres_daftar.setAnimation(fadeIn);
      progres_daftar.setVisibility(View.VISIBLE);
      doLogin(email, password, nama, hp);

    }
  }

  /**
   * Only the presence of an at sign is checked, so "a@" passes.
   */
  private boolean isEmailValid(String email) {
    return email.contains("@");
  }

  /**
   * Requires at least six characters: "abcde" fails and "abcdef" passes.
   */
  private boolean isPasswordValid(String password) {
    return password.length() > 5;
  }

  private void doLogin(String email, String password, String nama, String hp) {
    Map<String, String> mMap  = new HashMap<String, String>();
    mMap.put("url", getString(R.string.endpoint)+"auth/register.php");
    mMap.put("email", email);
    mMap.put("password", password);
    mMap.put("hp", hp);
    mMap.put("nama", nama);
    // The referral code and the device identifier are sent together, under the same non-blank rule
    // that validation uses.
    if(TextUtils.isEmpty(d_referral.getText().toString())== false && d_referral.getText().toString().equals(" ") != true) {
      mMap.put("kode_referral", d_referral.getText().toString());
      mMap.put("id_android", GueUtils.getUniqueIdentifier());
    }
    new HttpRequesterNew(this, mMap, 1, this);

    // Disabled so a second tap cannot send a duplicate registration; each known error status and a
    // parse failure enable it again.
    d_daftar.setEnabled(false);
  }

  @Override
  public void onTaskCompleted(String response, int request) {
    if(request == 1){
      try{
        JSONObject mObj  = new JSONObject(response);

        // Each known failure status marks the relevant field, hides the spinner and re-enables the
        // button so the user can retry.
        if(mObj.optString("status").equals("duplikat")) {
          d_email.setError("Alamat email ini telah terdaftar");
          d_email.requestFocus();
          progres_daftar.setVisibility(View.GONE);
          d_daftar.setEnabled(true);
        }else if(mObj.optString("status").equals("invalid_ref")) {
          d_referral.setError("Kode referral salah atau tidak tersedia");
          d_referral.requestFocus();
          progres_daftar.setVisibility(View.GONE);
          d_daftar.setEnabled(true);
        }else if(mObj.optString("status").equals("gagal")) {
          d_email.setError("Pastikan anda telah mengisi email dengan benar");
          d_email.requestFocus();
          progres_daftar.setVisibility(View.GONE);
          d_daftar.setEnabled(true);
        } else {
          // Success needs both id_user and token. If either is empty and the status is not one of
          // the known ones, no branch runs, and the spinner and the disabled button remain.
          if(!mObj.optString("id_user").equals("")&&!mObj.optString("token").equals("")){
            // Mode 0 is MODE_PRIVATE; apply writes in the background, and the values are put
            // before any screen change.
            SharedPreferences sharedPreferences = getSharedPreferences("settings", 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("<Xy3ggAI7g8uiHrK", mObj.optString("id_user"));
            editor.putString("95FL>jRSp4u", mObj.optString("token"));
            editor.putString("h8xofn32foci48", mObj.optString("email"));
            editor.apply();

            // When status_ref reports that this referral was already used, a dialog that cannot be
            // cancelled explains it, and only its button goes on to goToDashboard.
            if(mObj.optString("status_ref").equals("duplikat")){
              progres_daftar.setVisibility(View.GONE);
              new AlertDialog.Builder(this).setMessage("Maaf, kamu telah melakukan pendaftaran dan mendapatkan komisi dari kode referral ini sebelumnya.").setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  goToDashboard();
                }
              }).setCancelable(false).show();
            }else {
              goToDashboard();
            }


          }}

      } catch (JSONException e) {
        // Reached when the reply is not valid JSON; the form is reset for another attempt.
        progres_daftar.setVisibility(View.GONE);
        es.dmoral.toasty.Toasty.warning(DaftarActivity.this,"Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
        d_daftar.setEnabled(true);
        GueUtils.logTryError(null, e);
      }

    }else if(request == 2){
      try{
        // The button is enabled and wired before parsing, so even a settings reply that cannot be
        // parsed leaves the form usable.
        d_daftar.setEnabled(true);
        d_daftar.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            attemptLogin();
          }
        });
        JSONObject objectresponse = new JSONObject(response);
        // Only an aktif status shows the referral field; otherwise the field stays hidden and
        // wajib_referral stays false.
        if(objectresponse.optString("status").equals("aktif")){
            LinearLayout linear_referral = (LinearLayout) findViewById(R.id.linier_referral);
            linear_referral.setVisibility(View.VISIBLE);
          JSONObject mSetting = GueUtils.getPengaturanLanjutanSetting(this);
            if(mSetting != null){
              // has is checked first and optBoolean defaults to false, so a missing key keeps the
              // referral code optional.
              wajib_referral = mSetting.has("wajib_referral") && mSetting.optBoolean("wajib_referral", false);
            }
        }
      }catch(Exception e) {
        GueUtils.logTryError(null, e);
      }

    }
  }

  private void goToDashboard() {
    // Phone verification is opened only when both the verification setting and the Firebase check
    // pass; otherwise the dashboard opens with the new extra and a cleared task. Both paths finish
    // this screen.
    if(GueUtils.getVerifHp(this) && GueUtils.checkFirebaseValid(this)){
      Intent intent = new Intent(this, VerifyNomorActivity.class);

      startActivity(intent);
      finish();
    }else{
      Intent i = new Intent(DaftarActivity.this, Dashboard_New.class);
      i.putExtra("new", "new");
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(i);
      finish();
    }
  }

  @Override
  public void onTimeOut() {

  }
}
