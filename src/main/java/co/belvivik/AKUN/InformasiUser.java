/*
 * Shows and edits the signed-in user's profile (name, phone, email, birth date, gender and photo),
 * and starts account deletion. Each server call goes through HttpRequesterNew with a numeric code,
 * and onTaskCompleted uses that code to choose the handler. Data is loaded once in onCreate, and
 * addData attaches the button listeners only after a successful load. Saving is a chain: an
 * optional photo upload, then the profile post, then simpan_data. The shared fields path and close
 * carry the pending photo and the close-after-save request between those steps.
 */
package co.belvivik.AKUN;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.GetDomainName;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.ImagePicker;
import co.belvivik.OnImageUriSelected;
import co.belvivik.R;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InformasiUser extends AppCompatActivity implements AsyncTaskCompleteListener{
    private EditText i_email;
    private EditText i_nama;
    private EditText i_telepon;
    private Spinner jenis_kelamin;
    private ImageView i_foto_user;
    private Button simpan_alamat;
    private EditText i_tanggal_lahir;
    /**
     * Created fresh in showDateDialog and read later by that dialog's date listener.
     */
    private SimpleDateFormat dateFormatter;
    private SharedPreferences foto_cache;
    /**
     * Hidden in onTaskCompleted once the initial load (code 1) returns, whatever the response
     * says.
     */
    private ProgressBar progressBar2;

    /**
     * File path of a newly picked photo that is not yet saved; null means nothing is pending,
     * which is what uploaded() checks before the screen may close.
     */
    private String path = null;
    /**
     * Set only by the back-navigation dialog's "Simpan" choice, so that simpan_data finishes the
     * activity after a successful save.
     */
    private Boolean close = false;
    /**
     * Stays null until the photo is tapped, so the permission and activity-result forwards check
     * it first.
     */
    ImagePicker imagePicker;

    Button btn_hapus_user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informasi_user);

        // The "settings" preferences hold the cached photo URL under a fixed key, which is read
        // here and again in addData.
        foto_cache = getSharedPreferences("settings", Context.MODE_PRIVATE);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        i_nama = (EditText) findViewById(R.id.i_nama);
        i_telepon = (EditText) findViewById(R.id.i_nomor_telepon);
        i_email = (EditText) findViewById(R.id.i_email);
        i_tanggal_lahir = (EditText) findViewById(R.id.i_tanggal_lahir);
        jenis_kelamin = (Spinner) findViewById(R.id.spinner_jenis_kelamin);
        i_foto_user = (ImageView) findViewById(R.id.i_foto_user);

        // Shows the cached photo with NetworkPolicy.OFFLINE, so Picasso only uses its local cache
        // and the server response refreshes the image later; the "none" default and the empty
        // string both mean no cached photo.
        if (!foto_cache.getString("uylfb67t8gvuig76b7","none").equals("none")&&!foto_cache.getString("uylfb67t8gvuig76b7","none").equals("")) {
            Picasso.with(InformasiUser.this)
                    .load(foto_cache.getString("uylfb67t8gvuig76b7","none"))
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .centerCrop()
                    .resize(512,512)
                    .placeholder(R.drawable.user_default)
                    .into(i_foto_user);
        }

        simpan_alamat = (Button) findViewById(R.id.simpan_info);

        // Item order matters: addData maps "Laki-laki" to index 0 and every other value to index
        // 1.
        String[] jk = new String[]{"Laki-laki", "Perempuan"};
        ArrayAdapter jkAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, jk);
        jkAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        jenis_kelamin.setAdapter(jkAdapter);

        i_tanggal_lahir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });

        // Its click listener is attached in addData, so deletion cannot start before the profile
        // has loaded.
        btn_hapus_user = findViewById(R.id.btn_hapus_user);

        // INITIAL REQUEST
        getData();
    }

    /**
     * Decides whether a photo upload must come before the profile save. With a picked photo it
     * posts the file with code 3, and the code 3 handler then calls saveInfoUser with the server
     * file name. Without one it goes straight to saveInfoUser(null).
     */
    private void saveNewIcon(){
        // SIMPAN PATH ICON
        try {
            if (path != null) {
                HashMap<String, String> postDatanew = new HashMap<>();
                postDatanew.put("url", GueUtils.getImageProcesorCrop());
                postDatanew.put("filename", path);
                postDatanew.put("tipe", "informasi_user");
                new HttpRequesterNew(this, postDatanew, 3, InformasiUser.this);
                String title = "Silahkan Tunggu";
                String message = "Mengupload foto profil...";
                GueUtils.showSimpleProgressDialog(this,title,message,false);
            }
            else
                saveInfoUser(null);
        }catch (Exception e) {
            // Any failure while building the upload request still saves the text fields, just
            // without a photo.
            saveInfoUser(null);
        }
    }

    /**
     * Posts the form fields with code 2. path_url is the server-side file name from a successful
     * upload, or null to leave the photo unchanged.
     */
    private void saveInfoUser(String path_url){
        HashMap<String, String> postData = new HashMap<>();
        postData.put("url", getString(R.string.endpoint)+"akun/simpan_profil.php");
        postData.put("nama_user", i_nama.getText().toString());
        postData.put("tanggal_lahir", i_tanggal_lahir.getText().toString());
        // Sends the spinner's display text itself, so the server receives "Laki-laki" or
        // "Perempuan".
        postData.put("jenis_kelamin", jenis_kelamin.getSelectedItem().toString());
        postData.put("nomor_telepon", i_telepon.getText().toString());
        try {
            // url_path is only added when an upload succeeded, so a text-only save carries no
            // photo key.
            if (path_url != null) {
                postData.put("url_path", path_url);
            }
        }catch (Exception e){}
        new HttpRequesterNew(this, postData, 2, InformasiUser.this);
        String title = "";
        String message = "Menyimpan Perubahan";
        GueUtils.showSimpleProgressDialog(this,title,message,false);
    }

    /*
    1 = INITIALIZE
    2 = SIMPAN DATA PEMBELI
    3 = GUE PROCESOR
    4 = Resquest IF SALDO => 0
    5 = HAPUS USER
    */

    private void getData(){
        // Code 1 request whose response fills the form in addData.
        HashMap<String, String> postData = new HashMap<>();
        postData.put("url", getString(R.string.endpoint)+"akun/info_akun.php");
        new HttpRequesterNew(this, postData, 1, InformasiUser.this);
    }

    private String tokenizer(){
        String encrip = "bsytesynj437rywhi8wfdh";
        return encrip;
    }

    /**
     * Routes each response by the code given to HttpRequesterNew: 1 load, 2 save, 3 photo upload,
     * 4 balance check before deletion, 5 deletion token. JSON errors in codes 3 to 5 are caught
     * and dropped without a message.
     */
    @Override
    public void onTaskCompleted(String response, int middle) {

        if (middle == 1) {
            progressBar2.setVisibility(View.GONE);
            // START
            addData(response);
        } else if (middle == 2){
            simpan_data(response);
        }  else {
            try {
                // Upload result: "ok" carries the stored file_name, which continues into the
                // profile save. "size" stops the chain with an error toast. Any other status ends
                // silently.
                if (middle == 3) {
                    JSONObject response_data = new JSONObject(response);
                    if (response_data.optString("status").equals("ok")) {
                        String path_url_onserver = response_data.optString("file_name");
                        saveInfoUser(path_url_onserver);
                    } else if (response_data.optString("status").equals("size")) {
                        Toasty.error(InformasiUser.this, "Size gambar yang anda upload terlalu besar, maksimal 2MB", Toast.LENGTH_LONG).show();
                    }
                } else if (middle == 4){
                    // REQUEST DIJIKA SUDAH AKAN HAPUS AKUN
                    JSONObject jsonObject = new JSONObject(response);
                    // A remaining balance needs explicit confirmation, because deleting forfeits
                    // it; "Batal" just closes the dialog. Any other status goes straight on to the
                    // deletion request.
                    if (jsonObject.optString("status").equals("saldo")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(InformasiUser.this);
                        builder.setMessage("Anda masih memiliki saldo tersisa sebesar "+GueUtils.getAngkaHarga(jsonObject.optString("jumlah_saldo"))+", menghapus akun ini akan menghanguskan saldo yang anda miliki.\n\nApakah anda ingin melanjutkan penghapusan?").setPositiveButton("Hapus Akun", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                startDelete();
                            }
                        }).setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).show();
                    } else {
                        startDelete();
                    }
                }
                // REQUEST KE WWEBSITE DIBUKA
                else if (middle == 5){
                    GetDomainName getDomainName = new GetDomainName(InformasiUser.this);
                    JSONObject obj = new JSONObject(response);
                    // Deletion continues only when status is "ok" and a token_base is present.
                    if (obj.optString("status").equals("ok") && obj.has("token_base")){
                        // "none" from getUrlWebsite means no website URL is configured. The
                        // confirmation page opens in an external browser, for example a site URL
                        // plus "akun/confirm-deletion?token=" plus the token.
                        if (!getDomainName.getUrlWebsite().equals("none")) {
                            Uri link = Uri.parse(getDomainName.getUrlWebsite() + "akun/confirm-deletion?token=" + obj.optString("token_base"));
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(link);
                            startActivity(i);
                        } else {
                            Toasty.warning(InformasiUser.this, "Link website belum tersedia", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toasty.warning(InformasiUser.this, "Link website belum tersedia", Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e){}
        }
    }

    /**
     * Second deletion step: asks the server with tipe "confirm" for a token, which the code 5
     * handler opens on the website.
     */
    private void startDelete(){
        GueUtils.showSimpleProgressDialog(InformasiUser.this, "Silahkan tunggu", "Mengecek data akun anda...", false);
        HashMap<String, String> map = new HashMap<>();
        map.put("url", getString(R.string.endpoint)+"akun/delete_user.php");
        map.put("tipe", "confirm");
        new HttpRequesterNew(this, map, 5, InformasiUser.this);
    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker asks for permissions itself, so the results must be passed back to it.
        if (imagePicker!=null) {
            imagePicker.handlePermission(requestCode, permissions, grantResults);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returns the picker's activity result (gallery or camera) so it can call
        // OnImageUriSelected.
        if (imagePicker!=null) {
            imagePicker.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles the profile-save response.
     */
    private void simpan_data(String response){
        try {
            JSONObject responses = new JSONObject(response);
            if (responses.optString("status").equals("ok")) {
                // A saved photo gets a different message, and path is cleared so uploaded() lets
                // the screen close without asking again. If the save fails, path stays set.
                if (path != null) {
                    Toasty.info(InformasiUser.this, "Buka ulang aplikasi untuk melihat perubahan", Toast.LENGTH_LONG, true).show();
                    path = null;
                } else {
                    Toasty.success(InformasiUser.this, "Perubahan berhasil disimpan", Toast.LENGTH_LONG, true).show();
                }
                // close is true only when the save came from the back-navigation dialog.
                if (close) {
                    finishkan();
                }
            } else if (responses.optString("status").equals("gagal")) {
                Toasty.error(InformasiUser.this, "Perubahan gagal disimpan", Toast.LENGTH_LONG, true).show();
            } else {
                Toasty.error(InformasiUser.this, "Terjadi kesalahan saat menyimpan data, coba lagi nanti", Toast.LENGTH_LONG, true).show();
            }
        } catch (JSONException e1){}
    }

    /**
     * Fills the form from the code 1 response and then wires up the save, photo and delete
     * buttons. A status other than "ok", or bad JSON, leaves the buttons without listeners.
     */
    private void addData(String response){
        try {
            JSONObject responses = new JSONObject(response);
            if (responses.optString("status").equals("ok")) {
                JSONObject data = responses.optJSONObject("data");
                i_nama.setText(data.optString("nama_user"));
                i_telepon.setText(data.optString("nomor_telepon"));
                // The phone field is locked only when a number already exists and
                // GueUtils.getVerifHp reports it as verified.
                if (!data.optString("nomor_telepon").equals("")) {
                    if (GueUtils.getVerifHp(this)) {
                        i_telepon.setEnabled(false);
                    }
                }
                i_email.setText(data.optString("email_user"));
                // A missing birth date comes back as the text "null", so the field is left empty
                // instead of showing it.
                if (!data.optString("tanggal_lahir").equals("null")) {
                    i_tanggal_lahir.setText(data.optString("tanggal_lahir"));
                }
                jenis_kelamin.setSelected(true);
                // Any value other than "Laki-laki", including an empty one, selects index 1.
                if (data.optString("jenis_kelamin").equals("Laki-laki")) {
                    jenis_kelamin.setSelection(0, true);
                } else {
                    jenis_kelamin.setSelection(1, true);
                }

                // Skips only an empty server photo, or the case where both the cache and the
                // server value are "none". For example, cache "none" and server "x.jpg" gives a
                // true first clause, so the URL is cached and loaded from the network.
                if ((!foto_cache.getString("uylfb67t8gvuig76b7","none").equals("none") || !foto_cache.getString("uylfb67t8gvuig76b7","none").equals(data.optString("foto_profil")))
                        && !data.optString("foto_profil").equals("")) {
                    SharedPreferences.Editor edit3 = foto_cache.edit();
                    edit3.putString("uylfb67t8gvuig76b7", data.optString("foto_profil"));
                    edit3.apply();

                    Picasso.with(InformasiUser.this)
                            .load(data.optString("foto_profil"))
                            .centerCrop()
                        .resize(512,512)
                            .placeholder(R.drawable.user_default)
                            .into(i_foto_user);
                }

                simpan_alamat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Name, birth date and phone are required; email is not checked here.
                        if (!TextUtils.isEmpty(i_nama.getText().toString()) && !TextUtils.isEmpty(i_tanggal_lahir.getText().toString()) && !TextUtils.isEmpty(i_telepon.getText().toString())) {
                            saveNewIcon();
                        } else {
                            Toasty.warning(InformasiUser.this, "Semua data harus diisi", Toast.LENGTH_LONG, true).show();
                        }
                    }
                });


                i_foto_user.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new picker is made on each tap, replacing the one the permission and
                        // result forwards use.
                        imagePicker = new ImagePicker(InformasiUser.this, false);
                        imagePicker.setOnImageUriSelected(new OnImageUriSelected() {
                            @Override
                            public void OnImageUriSelected(Uri selectedImagePath, String selectedImageFilePath) {
                                // use the selected image uri
                                if (null != selectedImagePath) {
                                    // Only records the file path and shows a preview; nothing is
                                    // uploaded until the save button runs saveNewIcon.
                                    path = selectedImageFilePath;
                                    // preview the selected image
                                    Picasso.with(InformasiUser.this).load(selectedImagePath).centerInside().resize(512,512).placeholder(R.drawable.user_default).into(i_foto_user);
                                }
                            }
                        });
                        imagePicker.startPicker();
                    }
                });


                // First deletion step: tipe "initialize" with code 4 checks the balance before any
                // token is requested.
                btn_hapus_user.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // REQUEST cek saldo sebelum hapus akun
                        GueUtils.showSimpleProgressDialog(InformasiUser.this, "Silahkan tunggu", "Mengecek data akun anda...", false);
                        HashMap<String, String> postData = new HashMap<>();
                        postData.put("url", getString(R.string.endpoint)+"akun/delete_user.php");
                        postData.put("tipe", "initialize");
                        new HttpRequesterNew(InformasiUser.this, postData, 4, InformasiUser.this);
                    }
                });

                // Called once the account data has loaded; the code 5 handler later reads
                // getUrlWebsite from a new GetDomainName.
                GetDomainName getDomainName = new GetDomainName(InformasiUser.this);
                getDomainName.initializeIfCostum();
            }
        } catch (JSONException e1){}
    }

    /**
     * Opens a date picker and writes the chosen date into the birth-date field as yyyy-MM-dd.
     */
    private void showDateDialog() {

        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar newCalendar = Calendar.getInstance();
        // Calendar months start at 0, so the dialog opens on 1 January 2000 whatever the field
        // already holds.
        newCalendar.set(2000,0,1);
        DatePickerDialog datePickerDialog = new DatePickerDialog(InformasiUser.this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Calendar newDate = Calendar.getInstance();
                // Example: year 1995, monthOfYear 2, day 15 is formatted as "1995-03-15";
                // Locale.US keeps the digits ASCII.
                newDate.set(year, monthOfYear, dayOfMonth);
                i_tanggal_lahir.setText(dateFormatter.format(newDate.getTime()));
            }

        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //respond to menu item selection
        if (id==android.R.id.home) cek_path();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back does not finish directly, so a picked but unsaved photo can trigger the save prompt.
     */
    @Override
    public void onBackPressed() {
        cek_path();
    }

    /**
     * Both the Up button and Back end here: with no pending photo the activity closes, and
     * otherwise the user is asked what to do with it.
     */
    private void cek_path(){
        if (uploaded()) {
            finishkan();
        } else {
            // The dialog cannot be cancelled, so one of three buttons must be chosen: save,
            // discard and close, or "Kembali", which only dismisses it.
            new AlertDialog.Builder(this).setMessage("Simpan gambar yang dipilih?")
                    .setPositiveButton("Simpan", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // performClick runs the normal validation; if a field is empty, only a
                            // warning is shown and the screen stays open.
                            close = true;
                            simpan_alamat.performClick();
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false).setNegativeButton("Abaikan", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finishkan();
                }
            }).setNeutralButton("Kembali", null).show();
        }
    }
    /**
     * Returns RESULT_OK with an empty Intent to the caller.
     */
    private void finishkan(){
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    /**
     * True when no picked photo is waiting to be saved.
     */
    private boolean uploaded(){
        if (path == null) return true;
        else return false;
    }
}
