/*
 * Shows the user's saved shipping addresses in a list fetched from the server and lets them add a
 * new one. onCreate wires the views, picks a request code from the "dari" extra and starts the
 * first fetch. Every server reply arrives in onTaskCompleted, keyed by request id, and id 1 feeds
 * addData, which rebuilds the adapter. When the screen is opened from the confirmation flow, a
 * successful add or change of main address hands RESULT_OK back to the caller and closes this
 * screen instead of refreshing it.
 */
package co.belvivik.AKUN;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.DATA_OBJEK.list_alamat;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;
import co.belvivik.RECYCLE_OLAH.Recycler_Alamat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlamatSaya extends AppCompatActivity implements AsyncTaskCompleteListener {
    private RecyclerView rv_alamat;
    private LinearLayoutManager layoutManager;
    private Recycler_Alamat adapter;
    private FloatingActionButton fab_add_alamat;
    /**
     * Loading spinner; hidden as soon as any response arrives, whatever its id.
     */
    private ProgressBar alsy;
    private LinearLayout no_data;
    /**
     * Request code for the add-address screen. 400 means refresh this list on success; 200, set
     * when "dari" is "konfirmasi", means pass the success straight back to the caller. Any other
     * "dari" value, or none, keeps 400.
     */
    private int RESULT_CODER = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alamat_saya);
        getSupportActionBar().setElevation(0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rv_alamat = (RecyclerView) findViewById(R.id.rv_alamat_saya);
        fab_add_alamat = (FloatingActionButton) findViewById(R.id.fab_add_alamat);
        alsy = (ProgressBar) findViewById(R.id.alsy);
        no_data = (LinearLayout) findViewById(R.id.alamat_nodata);
        // The null check guards the equals call below; without the extra the default 400 stays.
        if (getIntent().getStringExtra("dari") != null) {
            String dari = getIntent().getStringExtra("dari");
            if (dari.equals("konfirmasi")) {
                RESULT_CODER = 200;
            } else {
                RESULT_CODER = 400;
            }
        }
        fab_add_alamat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AlamatSaya.this, TambahAlamat.class);
                i.putExtra("dari", "alamatsaya");
                // The request code chosen in onCreate decides, in onActivityResult, whether a new
                // address reloads the list or closes this screen.
                startActivityForResult(i, RESULT_CODER);

            }
        });
        // First load; the reply comes back through onTaskCompleted with id 1.
        getData();
    }

    /**
     * Sends a request to the akun/get_alamat.php endpoint with id 1, passing only the url, and
     * routes the response to onTaskCompleted on this activity.
     */
    private void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "akun/get_alamat.php");
        new HttpRequesterNew(this, params, 1, this);
    }

    @Override
    public void onActivityResult(int request, int resultcode, Intent intent) {
        super.onActivityResult(request, resultcode, intent);
        // Compared with the literal codes used for RESULT_CODER; a cancelled or failed add (result
        // not OK) does nothing in either branch.
        if (request == 400) {
            if (resultcode == RESULT_OK) {
                getData();
            }
        } else if (request == 200) {
            if (resultcode == RESULT_OK) {
                // An empty intent only signals success; the caller gets no address data from here.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }
    }

    @Override
    public void onTaskCompleted(String result, int id) {
        alsy.setVisibility(View.GONE);
        if (id == 1) {
            addData(result);
        } else if (id == 2) {
            // Id 2 carries a delete reply: "ok" reloads the list, "duplikat" explains that the
            // address is tied to an unfinished transaction, and any other status or a parse error
            // shows nothing.
            try {
                JSONObject jo = new JSONObject(result);
                if (jo.optString("status").equals("ok")) {
                    Toasty.success(this, "Alamat telah dihapus", Toasty.LENGTH_LONG, true).show();
                    getData();
                } else if (jo.optString("status").equals("duplikat")) {
                    new AlertDialog.Builder(AlamatSaya.this)
                            .setMessage("Alamat ini sedang digunakan pada transaksi anda.\n\nAlamat bisa dihapus jika seluruh transaksi anda telah berstatus 'SELESAI'.")
                            .setPositiveButton("Oke", null)
                            .show();
                }
            } catch (Exception e) {

            }
        } else if (id == 3) {
            // Id 3 is the change-of-main-address reply, and GueUtils.cekStatusRespon decides
            // success; on failure nothing is shown. The toast below appears in every success
            // branch, including after finish().
            if (GueUtils.cekStatusRespon(result)) {
                if (getIntent().getStringExtra("dari") != null) {
                    String dari = getIntent().getStringExtra("dari");
                    if (dari.equals("konfirmasi")) {
                        setResult(RESULT_OK, new Intent());
                        finish();
                    } else {
                        getData();
                    }
                } else {
                    getData();
                }
                Toasty.success(this, "Alamat utama telah diubah", Toasty.LENGTH_LONG, true).show();

            }
        }
    }

    @Override
    public void onTimeOut() {
        // On a timeout the empty-state panel is shown so the screen is not left blank.
        no_data.setVisibility(View.VISIBLE);

    }

    /**
     * Rebuilds the whole list from a reply shaped as {status, data:[...]}. Each call replaces the
     * adapter and layout manager, so a reload after an add or delete shows the server's current
     * set.
     */
    private void addData(String jsonlist) {
        ArrayList<list_alamat> listRetail = new ArrayList<>();
        try {
            JSONObject jRoo = new JSONObject(jsonlist);
            if (jRoo.optString("status").equals("ok")) {
                // suksesnya dapat data
                JSONArray dataArray = jRoo.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject alamatObj = dataArray.getJSONObject(i);
                    // Missing keys read as empty strings through optString. For example, kecamatan
                    // "Coblong", kota "Bandung" and provinsi "Jawa Barat" give "Coblong, Bandung,
                    // Provinsi Jawa Barat".
                    String alamat_port = alamatObj.optString("kecamatan") + ", " + alamatObj.optString("kota") + ", Provinsi " + alamatObj.optString("provinsi");
                    String detail_alamat = alamatObj.optString("alamat_lengkap");
                    // Recipient line in the form name (phone). A missing id or default flag
                    // becomes 0 through optInt.
                    String detail_pengirim = alamatObj.optString("nama_penerima") + " (" + alamatObj.optString("nomor_telepon") + ")";

                    listRetail.add(new list_alamat(
                            alamatObj.optInt("id_alamat"),
                            alamat_port,
                            detail_alamat,
                            detail_pengirim, alamatObj.optInt("default_ekspedisi")));
                }
                // An "ok" reply with an empty data array still hides the empty panel and shows an
                // empty list.
                no_data.setVisibility(View.GONE);
                adapter = new Recycler_Alamat(this, listRetail);
                layoutManager = new LinearLayoutManager(this);
                rv_alamat.setLayoutManager(layoutManager);
                rv_alamat.setHasFixedSize(true);
                rv_alamat.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                // A non-ok status shows the empty panel but leaves any previously set adapter in
                // place.
                no_data.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // Malformed JSON, or a data field that is not an array, lands here and only shows a
            // retry hint.
            Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up arrow closes the screen and returns no result.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
