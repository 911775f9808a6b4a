/*
 * Fetches the app's page list once in onCreate and shows it in a RecyclerView, or shows the empty
 * view when nothing was parsed or the request timed out. Each JSON row becomes a list_halaman
 * built from eight string fields in a fixed constructor order.
 */
package co.belvivik.AKUN;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.DATA_OBJEK.list_halaman;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;
import co.belvivik.RECYCLE_OLAH.Recycler_Halaman;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListHalamanActivity extends AppCompatActivity implements AsyncTaskCompleteListener {
    RecyclerView rv_halaman;
    LinearLayout halaman_nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_halaman);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rv_halaman = findViewById(R.id.rv_halaman);
        halaman_nodata = findViewById(R.id.halaman_nodata);

        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "aplikasi/get_halaman.php");
        new HttpRequesterNew(this, params, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        // Rows parsed before an exception are kept and still shown.
        ArrayList<list_halaman> data = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optString("status").equals("ok")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject row = jsonArray.getJSONObject(i);
                    // optString gives "" for a missing key, so no field is null.
                    data.add(new list_halaman(row.optString("id_page"), row.optString("nama_page"), row.optString("icon_page"),
                            row.optString("isi_page"), row.optString("isi_lainnya"), row.optString("status"),
                            row.optString("tipe"), row.optString("posisi")));
                }
            }
        } catch (Exception e) {
            GueUtils.logTryError(this, e);
        }
        // A non-ok status gives an empty list and lands here too.
        if (data.isEmpty()) {
            halaman_nodata.setVisibility(View.VISIBLE);
        } else {
            halaman_nodata.setVisibility(View.GONE);
            // Layout manager and adapter are set only when there is data; an empty result leaves
            // the RecyclerView without either.
            rv_halaman.setLayoutManager(new LinearLayoutManager(this));
            rv_halaman.setAdapter(new Recycler_Halaman(this, data));
        }
    }

    @Override
    public void onTimeOut() {
        // A timeout only reveals the empty view.
        halaman_nodata.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
