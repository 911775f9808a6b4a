/*
 * Lets a user confirm a payment. The screen loads the destination bank names into a spinner,
 * collects the sender name, a transfer date and a proof image, then uploads the image and submits
 * the confirmation. Every server call goes through HttpRequesterNew, which reports back to
 * onTaskCompleted with the id given at construction: id 1 for the account list and for the final
 * save, id 2 for the image upload. The fields path and array_rek carry state between these steps,
 * and submission is blocked until both are filled. A successful save opens KonfirmasiBerhasil.
 */
package co.belvivik.KONFIRMASI;

import android.app.DatePickerDialog;
import android.content.Intent;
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.ImagePicker;
import co.belvivik.OnImageUriSelected;
import co.belvivik.R;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KonfirmasiPembayaran extends AppCompatActivity implements AsyncTaskCompleteListener {

    private EditText tanggal,nama_pengirim;
    private Button pilih_gambar,konfirmasi_pembayaran;
    private SimpleDateFormat dateFormatter;
    ImageView gambar_terpilih_bayar;
    private Spinner rek;
    /**
     * Local file path of the chosen proof image. It stays null until the picker returns a non-null
     * URI, and cek_data refuses to submit while it is null or empty.
     */
    private String path = null;
    /**
     * nama_bank starts as an empty string, so the account request sends a value even when the
     * launching intent lacks that extra. nomor_pembayaran is set only from the extra.
     */
    private String nomor_pembayaran,nama_bank="";
    /**
     * Bank names shown in the spinner, built by addData. Its order matches the spinner positions,
     * which doUpload relies on to pick the destination bank.
     */
    private ArrayList<String> array_rek;
    private TextView nomor_pembayaran_txt;
    /**
     * A new instance is created on each tap of pilih_gambar and is null until then, so activity
     * and permission results are forwarded only after a pick has started.
     */
    ImagePicker imagePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_konfirmasi_pembayaran);
        // The fixed US locale keeps the digits and pattern of the date sent to the server
        // independent of the device language.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        tanggal = (EditText)findViewById(R.id.tanggal);
        gambar_terpilih_bayar = (ImageView)findViewById(R.id.gambar_terpilih_bayar);
        pilih_gambar = (Button)findViewById(R.id.pilih_gambar);
        rek = (Spinner)findViewById(R.id.spinner2);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if(getIntent().getStringExtra("nomor_pembayaran")!=null){
            nomor_pembayaran = getIntent().getStringExtra("nomor_pembayaran");
        }
        if(getIntent().getStringExtra("nama_bank")!=null){
            nama_bank = getIntent().getStringExtra("nama_bank");
        }
        konfirmasi_pembayaran = (Button)findViewById(R.id.button4);
        nomor_pembayaran_txt = (TextView)findViewById(R.id.nomor_pembayaran_txt);
        nama_pengirim = (EditText)findViewById(R.id.nama_pengirim);
        nomor_pembayaran_txt.setText("#"+nomor_pembayaran);
        // Tapping the date field opens the date picker rather than relying on typed input.
        tanggal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });
        pilih_gambar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagePicker = new ImagePicker(KonfirmasiPembayaran.this);
                // The callback ignores a null URI, so cancelling the picker keeps any earlier
                // image and path.
                imagePicker.setOnImageUriSelected(new OnImageUriSelected() {
                    @Override
                    public void OnImageUriSelected(Uri selected_image_uri, String path) {
                        if(selected_image_uri!=null){
                            gambar_terpilih_bayar.setVisibility(View.VISIBLE);
                            gambar_terpilih_bayar.setImageURI(selected_image_uri);
                            KonfirmasiPembayaran.this.path = path;
                        }
                    }
                });
                imagePicker.startPicker();
            }
        });
        // Tapping the preview image reruns the picker through the same button handler.
        gambar_terpilih_bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pilih_gambar.performClick();
            }
        });

        // Fetches the destination accounts for nama_bank as soon as the screen opens. The reply
        // arrives as id 1 and is handled by addData, which fills the spinner.
        HashMap<String,String> datapost = new HashMap<>();
        datapost.put("url",getString(R.string.endpoint)+"riwayat_transaksi/konfirmasi_pembayaran.php");
        datapost.put("request","rekening");
        datapost.put("nama_bank",nama_bank);
        // Only the constructor is called and the instance is not kept; the response comes back
        // through onTaskCompleted.
        HttpRequesterNew simpan_data = new HttpRequesterNew(KonfirmasiPembayaran.this,datapost,1,KonfirmasiPembayaran.this);
        konfirmasi_pembayaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cek_data();
            }
        });
    }
    /**
     * Validates the form in a fixed order and stops at the first failure, so each attempt flags
     * only one problem. The order is name, then date (which also reopens the date dialog), then
     * proof image (which also reopens the picker), then the account list. For example, with a name
     * and a date but no image, the picker opens and the info toast shows. Errors from the previous
     * attempt are cleared first. When every check passes, a progress dialog appears and
     * saveNewBukti starts the upload.
     */
    private void cek_data(){
        View focusView = null;
        boolean cancel = false;
        nama_pengirim.setError(null);
        tanggal.setError(null);
        String nama_pengirim_txt = nama_pengirim.getText().toString();
        String tanggal_text = tanggal.getText().toString();
        if(TextUtils.isEmpty(nama_pengirim_txt)){
            cancel=true;
            focusView = nama_pengirim;
            nama_pengirim.setError("Silahkan isi nama pengirim");
        }else if(TextUtils.isEmpty(tanggal_text)){
            cancel=true;
            focusView = tanggal;
            tanggal.setError("Silahkan isi tanggal kirim");
            showDateDialog();
        }else if(path==null || TextUtils.isEmpty(path)){
            cancel=true;
            focusView = pilih_gambar;
            pilih_gambar.performClick();
            Toasty.info(this,"Silahkan pilih bukti pembayaran terlebih dulu",Toasty.LENGTH_LONG).show();
        }else if(array_rek == null || array_rek.size()==0){
            cancel=true;
            focusView = rek;
            Toasty.info(this,"Maaf, daftar rekening saat ini sedang tidak tersedia.",Toasty.LENGTH_LONG).show();
        }
        // Each failing branch sets both cancel and focusView, so focusView is non-null here.
        if(cancel){
            focusView.requestFocus();
        }else{
            GueUtils.showSimpleProgressDialog(this,"Silahkan tunggu","Menyimpan konfirmasi pembayaran",false);
            saveNewBukti();
        }
    }

    /**
     * First of two requests: it posts the image file path to GueUtils.getImageProcesorNormal()
     * under id 2, and onTaskCompleted then hands the returned file name to doUpload. Any exception
     * thrown while building or starting the request is shown as an error toast.
     */
    private void saveNewBukti(){
        try {
            if(path!=null) {
                final String pathasli = path;
                HashMap<String,String> datapost_save = new HashMap<>();
                datapost_save.put("url", GueUtils.getImageProcesorNormal());
                datapost_save.put("filename", pathasli);
                GueUtils.showSimpleProgressDialog(KonfirmasiPembayaran.this, "Silahkan tunggu", "Menyimpan bukti pembayaran...", false);
                HttpRequesterNew simpan_data = new HttpRequesterNew(KonfirmasiPembayaran.this, datapost_save, 2, KonfirmasiPembayaran.this);
            }else{
                pilih_gambar.performClick();
            }
        }catch (Exception e){
            Toasty.error(this, String.valueOf(e.getMessage()), Toasty.LENGTH_LONG).show();
        }
    }

    /**
     * Second request: it sends the confirmation with request type simpan under id 1, so its reply
     * also lands in addData. The destination bank is the array_rek entry at the spinner's selected
     * position. cek_data has already checked that array_rek is non-empty before the upload chain
     * began.
     */
    private void doUpload(String nama_pengirim,String tanggal,String url_gambar){
        HashMap<String,String> datapost = new HashMap<>();
        datapost.put("url",getString(R.string.endpoint)+"riwayat_transaksi/konfirmasi_pembayaran.php");
        datapost.put("nomor_pembayaran",nomor_pembayaran);
        datapost.put("nama_pengirim",nama_pengirim);
        datapost.put("bank_tujuan",array_rek.get(rek.getSelectedItemPosition()));
        datapost.put("url_path",url_gambar);
        datapost.put("tanggal",tanggal);
        datapost.put("request","simpan");
        GueUtils.showSimpleProgressDialog(KonfirmasiPembayaran.this,"Silahkan tunggu","Loading...",false);
        HttpRequesterNew do_upload = new HttpRequesterNew(KonfirmasiPembayaran.this,datapost,1,KonfirmasiPembayaran.this);
    }

    private String chk(){
        return "bsytesynj437rywhi8wfdh";
    }

    /**
     * Forwards activity results to imagePicker so it can complete a pick that is in progress.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if(imagePicker!=null){
            imagePicker.handleActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * Forwards permission results to imagePicker, but only once a pick has been started.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(imagePicker!=null){
            imagePicker.handlePermission(requestCode,permissions,grantResults);
        }
    }

    /**
     * Opens a date picker on today's date and writes the chosen date into the field as year, month
     * and day separated by hyphens. DatePicker and Calendar both count months from zero, so
     * monthOfYear can be passed to Calendar.set unchanged.
     */
    private void showDateDialog(){
        Calendar newCalendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                tanggal.setText(dateFormatter.format(newDate.getTime()));
            }

        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Dispatches responses by request id. For id 2 (image upload), status ok continues with
     * doUpload using the server's file_name, status size shows the 2MB limit message, and any
     * other status or an unparseable reply stops the flow there. Id 1 covers both the account list
     * and the final save, and both go to addData.
     */
    @Override
    public void onTaskCompleted(String data_response, int id) {
        if(id==2){
            try {
                JSONObject data = new JSONObject(data_response);
                if(data.optString("status").equals("ok")){
                    doUpload(nama_pengirim.getText().toString(),tanggal.getText().toString(),data.optString("file_name"));
                }else if(data.optString("status").equals("size")){
                    Toasty.error(this, "Size gambar yang anda upload terlalu besar, maksimal 2MB" , Toasty.LENGTH_LONG).show();
                }
            }catch (Exception e){

            }
        }
        if(id==1){
            addData(data_response);
        }
    }

    /**
     * Interprets an id 1 reply. Status ok with a data array is an account list: array_rek is
     * rebuilt and bound to the spinner. Status ok without data means the save succeeded, so
     * KonfirmasiBerhasil opens with the payment number. Statuses none and no_image, and any other
     * status, show an error toast and close the screen. For example, a data array of two entries
     * where only the first has nama_bank yields a one-item spinner.
     */
    private void addData(String data){
        try {
            JSONObject data_json = new JSONObject(data);
            if(data_json.optString("status").equals("ok")){
                if(data_json.has("data")){
                    JSONArray data_array = data_json.getJSONArray("data");
                    // A fresh list replaces any earlier one, so a repeated reply does not
                    // duplicate entries.
                    array_rek = new ArrayList<>();
                    for(int i=0;i<data_array.length();i++){
                        JSONObject content = data_array.getJSONObject(i);
                        if(content.has("nama_bank")){
                            array_rek.add(content.optString("nama_bank"));
                        }
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,array_rek);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    rek.setAdapter(adapter);
                }else{
                    Intent berhasil = new Intent(this, KonfirmasiBerhasil.class);
                    berhasil.putExtra("nomor_pembayaran",nomor_pembayaran);
                    startActivity(berhasil);
                }
            }else if(data_json.optString("status").equals("none")){
                Toasty.error(KonfirmasiPembayaran.this,"Saat ini tidak ada nomor rekening yang tersedia",Toasty.LENGTH_LONG).show();
                finish();
            }else if(data_json.optString("status").equals("no_image")){
                Toasty.error(KonfirmasiPembayaran.this,"Gambar gagal diupload, silahkan coba kembali",Toasty.LENGTH_LONG).show();
                finish();
            } else {
                Toasty.error(KonfirmasiPembayaran.this,"Terjadi kesalahan saat menyimpan data, silahkan coba kembali",Toasty.LENGTH_LONG).show();
                finish();
            }
        }catch (JSONException e){

        }
    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow, enabled in onCreate, closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
