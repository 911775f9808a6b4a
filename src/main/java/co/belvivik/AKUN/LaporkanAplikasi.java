/*
 * Collects an abuse report about the app and posts it to a report endpoint. The report text must
 * be at least 50 characters, and the user confirms a statement in a dialog before sending.
 * Signed-in users are identified by id_user, while guests fill in a name and WhatsApp number in a
 * section shown only to them. A single request code, 1, is used, and its response either closes
 * the screen after a success dialog or shows an error toast.
 */
package co.belvivik.AKUN;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class LaporkanAplikasi extends AppCompatActivity implements AsyncTaskCompleteListener {

    Spinner spinner_jenislaporan;
    /**
     * Spinner labels; the selected label is sent as jenis_laporan.
     */
    String[] tipe_laporan = {"Penipuan", "Menjual Produk Ilegal" ,"Bisnis ponzi/cari referral/tugas tertentu", "Pelanggaran Lainnya"};
    Button submit_laporan;
    EditText isi_laporan, txt_namalengkap, txt_nowa;
    LinearLayout linier_nologin;

    int lastclik = 0;
    ArrayList<String> path_gambar = new ArrayList<>();
    int start_upload = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laporkan_aplikasi);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        spinner_jenislaporan = (Spinner) findViewById(R.id.spinner_jenislaporan);
        ArrayAdapter jkAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, tipe_laporan);
        jkAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_jenislaporan.setAdapter(jkAdapter);

        submit_laporan = (Button) findViewById(R.id.submit_laporan);
        isi_laporan = (EditText) findViewById(R.id.isi_laporan);
        txt_namalengkap = (EditText) findViewById(R.id.txt_namalengkap);
        txt_nowa = (EditText) findViewById(R.id.txt_nowa);


        linier_nologin = (LinearLayout) findViewById(R.id.linier_nologin);

        // id_user of "none" or empty counts as signed out, and KirimLaporan uses the same test to
        // require the guest fields.
        if (GueUtils.id_user(this).equals("none") || GueUtils.id_user(this).equals("")){
            linier_nologin.setVisibility(View.VISIBLE);
        }

        path_gambar.add("");
        path_gambar.add("");
        path_gambar.add("");

        initializeFotoLaporan();
    }

    /**
     * Attaches the submit handler, which validates the report text before asking for confirmation.
     */
    private void initializeFotoLaporan(){

        submit_laporan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Empty text and text under 50 characters get separate errors; for example, a
                // 49-character report is rejected and a 50-character one goes on to the dialog.
                if (TextUtils.isEmpty(isi_laporan.getText().toString())){
                    isi_laporan.setError("Silahkan isi kronologi masalah disini");
                    isi_laporan.requestFocus();
                } else if (isi_laporan.getText().toString().length()<50){
                    isi_laporan.setError("Laporan terlalu pendek, Silahkan isi kronologi lebih mendetail");
                    isi_laporan.requestFocus();
                } else  {

                    new AlertDialog.Builder(LaporkanAplikasi.this)
                            .setTitle("Perhatian!")
                            .setMessage("Dengan ini saya menyatakan bahwa laporan yang saya buat benar adanya, tanpa ada niat untuk menjelekkan atau menjatuhkan aplikasi ini.\n"+
                            "\nTekan 'Teruskan Laporan' untuk mulai mengirim laporan ini.")

                            .setPositiveButton("Teruskan Laporan", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The report is sent only after the user accepts the
                                    // statement.
                                    KirimLaporan();
                                }})
                            .setNegativeButton("Kembali", null)
                            .setIcon(R.drawable.ic_info_black_24dp).show();
                }

            }
        });

    }


    /**
     * Builds the post and sends it unless a required guest field is missing.
     */
    private void KirimLaporan(){
        HashMap<String, String> postData = new HashMap<>();
        postData.put("url", "https://reports.example/log/report");

        // Becomes false when a guest field is missing, which blocks the request but still leaves
        // the error on that field.
        Boolean aksinya = true;
        if (GueUtils.id_user(this).equals("none") || GueUtils.id_user(this).equals("")){
            // Name is checked before the WhatsApp number, so only the first missing field is
            // flagged at a time.
            if (TextUtils.isEmpty(txt_namalengkap.getText().toString())){
                aksinya = false;
                txt_namalengkap.setError("Silahkan isi nama anda terlebih dulu");
                txt_namalengkap.requestFocus();
            } else if (TextUtils.isEmpty(txt_nowa.getText().toString())){
                aksinya = false;
                txt_nowa.setError("Silahkan isi nomor Whatsapp anda terlebih dulu");
                txt_nowa.requestFocus();
            } else {
                postData.put("nama_pelapor", txt_namalengkap.getText().toString());
                postData.put("nomor_wa", txt_nowa.getText().toString());
            }
        } else {
            // Signed-in reports send only id_user, not the guest name or number.
            postData.put("id_user", GueUtils.id_user(this));
        }
        postData.put("isi_laporan", isi_laporan.getText().toString());
        postData.put("jenis_laporan", spinner_jenislaporan.getSelectedItem().toString());

        if (aksinya) {
            new HttpRequesterNew(this, postData, 1, LaporkanAplikasi.this);
            GueUtils.showSimpleProgressDialog(this,"","Sedang menyimpan laporan...",false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //respond to menu item selection
        if (id==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTaskCompleted(String response, int middle) {

        // A status other than "ok" and a response that cannot be parsed show the same error toast,
        // and the form stays filled so the user can retry.
        if (middle == 1) {
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.optString("status").equals("ok")) {
                    new AlertDialog.Builder(LaporkanAplikasi.this)
                            .setTitle("Laporan berhasil dibuat!")
                            .setMessage("Terimakasih. Laporan anda telah berhasil disimpan.")
                            .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Closing the success dialog also closes the report screen.
                                    finish();
                                }
                            })
                            .setIcon(R.drawable.ic_check_circle_48px).show();
                } else {
                    Toasty.error(LaporkanAplikasi.this, "Terjadi kesalahaan saat menyimpan laporan", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e){
                Toasty.error(LaporkanAplikasi.this, "Terjadi kesalahaan saat menyimpan laporan", Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void onTimeOut() {

    }
}
