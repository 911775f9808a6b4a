/*
 * Shows the shop's testimonial list, fetched page by page with an offset that grows by 10, and
 * lets a user whose account check passes write a testimonial through DialogTestimoni. It also has
 * public entry points to report a testimonial and to delete the user's own. Every request goes
 * through HttpRequesterNew with a code: 1 for the first page, 2 for a next page, 3 for a report
 * and 4 for a delete. onTaskCompleted dispatches on that code. The sort field is the shared paging
 * offset: getData resets it and onLoadMore advances it. The adapter and scroll listener built for
 * a code-1 response are reused by every later code-2 response.
 */
package co.belvivik.ULASAN;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.BrandUtls;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.InfiniteScrollRecycle;
import co.belvivik.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

// testimoni pengguna untuk aplikasi ini: daftar, tulis, laporkan, hapus milik sendiri
public class TestimoniActivity extends AppCompatActivity implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {

    private RecyclerView rv_testimoni;
    private ProgressBar progres_testimoni;
    private LinearLayout ulasan_nodata;
    private RecycleTestimoni recycleTestimoni;
    private InfiniteScrollRecycle infiniteScrollRecycle;
    /**
     * Offset sent as the sort parameter. It is 0 for a fresh load and is raised by 10 before each
     * next-page request, so the third page asks for sort=20.
     */
    private int sort = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testimoni);
        getSupportActionBar().setElevation(0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Testimoni " + getString(R.string.toko_name));

        rv_testimoni = findViewById(R.id.rv_testimoni);
        progres_testimoni = findViewById(R.id.progres_testimoni);
        ulasan_nodata = findViewById(R.id.ulasan_nodata);
        TextView txt_testimoni = findViewById(R.id.txt_testimoni);

        JSONObject testimoni = BrandUtls.getUlasan(this, "testimoni");
        // optBoolean defaults to true, so the write button hides only when the branding explicitly
        // sets testimoni_aktif to false. It stays visible when the object or the key is missing.
        if (testimoni != null && !testimoni.optBoolean("testimoni_aktif", true)) {
            txt_testimoni.setVisibility(View.GONE);
        }
        txt_testimoni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only when the account status check passes, and nothing happens
                // otherwise.
                if (GueUtils.onStatusAkunCheck(TestimoniActivity.this)) {
                    DialogTestimoni dialogTestimoni = new DialogTestimoni();
                    dialogTestimoni.show(getSupportFragmentManager(), "testimoni");
                    dialogTestimoni.setUlasanListener(new UlasanListener() {
                        @Override
                        public void onUlasanCreated() {
                            // Reloads from offset 0 so the new testimonial appears in a freshly
                            // built list.
                            getData();
                        }
                    });
                }
            }
        });
        getData();
    }

    /**
     * Starts a fresh first-page load. Resetting sort here means later pages count again from 0,
     * even after earlier scrolling.
     */
    private void getData() {
        sort = 0;
        progres_testimoni.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "akun/ulasan/list_testimoni.php");
        params.put("sort", String.valueOf(sort));
        // Request code 1 makes onTaskCompleted rebuild the adapter and scroll listener instead of
        // appending.
        new HttpRequesterNew(this, params, 1, this);
    }

    /**
     * Returns an empty list when status is not "ok", and the caller reads that as "no data" or
     * "end of pages". A missing data array throws, and onTaskCompleted catches it.
     */
    private ArrayList<ListTestimoni> getList(JSONObject json) throws Exception {
        ArrayList<ListTestimoni> list = new ArrayList<>();
        if (json.optString("status").equals("ok")) {
            JSONArray data = json.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.getJSONObject(i);
                // Missing keys become empty strings through optString, so rows never carry null
                // text.
                list.add(new ListTestimoni(0, o.optString("id_user"), o.optString("nama_user"), o.optString("foto_user"),
                        o.optString("isi_testimoni"), o.optString("tanggal_testimoni"), o.optString("url_gambar_testimoni")));
            }
        }
        return list;
    }

    @Override
    public void onTaskCompleted(String response, int code) {
        // Hidden before parsing, so the spinner also goes away when parsing later throws.
        progres_testimoni.setVisibility(View.GONE);
        try {
            if (code == 1) {
                ArrayList<ListTestimoni> list = getList(new JSONObject(response));
                // An empty first page shows the no-data layout instead of the list.
                ulasan_nodata.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                recycleTestimoni = new RecycleTestimoni(this, list, this);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                rv_testimoni.setLayoutManager(layoutManager);
                infiniteScrollRecycle = new InfiniteScrollRecycle(layoutManager, this);
                infiniteScrollRecycle.setLoaded();
                // Removes the listener left by an earlier fresh load. Otherwise old and new
                // InfiniteScrollRecycle instances would both trigger onLoadMore.
                rv_testimoni.clearOnScrollListeners();
                rv_testimoni.addOnScrollListener(infiniteScrollRecycle);
                rv_testimoni.setAdapter(recycleTestimoni);
            } else if (code == 2) {
                // Takes out the placeholder that onLoadMore added before appending the new page.
                // This branch relies on recycleTestimoni and infiniteScrollRecycle from an earlier
                // code-1 response.
                recycleTestimoni.removeNull();
                ArrayList<ListTestimoni> list = getList(new JSONObject(response));
                // An empty page marks the end of the list.
                if (list.isEmpty()) {
                    infiniteScrollRecycle.addEndOfRequests();
                }
                recycleTestimoni.addData(list);
                // Called even after the end marker, so the listener leaves its loading state.
                infiniteScrollRecycle.setLoaded();
            } else if (code == 3) {
                // A toast appears and the list reloads only when cekStatusRespon accepts the
                // response.
                if (GueUtils.cekStatusRespon(response)) {
                    Toasty.success(this, "Terimakasih, laporan anda telah kami terima").show();
                    getData();
                }
            } else if (code == 4) {
                if (GueUtils.cekStatusRespon(response)) {
                    Toasty.success(this, "Testimoni anda telah dihapus").show();
                    getData();
                }
            }
        } catch (Exception e) {
            GueUtils.logTryError(this, e);
            // A failed next page still clears the loading state, so scrolling can ask again.
            if (code == 2) {
                infiniteScrollRecycle.setLoaded();
            }
        }
    }

    @Override
    public void onLoadMore() {
        // The placeholder row is posted, so the adapter changes after the current scroll callback
        // instead of during it.
        rv_testimoni.post(new Runnable() {
            @Override
            public void run() {
                recycleTestimoni.addNullData();
            }
        });
        // sort is advanced only when the delayed request fires, 1200 ms after the placeholder
        // appears.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sort = sort + 10;
                HashMap<String, String> params = new HashMap<>();
                params.put("url", getString(R.string.endpoint) + "akun/ulasan/list_testimoni.php");
                params.put("sort", String.valueOf(sort));
                new HttpRequesterNew(TestimoniActivity.this, params, 2, TestimoniActivity.this);
            }
        }, 1200);
    }

    /**
     * Sends the testimonial writer's user id, and the answer comes back as code 3.
     */
    public void reportTestimoni(String id_user) {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "akun/ulasan/report_testimoni.php");
        params.put("id_user_testimoni", id_user);
        new HttpRequesterNew(this, params, 3, this);
        GueUtils.showSimpleProgressDialog(this);
    }

    /**
     * Sends only the URL with no testimonial id, and the answer comes back as code 4.
     */
    public void deleteTestioni() {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "akun/ulasan/hapus_testimoni.php");
        new HttpRequesterNew(this, params, 4, this);
        GueUtils.showSimpleProgressDialog(this);
    }

    @Override
    public void onTimeOut() {
        // Only the list spinner is hidden, and the paging state stays as it was.
        progres_testimoni.setVisibility(View.GONE);
    }

    // foto testimoni: hasil kamera/galeri dan izin diteruskan ke dialog yang memintanya (ImagePicker memakai activity ini)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only fragments that are currently visible receive the result.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
