/*
 * Runs a product search screen: it sends the query passed in the intent to the search endpoint and
 * shows the results in a two-column list that loads more pages as the user scrolls. Results come
 * back through onTaskCompleted, which routes on the request code. Code 1 rebuilds the list from
 * scratch through addData. Code 4 appends a page through data_sort. Codes 2 and 3 show favorite
 * and cart feedback. The fields query, sort and posisi hold the current search state, and every
 * request is built from them, so they must be updated before a request is sent.
 */
package co.belvivik;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import co.belvivik.AKUN.FavoriteActivity;
import co.belvivik.DATA_OBJEK.list_data_barang_utama;
import co.belvivik.RECYCLE_OLAH.Recycler_List_Barang;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CariActivity extends AppCompatActivity implements AsyncTaskCompleteListener, InfiniteScrollListener.OnLoadMoreListener {
    private ProgressBar progress_cari;
    private Button sort_btn, filter_btn;
    private RecyclerView rvView;
    private NestedScrollView nested_cari;
    private InfiniteScrollListener infiniteScrollListener;
    /**
     * Created in addData when a code 1 response arrives, so it stays null until the first search
     * succeeds; data_sort and onLoadMore rely on it being set.
     */
    Recycler_List_Barang adapter;
    /**
     * Holds only the items from the latest code 1 response, because addData replaces it each time;
     * pages appended later go through the adapter and are not added to this list.
     */
    ArrayList<list_data_barang_utama> listdataArray;
    private String query;

    private LinearLayout cari_nodata;
    private final String kondisi = "acak";
    private final String penawaran = "acak";
    private final String jasa = "";

    private final String [] list = new String[]{"Tidak ada", "Terbaru", "Terlama", "Harga Tertinggi", "Harga Terendah"};
    private final String [] list_ekspedisi = new String[]{"Semua", "JNE", "TIKI", "POS"};
    /**
     * Starts at 0, so the first page begins at the first result; onLoadMore raises it by 10 for
     * each further page, and a new query or a new sort order resets it to 0.
     */
    String list_terpilih = "Paling Sesuai";
    private int posisi_klik = 0;
    /**
     * Starts at 0, so the first page begins at the first result; onLoadMore raises it by 10 for
     * each further page, and a new query or a new sort order resets it to 0.
     */
    private int sort = 0;
    /**
     * Offset sent as "posisi" for paging.
     */
    private int posisi = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cari);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The title and the first request both use this extra, so the screen expects the caller to
        // supply a search text.
        query = getIntent().getStringExtra("query");

        cari_nodata = findViewById(R.id.cari_nodata);
        progress_cari = findViewById(R.id.progress_cari);

        filter_btn = findViewById(R.id.filter_btn);
        sort_btn = findViewById(R.id.sort_btn);
        rvView = findViewById(R.id.rv_cari);
        nested_cari = findViewById(R.id.nested_cari);

        getSupportActionBar().setTitle(query);

        // First-page request for the incoming query, sent with request code 1 so its response is
        // handled by addData.
        HashMap<String, String> request = new HashMap<>();
        request.put("url", getString(R.string.endpoint) + "dashboard/cari_produk.php");
        request.put("cari_query",query);
        request.put("sort", String.valueOf(sort));
        request.put("posisi", String.valueOf(posisi));
        request.put("show_empty", String.valueOf(GueUtils.getShowEmpty(this)));
        new HttpRequesterNew(this, request, 1, this);

        // Single-choice adapter over the sort labels; its positions 0 to 4 are sent directly as
        // the "sort" value.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, list);
        ArrayAdapter<String> list_panah = new ArrayAdapter<>(CariActivity.this, android.R.layout.simple_spinner_dropdown_item, list_ekspedisi);


        sort_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog settingsDialog = new Dialog(CariActivity.this);
                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.dialog_sort, null);
                settingsDialog.setContentView(dialogLayout);
                settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                ListView list_urut = (ListView) dialogLayout.findViewById(R.id.list_urut);
                Button button = dialogLayout.findViewById(R.id.sort_click);
                list_urut.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                list_urut.setAdapter(adapter);

                // Pre-checks the last confirmed choice so the dialog reopens on the current order.
                list_urut.setItemChecked(posisi_klik, true);
                list_urut.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    }
                });

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The checked row becomes the sort code: choosing "Harga Terendah" at
                        // index 4 sends sort=4, and the response rebuilds the list through code 1.
                        posisi_klik = list_urut.getCheckedItemPosition();
                        sort = posisi_klik;
                        posisi = 0; // a new order starts again from the first page
                        HashMap<String, String> request = new HashMap<>();
                        request.put("url", getString(R.string.endpoint) + "dashboard/cari_produk.php");
                        request.put("cari_query",query);
                        request.put("sort", String.valueOf(sort));
                        request.put("show_empty", String.valueOf(GueUtils.getShowEmpty(CariActivity.this)));
                        new HttpRequesterNew(CariActivity.this, request, 1, CariActivity.this);
                        settingsDialog.dismiss();
                    }
                });

                settingsDialog.show();
            }
        });

        filter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toasty.info(CariActivity.this, "Saat ini filter belum bisa digunakan.").show();
            }
        });
    }

    @Override
    public void onTaskCompleted(String response, int urlRequest) {
        // Hides the spinner for every request code, including favorite and cart results.
        progress_cari.setVisibility(View.GONE);

        if (urlRequest == 1){
            addData(response);
        }else if (urlRequest == 2){
            // The response can arrive after the screen has closed; building a Dialog on a
            // destroyed activity would fail, so the dialog is skipped then.
            if (!isDestroyed()){
                final Dialog settingsDialog = new Dialog(this);

                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.add_favorite_dialog, null);
                settingsDialog.setContentView(dialogLayout);
                settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView nama_fav = dialogLayout.findViewById(R.id.nama_fav);
                Button lihat_fav = dialogLayout.findViewById(R.id.lihat_fav);
                Button tutup_fav = dialogLayout.findViewById(R.id.tutup_fav);

                lihat_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isDestroyed()){
                            Intent favo = new Intent(CariActivity.this, FavoriteActivity.class);
                            startActivity(favo);
                            settingsDialog.dismiss();
                        }
                    }
                });

                tutup_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingsDialog.dismiss();
                    }
                });

                nama_fav.setText("Produk telah ditambahkan ke favorit");
                settingsDialog.show();
            }
        }else if (urlRequest == 3){
            // Cart result: only status "ok" counts as success, and a parse failure shows the same
            // warning as a refusal.
            try {
                JSONObject object = new JSONObject(response);

                if (object.optString("status").equals("ok")){
                    Toasty.success(this, "Produk telah ditambahkan ke keranjang belanja", Toasty.LENGTH_LONG).show();
                }else {
                    Toasty.warning(this, "Produk gagal ditambahkan ke keranjang belanja", Toasty.LENGTH_LONG).show();
                }
            }catch (Exception e){
                Toasty.warning(this, "Produk gagal ditambahkan ke keranjang belanja", Toasty.LENGTH_LONG).show();
            }
        }else if (urlRequest == 4){
            // Appends the next page, then calls setLoaded so the scroll listener can ask for
            // another page.
            data_sort(response);
            infiniteScrollListener.setLoaded();
        }
    }

    /**
     * Adds one page of results to the existing adapter. It first calls removeNull to drop the
     * placeholder row that onLoadMore added. A status of "none" calls addEndOfRequests on the
     * scroll listener. Otherwise each entry in "data" becomes a list item. addData is still called
     * when no rows were built. A malformed response shows a retry warning, and setLoaded is still
     * called afterwards in onTaskCompleted.
     */
    private void data_sort(String respon){
        adapter.removeNull();

        ArrayList<list_data_barang_utama> listDataInstant = new ArrayList<>();
        try {
            JSONObject responObj = new JSONObject(respon);

            if (responObj.optString("status").equals("none")){
                infiniteScrollListener.addEndOfRequests();;
            }else {
                if (responObj.has("data")){
                    JSONArray dataArray = responObj.getJSONArray("data");

                    for (int a = 0; a < dataArray.length() ; a++){
                        JSONObject batasObj = dataArray.getJSONObject(a);

                        // Unlike addData, this path reads harga_barang_asli from the response
                        // instead of using "0".
                        listDataInstant.add(new list_data_barang_utama(batasObj.optString("id_barang"), batasObj.optString("nama_barang"), batasObj.optString("harga_barang"), batasObj.optString("kondisi_barang"), batasObj.optString("url_gambar_barang"), batasObj.optString("harga_barang_asli"), batasObj.optString("kota"), batasObj.optString("harga_grosir"), batasObj.optString("delivery_setting"), batasObj.optString("setting_barang"), batasObj.optString("kecamatan"), GueUtils.getSettingAksi(this)));
                    }
                }
            }

            adapter.addData(listDataInstant);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            Toasty.warning(this, "Silahkan ulangi kembali", Toasty.LENGTH_LONG).show();
        }
    }


    /**
     * Rebuilds the whole result list from a code 1 response. With status "ok", each entry becomes
     * an item unless its own status is "none", which shows the no-data message instead. A new
     * adapter, layout manager and scroll listener are then created, so results from an earlier
     * search or sort are dropped. Any other status hides the list and shows the not-found text. A
     * JSON error shows a retry warning and leaves the current views as they were.
     */
    private void addData(String respon){
        listdataArray = new ArrayList<>();

        try {
            JSONObject response = new JSONObject(respon);

            if (response.optString("status").equals("ok")){
                rvView.setVisibility(View.VISIBLE);

                JSONArray dataArray = response.getJSONArray("data");
                for (int a = 0; a < dataArray.length() ; a++){
                    JSONObject batasObj = dataArray.getJSONObject(a);

                    if (!batasObj.optString("status").equals("none")) {
                        listdataArray.add(new list_data_barang_utama(batasObj.optString("id_barang"), batasObj.optString("nama_barang"), batasObj.optString("harga_barang"), batasObj.optString("kondisi_barang"), batasObj.optString("url_gambar_barang"), "0", batasObj.optString("kota"), batasObj.optString("harga_grosir"), batasObj.optString("delivery_setting"), batasObj.optString("setting_barang"), batasObj.optString("kecamatan"), GueUtils.getSettingAksi(this)));
                    }else {
                        cari_nodata.setVisibility(View.VISIBLE);
                        TextView query_nodata = findViewById(R.id.query_nodata);
                        query_nodata.setText("Kata kunci '" + query + "' tidak ditemukan");
                    }                }

                // A fresh adapter per search means removeNull and addNullData in the paging path
                // always work on the current result set.
                adapter = new Recycler_List_Barang(this, listdataArray, rvView);

                // The "stage" setting picks a staggered grid; otherwise a uniform grid. Both use
                // two columns, and the scroll listener is bound to whichever manager is used.
                if (GueUtils.getPengaturanLanjutanBool(this, "stage")){
                    StaggeredGridLayoutManager lmr_barang = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                    rvView.setLayoutManager(lmr_barang);
                    infiniteScrollListener = new InfiniteScrollListener(lmr_barang, this);
                }else {
                    GridLayoutManager lmr_barang = new GridLayoutManager(this, 2 );
                    rvView.setLayoutManager(lmr_barang);
                    infiniteScrollListener = new InfiniteScrollListener(lmr_barang, this);
                }

                rvView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // Scrolling is tracked on the NestedScrollView rather than the RecyclerView, since
                // the list sits inside that scroll container.
                nested_cari.setOnScrollChangeListener(infiniteScrollListener);

                // Marks the listener as not loading, so the first scroll to the bottom can trigger
                // onLoadMore.
                infiniteScrollListener.setLoaded();
            }else {
                cari_nodata.setVisibility(View.VISIBLE);
                TextView query_nodata = findViewById(R.id.query_nodata);
                query_nodata.setText("Kata kunci '" + query + "' tidak ditemukan");

                rvView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            Toasty.warning(this, "Silahkan ulangi kembali", Toasty.LENGTH_LONG).show();
        }
    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow closes this screen and returns to the caller.
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cari_menu, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.cari).getActionView();
        searchView.setQueryHint("Kata Kunci...");

        // Shows the current query in the search box without resubmitting it.
        searchView.setQuery(query, false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query_str) {
                // Queries shorter than three characters are rejected with a hint: "tv" has length
                // 2 and sends nothing, while "tas" is sent.
                if (query_str.length() < 3){
                    Toasty.info(CariActivity.this, "Minimal 3 Karakter", Toasty.LENGTH_LONG, true).show();
                    return true;
                }else {
                    getSupportActionBar().setTitle(query_str);
                    HashMap<String, String> request = new HashMap<>();
                    request.put("url", getString(R.string.endpoint) + "dashboard/cari_produk.php");
                    request.put("cari_query", query_str);
                    request.put("sort", String.valueOf(sort));
                    request.put("show_empty", String.valueOf(GueUtils.getShowEmpty(CariActivity.this)));
                    // The new query and a reset offset are stored before the request is sent, so
                    // later pages and sort changes apply to this query.
                    query = query_str;
                    posisi = 0;
                    progress_cari.setVisibility(View.VISIBLE);
                    cari_nodata.setVisibility(View.GONE);
                    new HttpRequesterNew(CariActivity.this, request, 1, CariActivity.this);
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });


        return true;
    }



    /**
     * Called by the scroll listener when the end of the list is reached. It adds a placeholder row
     * and, after 1200 ms, requests the next ten results with code 4. The parity test uses the size
     * of the first page only: with 10 items paging proceeds, with 9 it never starts.
     */
    @Override
    public void onLoadMore() {
        // Request the next page of results once the end of the list is reached
        if (listdataArray.size() % 2 == 0){
            adapter.addNullData();
            adapter.notifyDataSetChanged();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed task may run after the screen is gone, so it sends nothing then.
                    if (!isDestroyed()){
                        // Offset advances in steps of ten: the first load sends posisi=10, the
                        // next 20, and so on.
                        posisi = posisi + 10;
                        HashMap<String, String> request = new HashMap<>();
                        request.put("url", getString(R.string.endpoint) + "dashboard/cari_produk.php");
                        request.put("cari_query", query);
                        request.put("sort", String.valueOf(sort));
                        request.put("posisi", String.valueOf(posisi));
                        request.put("show_empty", String.valueOf(GueUtils.getShowEmpty(CariActivity.this)));
                        new HttpRequesterNew(CariActivity.this, request, 4, CariActivity.this);
                    }
                }
            }, 1200);
        }
    }
}
