/*
 * A form that collects a recipient's name, phone and full address, plus a province → city →
 * district choice made through three chained spinners whose lists come from the server, then posts
 * the address. Each response comes back to onTaskCompleted with the request code it was sent with:
 * 1 fills provinces, 2 fills cities, 3 fills districts and 4 is the save result. Picking a
 * province requests its cities, and picking a city requests its districts. Three id lists are kept
 * in step with the spinner items, so a selected position maps to the server id. On a successful
 * save the activity returns RESULT_OK to its caller and closes.
 */
package co.belvivik.AKUN;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TambahAlamat extends AppCompatActivity implements AsyncTaskCompleteListener {
    EditText nama_lengkap_manual, nomor_telepon_manual, alamat_lengkap_manual;
    Spinner provinsi_baru, kota_baru, spinner_kecamatan;
    LinearLayout frame_kota;
    Button simpan_alamat_manual;
    /**
     * Each list holds server ids in the same order as the names shown in its spinner, so a spinner
     * position indexes straight into it; isiSpinner rebuilds a list and its spinner together.
     */
    ArrayList<String> idProvinsi = new ArrayList<>();
    ArrayList<String> idKota = new ArrayList<>();
    ArrayList<String> idKecamatan = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tambah_alamat);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nama_lengkap_manual = findViewById(R.id.nama_lengkap_manual);
        nomor_telepon_manual = findViewById(R.id.nomor_telepon_manual);
        alamat_lengkap_manual = findViewById(R.id.alamat_lengkap_manual);
        provinsi_baru = findViewById(R.id.provinsi_baru);
        kota_baru = findViewById(R.id.kota_baru);
        spinner_kecamatan = findViewById(R.id.spinner_kecamatan);
        frame_kota = findViewById(R.id.frame_kota);
        simpan_alamat_manual = findViewById(R.id.simpan_alamat_manual);

        provinsi_baru.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Android also reports the first item as selected once an adapter is set, so
                // cities load for the first province without any user action.
                HashMap<String, String> params = new HashMap<>();
                params.put("url", getString(R.string.endpoint) + "alamat/get_kota.php");
                params.put("id_provinsi", idProvinsi.get(i));
                // Clearing the district spinner makes simpanAlamat's null check fail until
                // districts for the new province arrive, so a district left over from the old
                // province can't be saved.
                spinner_kecamatan.setAdapter(null);
                new HttpRequesterNew(TambahAlamat.this, params, 2, TambahAlamat.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        kota_baru.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                HashMap<String, String> params = new HashMap<>();
                params.put("url", getString(R.string.endpoint) + "alamat/get_kecamatan.php");
                params.put("city_id", idKota.get(i));
                // Same reasoning for a city change: the old district list is dropped before the
                // new one is requested.
                spinner_kecamatan.setAdapter(null);
                new HttpRequesterNew(TambahAlamat.this, params, 3, TambahAlamat.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        simpan_alamat_manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simpanAlamat();
            }
        });

        // Only the province list is requested up front; cities and districts follow from the
        // selection listeners.
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "alamat/get_provinsi.php");
        new HttpRequesterNew(this, params, 1, this);
    }

    /**
     * Returns true when the field is blank after trimming, so whitespace-only counts as empty, and
     * marks that field with the message and focus.
     */
    private boolean cekKosong(EditText editText, String pesan) {
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            editText.setError(pesan);
            editText.requestFocus();
            return true;
        }
        return false;
    }

    private void simpanAlamat() {
        // The || chain stops at the first empty field, so only that field gets the error and the
        // focus.
        if (cekKosong(nama_lengkap_manual, "Isi nama penerima")
                || cekKosong(nomor_telepon_manual, "Isi nomor telepon penerima")
                || cekKosong(alamat_lengkap_manual, "Isi alamat lengkap")) {
            return;
        }
        // The district list is only filled after a city response, so a null district means the
        // cascade is incomplete or still loading.
        if (spinner_kecamatan.getSelectedItem() == null) {
            Toasty.warning(this, "Pilih provinsi, kota dan kecamatan terlebih dulu", Toast.LENGTH_LONG).show();
            return;
        }
        GueUtils.showSimpleProgressDialog(this, "Silahkan tunggu", "Menyimpan alamat...", false);
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "akun/simpan_alamat.php");
        params.put("nama_penerima", nama_lengkap_manual.getText().toString().trim());
        params.put("nomor_telepon", nomor_telepon_manual.getText().toString().trim());
        params.put("alamat_lengkap", alamat_lengkap_manual.getText().toString().trim());
        params.put("provinsi", provinsi_baru.getSelectedItem().toString());
        params.put("kota", kota_baru.getSelectedItem().toString());
        params.put("kecamatan", spinner_kecamatan.getSelectedItem().toString());
        // Selected positions index the parallel id lists filled by isiSpinner, e.g. position 1 in
        // the province spinner gives idProvinsi.get(1).
        params.put("id_provinsi", idProvinsi.get(provinsi_baru.getSelectedItemPosition()));
        params.put("id_kota", idKota.get(kota_baru.getSelectedItemPosition()));
        params.put("id_kecamatan", idKecamatan.get(spinner_kecamatan.getSelectedItemPosition()));
        // The optional "dari" extra is passed through to the server unchanged when the caller
        // supplied it.
        if (getIntent().hasExtra("dari")) {
            params.put("dari", getIntent().getStringExtra("dari"));
        }
        new HttpRequesterNew(this, params, 4, this);
    }

    // isi spinner dari respon {meta:{code:200}, data:[{id, name}]}
    private void isiSpinner(String response, Spinner spinner, ArrayList<String> ids) throws JSONException {
        // Only a meta.code of 200 replaces the ids and the spinner items; any other code leaves
        // both as they were. A missing data array throws JSONException to the caller.
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.has("meta") && jsonObject.getJSONObject("meta").optInt("code") == 200) {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            ArrayList<String> nama = new ArrayList<>();
            // Clearing happens after the status check, so a rejected response keeps the old ids
            // aligned with the old adapter.
            ids.clear();
            // For data [{id:"11",name:"A"},{id:"12",name:"B"}] this yields ids [11, 12] and names
            // [A, B], so spinner position 1 maps to id 12.
            for (int k = 0; k < jsonArray.length(); k++) {
                ids.add(jsonArray.getJSONObject(k).optString("id"));
                nama.add(jsonArray.getJSONObject(k).optString("name"));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, nama);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
        }
    }

    /**
     * Routes each response by its request code. JSON errors are only logged, so a failed list load
     * leaves that spinner as it was.
     */
    @Override
    public void onTaskCompleted(String response, int requestCode) {
        try {
            if (requestCode == 1) {
                isiSpinner(response, provinsi_baru, idProvinsi);
            } else if (requestCode == 2) {
                isiSpinner(response, kota_baru, idKota);
                // The city frame is shown once the first city response has been handled.
                frame_kota.setVisibility(View.VISIBLE);
            } else if (requestCode == 3) {
                isiSpinner(response, spinner_kecamatan, idKecamatan);
            } else if (requestCode == 4) {
                // Only the save request opens a progress dialog, so only code 4 removes it here.
                GueUtils.removeSimpleProgressDialog();
                if (GueUtils.cekStatusRespon(response)) {
                    Toasty.success(this, "Alamat berhasil disimpan", Toast.LENGTH_LONG, true).show();
                    // RESULT_OK tells the calling screen that a new address was stored.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toasty.error(this, "Alamat gagal disimpan, silahkan coba lagi", Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            GueUtils.logTryError(this, e);
        }
    }

    @Override
    public void onTimeOut() {
        // A timeout on any request lands here. Removing the dialog matters only for the save; the
        // list spinners keep their current contents.
        GueUtils.removeSimpleProgressDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
