/*
 * Shows the products of one category, taken from the id_kategori intent extra, in a two-column
 * grid, with a horizontal strip of its subcategories above it. onCreate sends the first request.
 * onTaskCompleted routes each response by its request code: code 1 rebuilds the whole grid through
 * addData, code 3 appends a page through data_sort, and codes 4 and 5 only show favorite and cart
 * feedback. Scrolling the nested scroll view calls onLoadMore, which adds a placeholder and asks
 * for the page eight items further on. The sort dialog resends a code 1 request with the chosen
 * order, so the grid is rebuilt from the first page.
 */
package co.belvivik;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import co.belvivik.AKUN.FavoriteActivity;
import co.belvivik.DATA_OBJEK.list_data_barang_utama;
import co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN.ListKategori;
import co.belvivik.RECYCLE_OLAH.Recycler_List_Barang;

import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KategoriActivity extends AppCompatActivity implements AsyncTaskCompleteListener, InfiniteScrollListener.OnLoadMoreListener {

    Button filter_btn, sort_btn;
    /**
     * Index of the row checked in the sort dialog. It is kept so the dialog reopens with the same
     * row checked, and it is copied into sort when the dialog's button is pressed.
     */
    private int posisi_klik = 0;
    LinearLayout cari_nodata;
    ProgressBar progress_cari;
    /**
     * Sort order sent to the server as a position in list, so 0 is the first label and 4 is the
     * last.
     */
    private int sort = 0;
    /**
     * Category id from the launching intent. It is sent with every request and is used to drop the
     * current category from the subcategory strip.
     */
    private String id_kategori;
    /**
     * Products parsed from the latest code 1 response. Its size decides in onLoadMore whether
     * another page is requested.
     */
    ArrayList<list_data_barang_utama> listdataArray;
    private InfiniteScrollListener infiniteScrollListener;
    /**
     * Offset sent as load_more. addData resets it to 0 and each onLoadMore adds 8, so pages start
     * at 0, 8, 16 and so on.
     */
    private int load_more = 0;
    NestedScrollView nestedScrollView;
    private Recycler_List_Barang adapter;

    RecyclerView rvSubView, rvView;

    private final String[] list_ekspedisi = {
            "Semua",
            "JNE",
            "TIKI",
            "POS",
    };

    /**
     * Labels of the sort dialog; a label's position is the sort value sent to the server.
     */
    private final String[] list = {
            "Tidak ada",
            "Terbaru",
            "Terlama",
            "Harga Tertinggi",
            "Harga Terendah",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kategori);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cari_nodata = (LinearLayout) findViewById(R.id.kategori_nodata);
        progress_cari = (ProgressBar) findViewById(R.id.progress_kategori);

        filter_btn= (Button) findViewById(R.id.filter_btn_kategori);
        sort_btn= (Button) findViewById(R.id.sort_btn_kategori);

        rvSubView = (RecyclerView) findViewById(R.id.rv_sub_kategori);
        rvView = (RecyclerView) findViewById(R.id.rv_kategori);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nestedKategori);

        // Without this extra no request is sent, so the grid stays empty and only the error toast
        // appears.
        if(getIntent().hasExtra("id_kategori")){
            id_kategori = getIntent().getStringExtra("id_kategori");
            HashMap<String, String> data_kategori = new HashMap<String, String>();
            data_kategori.put("url", getString(R.string.endpoint) + "dashboard/get_kategori.php");
            data_kategori.put("id_kategori", id_kategori);
            data_kategori.put("sort", String.valueOf(sort));
            data_kategori.put("load_more", String.valueOf(load_more));
            data_kategori.put("show_empty", String.valueOf(GueUtils.getShowEmpty(KategoriActivity.this)));
            // Request code 1 makes onTaskCompleted hand the response to addData.
            new HttpRequesterNew(this, data_kategori, 1, this);
        }else{
            Toasty.error(this, "Gagal mendapatkan id kategori", Toast.LENGTH_LONG).show();
        }

        // Single-choice adapter reused by every opening of the sort dialog.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, list);

        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list_ekspedisi);

        sort_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A new dialog is built on every click, and its checked row comes from posisi_klik
                // rather than from the previous dialog.
                final Dialog settingsDialog = new Dialog(KategoriActivity.this);
                // The title feature must be removed before setContentView, because window features
                // can't be requested once content has been added.
                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                View view2 = getLayoutInflater().inflate(R.layout.dialog_sort,null);
                settingsDialog.setContentView(view2);
                settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                final ListView list_urut = (ListView) view2.findViewById(R.id.list_urut);
                Button button = (Button) view2.findViewById(R.id.sort_click);
                list_urut.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                list_urut.setAdapter(adapter);
                list_urut.setItemChecked(posisi_klik, true);
                // A row click only moves the check mark. Nothing is applied until the dialog's
                // button is pressed.
                list_urut.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    }
                });

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The checked row is read here, not in the item listener, so only a
                        // confirmed choice changes sort.
                        posisi_klik = list_urut.getCheckedItemPosition();
                        sort = posisi_klik;
                        HashMap<String, String> data_kategori = new HashMap<String, String>();
                        data_kategori.put("url", getString(R.string.endpoint) + "dashboard/get_kategori.php");
                        data_kategori.put("id_kategori", id_kategori);
                        data_kategori.put("sort", String.valueOf(sort));
                        // Offset 0 because a new order starts from the first page. The load_more
                        // field itself is reset only when addData handles the response.
                        data_kategori.put("load_more", "0");
                        data_kategori.put("show_empty", String.valueOf(GueUtils.getShowEmpty(KategoriActivity.this)));
                        // Code 1 again, so the response replaces the grid rather than appending to
                        // it.
                        new HttpRequesterNew(KategoriActivity.this, data_kategori, 1, KategoriActivity.this);
                        settingsDialog.dismiss();
                    }
                });
                settingsDialog.show();
            }
        });

        filter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toasty.warning(KategoriActivity.this, "Fitur ini belum bisa digunakan", Toast.LENGTH_LONG).show();
            }});
    }

    @Override
    public void onTaskCompleted(String json, int from) {
        // A response can arrive after the activity is destroyed. In that case its views and
        // dialogs are left untouched.
        if(!isDestroyed()){
            // The progress bar is hidden for every response code, including codes that change
            // nothing in the grid.
            progress_cari.setVisibility(View.GONE);
            if(from == 1){
                // ini cari data kategori
                addData(json);
            }else if(from == 3){
                // ini muat data berikutnya
                data_sort(json);
                // Called after every code 3 response, whatever data_sort did with it, including
                // after a parse error.
                infiniteScrollListener.setLoaded();
            }else if(from == 4){
                if(!isDestroyed()){
                    // No request in this class uses codes 4 or 5. Here they announce that a
                    // product was added to favorites or to the cart.
                    final Dialog settingsDialog = new Dialog(this);
                    settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    View view  = getLayoutInflater().inflate(R.layout.add_favorite_dialog,null);
                    settingsDialog.setContentView(view);
                    settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    TextView nama_fav = (TextView) view.findViewById(R.id.nama_fav);
                    Button lihat_fav = (Button) view.findViewById(R.id.lihat_fav);
                    Button tutup = (Button) view.findViewById(R.id.tutup_fav);

                    lihat_fav.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!isDestroyed()){
                                // Opens FavoriteActivity and closes the dialog. The guard skips
                                // both once this activity is destroyed.
                                Intent intent = new Intent(KategoriActivity.this, FavoriteActivity.class);
                                startActivity(intent);
                                settingsDialog.dismiss();
                            }
                        }
                    });

                    tutup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            settingsDialog.dismiss();
                        }
                    });

                    nama_fav.setText("Produk telah ditambahkan ke favorit");
                    settingsDialog.show();
                }
            }else if(from == 5){
                // A reply counts as success only when status is exactly ok. Any other value, or
                // text that isn't JSON, gives the same warning.
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if(jsonObject.optString("status").equals("ok")){
                        Toasty.success(this, "Produk telah ditambahkan ke keranjang belanja", Toast.LENGTH_LONG).show();
                    }else{
                        Toasty.warning(this, "Produk gagal ditambahkan ke keranjang belanja", Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    Toasty.warning(this, "Produk gagal ditambahkan ke keranjang belanja", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onTimeOut() {

    }

    private void addData(String data){
        // A full reload restarts paging: after this, the next onLoadMore asks for offset 8.
        load_more = 0;
        // A fresh list, so results from an earlier order never mix with these.
        listdataArray = new ArrayList<list_data_barang_utama>();
        try {
            JSONObject jsonObjectCategory = new JSONObject(data);

            // A missing or non-ok status_produk leaves the list empty. The grid is still built,
            // and the no-data panel is shown below.
            if(jsonObjectCategory.has("status_produk")){
                if(jsonObjectCategory.optString("status_produk").equals("ok")){

                    JSONArray jsonArray = jsonObjectCategory.getJSONArray("data");

                    // optString gives an empty string for a missing key, so rows with absent
                    // fields still become items.
                    for(int i = 0; jsonArray.length() > i; i++){
                        JSONObject row = jsonArray.getJSONObject(i);
                        list_data_barang_utama data_barang_kategori = new list_data_barang_utama(
                                row.optString("id_barang"),
                                row.optString("nama_barang"),
                                row.optString("harga_barang"),
                                row.optString("kondisi_barang"),
                                row.optString("url_gambar_barang"),
                                row.optString("harga_barang_asli"),
                                row.optString("kota"),
                                row.optString("harga_grosir"),
                                row.optString("delivery_setting"),
                                row.optString("setting_barang"),
                                row.optString("kecamatan"),
                                GueUtils.getSettingAksi(this)
                        );
                        listdataArray.add(data_barang_kategori);
                    }
                }
            }

            rvView.setHasFixedSize(false);

            // The stage setting picks a staggered two-column grid; otherwise a regular two-column
            // grid is used. The scroll listener is built on the chosen manager, so every reload
            // also replaces the listener.
            if(GueUtils.getPengaturanLanjutanBool(this, "stage")){
                StaggeredGridLayoutManager staggeredGridLayoutManager2 = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                rvView.setLayoutManager(staggeredGridLayoutManager2);
                infiniteScrollListener = new InfiniteScrollListener(staggeredGridLayoutManager2,this);
            }else{
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2);
                rvView.setLayoutManager(gridLayoutManager);
                infiniteScrollListener = new InfiniteScrollListener(gridLayoutManager, this);
            }

            // This adapter is the one that onLoadMore and data_sort later add placeholders and
            // pages to.
            adapter = new Recycler_List_Barang(this, listdataArray, rvView);
            rvView.setAdapter(adapter);
            // Scrolling is watched on the outer NestedScrollView, not on the grid itself.
            nestedScrollView.setOnScrollChangeListener(infiniteScrollListener);
            // Puts the new listener in its loaded state before any further page is requested.
            infiniteScrollListener.setLoaded();


            if(jsonObjectCategory.has("status_sub")){
                if(jsonObjectCategory.optString("status_sub").equals("ok")){
                    JSONArray jsonArray = jsonObjectCategory.getJSONArray("data_subkategori");
                    ArrayList<ListKategori> list = new ArrayList<>();
                    for(int x = 0; jsonArray.length() > x; x++) {
                        JSONObject row = jsonArray.getJSONObject(x);
                        // The current category is left out of the strip. For example, with id 5
                        // and rows 5, 6 and 7, the strip shows 6 and 7.
                        if(!row.optString("id_kategori").equals(id_kategori)){
                            ListKategori data_kate = new ListKategori(
                                    row.optString("id_kategori"),
                                    row.optString("nama_kategori"),
                                    row.optString("gambar_kategori")
                            );
                            data_kate.setId_parent(row.optString("id_parent"));
                            list.add(data_kate);
                        }
                        // The title comes from the first row, even when that row is the current
                        // category skipped above. An empty name keeps the blank title set in
                        // onCreate.
                        if(x == 0){
                            if(!row.optString("nama_kategori").equals("")){
                                getSupportActionBar().setTitle(row.optString("nama_kategori"));
                            }
                        }
                    }

                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
                    rvSubView.setLayoutManager(linearLayoutManager);
                    // A new horizontal adapter is built on every reload. Tapping one of its cards
                    // opens another KategoriActivity for that subcategory.
                    Recycle_SubKategori adapterLaris = new Recycle_SubKategori(this, list);
                    rvSubView.setAdapter(adapterLaris);
                }
            }

            // With no products, the grid is hidden and the no-data panel is shown.
            if(listdataArray.isEmpty()){
                rvView.setVisibility(View.GONE);
                cari_nodata.setVisibility(View.VISIBLE);
            }

        }catch(JSONException e) {
            // A parse error keeps whatever was set up before it; the toast is the only sign of the
            // failure.
            Toasty.error(this, "Terjadi kesalahan saat mengambil data", Toast.LENGTH_LONG, true).show();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow closes the activity, and the item is still passed to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoadMore() {
        // An odd count is read as all data shown, because pages come in steps of 8. For example, 8
        // items lead to a request at offset 8, while 7 stop here. A count of 6 is even, so it
        // still triggers one more request.
        if(!(listdataArray.size() %2 == 0)){
            //semua data telah tampil
        }else{
            // A null entry is added as the loading placeholder; data_sort removes it before
            // appending.
            adapter.addNullData();
            adapter.notifyDataSetChanged();
            Handler handler = new Handler();
            // The request waits 1200 ms, and the guard drops it if the activity was destroyed in
            // the meantime.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!isDestroyed()) {
                        // The offset advances only when the request is actually sent, so a
                        // destroyed activity leaves it unchanged.
                        load_more = load_more + 8;
                        HashMap<String, String> data_kategori = new HashMap<String, String>();
                        data_kategori.put("url", getString(R.string.endpoint) + "dashboard/get_kategori.php");
                        data_kategori.put("id_kategori", id_kategori);
                        data_kategori.put("sort", String.valueOf(sort));
                        data_kategori.put("load_more", String.valueOf(load_more));
                        data_kategori.put("show_empty", String.valueOf(GueUtils.getShowEmpty(KategoriActivity.this)));
                        // Code 3 sends the response to data_sort and then calls setLoaded on the
                        // scroll listener.
                        HttpRequesterNew httpRequesterNew = new HttpRequesterNew(KategoriActivity.this, data_kategori, 3, KategoriActivity.this);
                    }
                }
            }, 1200);
        }
    }

    private void data_sort(String data){
        // The placeholder from onLoadMore is removed first, so it goes even when the page is empty
        // or can't be parsed.
        adapter.removeNull();
        ArrayList<list_data_barang_utama> listdataArray2 = new ArrayList<list_data_barang_utama>();
        try {
            JSONObject jsonObjectCategory = new JSONObject(data);
            if(jsonObjectCategory.has("status_produk")){
                if(jsonObjectCategory.optString("status_produk").equals("ok")){
                    JSONArray jsonArray = jsonObjectCategory.getJSONArray("data");
                    for(int i = 0; jsonArray.length() > i; i++){
                        JSONObject row = jsonArray.getJSONObject(i);
                        list_data_barang_utama data_barang_kategori = new list_data_barang_utama(
                                row.optString("id_barang"),
                                row.optString("nama_barang"),
                                row.optString("harga_barang"),
                                row.optString("kondisi_barang"),
                                row.optString("url_gambar_barang"),
                                row.optString("harga_barang_asli"),
                                row.optString("kota"),
                                row.optString("harga_grosir"),
                                row.optString("delivery_setting"),
                                row.optString("setting_barang"),
                                row.optString("kecamatan"),
                                GueUtils.getSettingAksi(this));
                        listdataArray2.add(data_barang_kategori);
                    }
                    // New rows are appended through the adapter rather than by rebuilding it.
                    adapter.addData(listdataArray2);
                    adapter.notifyDataSetChanged();
                }else{
                    // A non-ok or missing status_produk tells the scroll listener that no more
                    // pages will come.
                    infiniteScrollListener.addEndOfRequests();
                }
            }else{
                infiniteScrollListener.addEndOfRequests();
            }
        }catch(JSONException e) {
            // A parse error only shows a toast. onTaskCompleted still calls setLoaded afterwards.
            Toasty.warning(this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
        }
    }

    // adapter sub kategori
    public class Recycle_SubKategori extends RecyclerView.Adapter<Recycle_SubKategori.ViewHolder>{

        /**
         * Subcategories in the order the server sent them, without the current category.
         */
        private final ArrayList<ListKategori> rvData;
        /**
         * Used for Picasso loads and to start the next KategoriActivity.
         */
        private final Activity activity;

        public Recycle_SubKategori(Activity activity, ArrayList<ListKategori> dataArray){
            rvData = dataArray;
            this.activity = activity;
        }

        public class ViewHolder  extends RecyclerView.ViewHolder{

            TextView txt_kategori_home;
            ImageView img_kategori_home;
            CardView cardview_kategori_home;

            ViewHolder(View itemView) {
                super(itemView);
                txt_kategori_home = itemView.findViewById(R.id.txt_kategori_home);
                img_kategori_home = itemView.findViewById(R.id.img_kategori_home);
                cardview_kategori_home = itemView.findViewById(R.id.cardview_kategori_home);
            }
        }

        @Override
        public Recycle_SubKategori.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_kategori_home, parent, false);
            return new Recycle_SubKategori.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(Recycle_SubKategori.ViewHolder holder, final int position) {
            final ViewHolder holder2 = holder;
            holder2.txt_kategori_home.setText(rvData.get(position).getNama_kategori());
            // Cancelling the pending load and clearing the image stops a recycled card from
            // showing another subcategory's picture. Without it, a late load could land on the
            // wrong card, and a card with no image would keep the previous one.
            Picasso.with(activity).cancelRequest(holder2.img_kategori_home);
            holder2.img_kategori_home.setImageDrawable(null);
            // Android's optString returns the text null for a JSON null, so both that text and an
            // empty string mean no image.
            if(!rvData.get(position).getGambar_kategori().equals("null") && !rvData.get(position).getGambar_kategori().equals("")){
                // Each image is cropped to 190 by 100 before it is shown.
                Picasso.with(activity).load(rvData.get(position).getGambar_kategori()).centerCrop().resize(190,100).into(holder2.img_kategori_home);
            }
            holder2.cardview_kategori_home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, KategoriActivity.class);
                    // getAdapterPosition is read at click time rather than using the bound
                    // position, so the id matches the card's current place.
                    intent.putExtra("id_kategori", rvData.get(holder2.getAdapterPosition()).getId_kategori());
                    // Of the two extras, onCreate in this class reads only id_kategori.
                    intent.putExtra("lokasi", GueUtils.getShowLokasi(activity));
                    activity.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rvData.size();
        }
    }
}
