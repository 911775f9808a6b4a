/*
 * Shows one balance history list chosen by the "tipe" intent extra, and lets the user page through
 * it by scrolling. onStart sets the title and the bottom button for that type, then getData sends
 * the first request with request code 1. onTaskCompleted parses the JSON into either top-up rows
 * or balance-note rows and installs the matching adapter. Scrolling the NestedScrollView calls
 * onLoadMore, which appends a loading row, waits, and sends a request with code 2; its reply
 * replaces that row with the next items. The field sort carries the value sent to the server
 * between these calls, and at most one of the two adapters is set.
 */
package co.belvivik.FRAGMENT_UTAMA.SALDO;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AKUN.CHAT.ImageViewerActivity;
import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.DialogKonfirmasiTopup;
import co.belvivik.FRAGMENT_UTAMA.InfiniteScrollRecycle;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaldoHistorySingleActivity extends AppCompatActivity implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {

    RecyclerView rv_riwayat_saldo_single;
    String tipe;
    /**
     * Adapter for top-up and withdraw rows; it is set only when the first page returned such rows,
     * and it is checked before adapter_saldo wherever both are tested.
     */
    Recycler_Saldo adapter_draw;
    LinearLayout topup_belum_nodata;
    /**
     * Adapter for balance-note rows when tipe is "catatan_saldo"; it stays null when the first
     * page was empty or held the other kind of row.
     */
    Recycler_HistorySaldoMember adapter_saldo;
    /**
     * Value sent as "sort": getData resets it to 0, and onLoadMore raises it by 10 before each
     * next-page request, giving 0, 10, 20 and so on.
     */
    int sort = 0;
    Button btn_top;
    ProgressBar progress_topup;
    InfiniteScrollRecycle infiniteScrollRecycle;
    /**
     * Set on the first onStart so the setup and the first request run once; a later onStart, for
     * example after returning from ImageViewerActivity, keeps the list already loaded.
     */
    boolean has_load = false;
    NestedScrollView nested_history;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_topup);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        topup_belum_nodata = findViewById(R.id.topup_belum_nodata);
        rv_riwayat_saldo_single = findViewById(R.id.rv_topup);
        progress_topup = findViewById(R.id.progress_topup);
        nested_history = findViewById(R.id.nested_history);
        btn_top = findViewById(R.id.btn_top);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(!has_load){
            has_load = true;
            // Without a "tipe" extra nothing is configured and no request is sent, while has_load
            // still becomes true.
            if(getIntent().getStringExtra("tipe") != null){
                tipe = getIntent().getStringExtra("tipe");
                // Balance notes have no action, so the button is hidden.
                if(tipe.equals("catatan_saldo")){
                    btn_top.setVisibility(View.GONE);
                    getSupportActionBar().setTitle("Catatan Saldo");
                } else if(tipe.equals("riwayat_topup")){
                    btn_top.setText("TopUp "+ GueUtils.getNamaSaldo(this));
                    getSupportActionBar().setTitle("Riwayat TopUp Saldo");
                    initializeBtnTopup();
                } else if(tipe.equals("withdraw")){
                    // Withdraw depends on the "allow_wd" flag in the "settings" preferences, which
                    // defaults to false; when it is off the screen closes, and the return keeps
                    // getData from running.
                    boolean withdraw_feature = getSharedPreferences("settings", MODE_PRIVATE).getBoolean("allow_wd", false);
                    if(!withdraw_feature){
                        Toasty.warning(this, "Fitur withdraw sudah tidak tersedia lagi", Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                    btn_top.setText("Withdrawal / Tarik Dana " + GueUtils.getNamaSaldo(this));
                    getSupportActionBar().setTitle("Pencairan Saldo");
                    initializeBtnWithdrawl();
                }
                // Any other non-null type also reaches getData, where only its length decides
                // whether a request goes out.
                getData();
            }
        }
    }

    /**
     * Binds the button for top-ups: when GueUtils.getStatusTopup is true the confirmation dialog
     * opens, otherwise GueUtils.startDialogTopup runs with the support fragment manager.
     */
    public void initializeBtnTopup(){
        btn_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(GueUtils.getStatusTopup(SaldoHistorySingleActivity.this)){
                    DialogKonfirmasiTopup topup = new DialogKonfirmasiTopup();
                    topup.display(getSupportFragmentManager(), "Topup " + GueUtils.getNamaSaldo(SaldoHistorySingleActivity.this));
                } else {
                    GueUtils.startDialogTopup(SaldoHistorySingleActivity.this, getSupportFragmentManager(), true);
                }
            }
        });
    }

    /**
     * Binds the button for withdrawals: when the amount text from GueUtils.getJumlah is exactly
     * "0", the button only shows a toast; otherwise DialogWithDrawl opens with that same amount
     * text and a title built from the balance name.
     */
    public void initializeBtnWithdrawl(){
        btn_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String total_saldo = GueUtils.getJumlah(GueUtils.getTotalSaldo(SaldoHistorySingleActivity.this));
                if(total_saldo.equals("0")){
                    Toasty.info(SaldoHistorySingleActivity.this, GueUtils.getNamaSaldo(SaldoHistorySingleActivity.this) + " saat ini adalah 0", Toast.LENGTH_LONG).show();
                    return;
                }
                DialogWithDrawl withDrawl = new DialogWithDrawl();
                withDrawl.setInfo(GueUtils.getJumlah(GueUtils.getTotalSaldo(SaldoHistorySingleActivity.this)), "Tarik Dana " + GueUtils.getNamaSaldo(SaldoHistorySingleActivity.this));
                withDrawl.show(getSupportFragmentManager(), "withdraw");
            }
        });
    }

    /**
     * Sends the first page with request code 1, so the reply lands in the first branch of
     * onTaskCompleted. The length check lets all three known types through, for example "withdraw"
     * has 8 characters; a type of 5 characters or fewer sends nothing.
     */
    private void getData(){
        if(tipe != null){
            if(tipe.length() > 5){
                sort = 0;
                HashMap<String, String> post = new HashMap<>();
                post.put("url", getString(R.string.endpoint) + "akun/saldo/get_riwayat_saldo_single.php");
                post.put("tipe_req", tipe);
                post.put("sort", String.valueOf(sort));
                new HttpRequesterNew(SaldoHistorySingleActivity.this, post, 1, this);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow closes the screen; the item is still passed on to the superclass.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes replies by request code: 1 builds the list from scratch, and 2 appends a page
     * requested by onLoadMore.
     */
    @Override
    public void onTaskCompleted(String response, int request) {
        if(request == 1){
            try {

                // Both lists are filled from the same "list_catatan" array, and tipe decides which
                // one, so only one of them can end up non-empty. optString gives an empty string
                // and optInt gives 0 for a missing key.
                ArrayList<list_riwayat_saldo> list_riwayat_topUp = new ArrayList<>();
                ArrayList<list_historysaldomember> list_riwayat_catatan = new ArrayList<>();

                JSONObject json = new JSONObject(response);
                // A status other than "ok" leaves both lists empty, which leads to the no-data
                // view below.
                if(json.optString("status").equals("ok")){
                    JSONArray list_data = json.getJSONArray("list_catatan");
                    for(int a = 0; a< list_data.length(); a++){
                        JSONObject data = list_data.getJSONObject(a);
                        if(tipe.equals("catatan_saldo")){
                            list_riwayat_catatan.add(
                                    new list_historysaldomember(
                                            data.optString("informasi_catatan"),
                                            data.optInt("jumlah_dana"),
                                            data.optString("tanggal"),
                                            data.optString("catatan_saldo"),
                                            data.optInt("saldo_terakhir"),
                                            data.optString("tipe_jumlah"),
                                            data.optString("tipe_mutasi"),
                                            data.optString("tanggal_full"),
                                            data.optString("url_gambar")
                                    )
                            );
                        } else {
                            // Top-up rows carry no information text here: the fourth argument is
                            // null, so the adapter hides that text.
                            list_riwayat_topUp.add(
                                    new list_riwayat_saldo(
                                            data.optString("tanggal_topup"),
                                            data.optString("jumlah_topup"),
                                            data.optString("status"),
                                            null,
                                            data.optString("foto_topup")
                                    )
                            );
                        }
                    }
                }
                // The scroll listener goes on the NestedScrollView rather than on the
                // RecyclerView, because the list scrolls inside it; InfiniteScrollRecycle and the
                // list share the same layout manager.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                infiniteScrollRecycle = new InfiniteScrollRecycle(linearLayoutManager, this);
                nested_history.setOnScrollChangeListener(infiniteScrollRecycle);
                rv_riwayat_saldo_single.setLayoutManager(linearLayoutManager);
                // The top-up list is checked first; when both lists are empty neither adapter is
                // set, so onLoadMore sends no further request.
                if(!list_riwayat_topUp.isEmpty()){
                    adapter_draw = new Recycler_Saldo(this, list_riwayat_topUp);
                    rv_riwayat_saldo_single.setAdapter(adapter_draw);
                } else if(!list_riwayat_catatan.isEmpty()){
                    adapter_saldo = new Recycler_HistorySaldoMember(this, list_riwayat_catatan);
                    rv_riwayat_saldo_single.setAdapter(adapter_saldo);
                } else {
                    topup_belum_nodata.setVisibility(View.VISIBLE);
                }
                progress_topup.setVisibility(View.GONE);
            } catch (JSONException e){
                Toasty.warning(SaldoHistorySingleActivity.this, "Silahkan coba kembali", Toast.LENGTH_LONG).show();
            }
        } else if(request == 2){
            try{
                // The loading row added by onLoadMore is the last item, so it is removed before
                // new rows are appended; otherwise it would stay between the old and the new
                // items.
                if(adapter_draw != null){
                    adapter_draw.removeNull();
                } else if(adapter_saldo != null){
                    adapter_saldo.removeNull();
                }
                ArrayList<list_riwayat_saldo> list_riwayat_topUp = new ArrayList<>();
                ArrayList<list_historysaldomember> list_riwayat_catatan = new ArrayList<>();

                JSONObject json = new JSONObject(response);
                if(json.optString("status").equals("ok")){
                    JSONArray list_data = json.getJSONArray("list_catatan");
                    for(int a = 0; a< list_data.length(); a++){
                        JSONObject data = list_data.getJSONObject(a);
                        if(tipe.equals("catatan_saldo")){
                            list_riwayat_catatan.add(
                                    new list_historysaldomember(
                                            data.optString("informasi_catatan"),
                                            data.optInt("jumlah_dana"),
                                            data.optString("tanggal"),
                                            data.optString("catatan_saldo"),
                                            data.optInt("saldo_terakhir"),
                                            data.optString("tipe_jumlah"),
                                            data.optString("tipe_mutasi"),
                                            data.optString("tanggal_full"),
                                            data.optString("url_gambar")
                                    )
                            );
                        } else {
                            list_riwayat_topUp.add(
                                    new list_riwayat_saldo(
                                            data.optString("tanggal_topup"),
                                            data.optString("jumlah_topup"),
                                            data.optString("status"),
                                            null,
                                            data.optString("foto_topup")
                                    )
                            );
                        }
                    }
                    // A non-empty page is appended; an empty page tells InfiniteScrollRecycle that
                    // no more pages follow.
                    if(!list_riwayat_topUp.isEmpty()){
                        adapter_draw.addData(list_riwayat_topUp);
                    } else if(!list_riwayat_catatan.isEmpty()){
                        adapter_saldo.addData(list_riwayat_catatan);
                    } else {
                        infiniteScrollRecycle.addEndOfRequests();
                    }
                } else {
                    // A status other than "ok" also ends further requests.
                    infiniteScrollRecycle.addEndOfRequests();
                }
                // Clears the loading state so the next scroll can trigger onLoadMore again; the
                // catch branch does the same, so a bad reply does not block paging.
                infiniteScrollRecycle.setLoaded();
            } catch (JSONException e){
                Toasty.warning(SaldoHistorySingleActivity.this, "Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
                infiniteScrollRecycle.setLoaded();
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // forward the result to every visible fragment
        List<Fragment> frags = getSupportFragmentManager().getFragments() ;

        for(Fragment f : frags) {
            if(f != null && f.isVisible()){
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onTimeOut() {

    }

    /**
     * Adapter for top-up and withdraw rows. A null entry in rvData stands for the loading row:
     * getItemViewType maps it to type 1, and onCreateViewHolder inflates item_loading for it,
     * while real rows use type 0 and cardview_saldo.
     */
    public class Recycler_Saldo extends RecyclerView.Adapter<Recycler_Saldo.ViewHolder> {

        private final Activity activity;
        /**
         * The constructor keeps the caller's list itself, so addNullData, removeNull and addData
         * change that same list.
         */
        private ArrayList<list_riwayat_saldo> rvData;

        Recycler_Saldo(Activity activity, ArrayList<list_riwayat_saldo> rvData) {
            this.rvData = rvData;
            this.activity = activity;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_saldo, parent, false);
                return new DataViewHolder(v);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
                return new ProgressViewHolder(v);
            }
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            if (holder instanceof DataViewHolder) {
                DataViewHolder firstViewHolder = (DataViewHolder) holder;
                firstViewHolder.status_topup.setText(rvData.get(position).getStatus());
                firstViewHolder.tanggal_topup.setText(rvData.get(position).getTanggal_topup());
                firstViewHolder.jumlah_topup.setText(GueUtils.getAngkaHarga(rvData.get(position).getJumlah_topup()));
                // The listener reads getAdapterPosition at click time, because rows can shift
                // after binding when pages or the loading row are added.
                firstViewHolder.card_saldo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Android's optString turns a JSON null into the text "null", so both
                        // "null" and an empty string mean no photo was uploaded.
                        if (!rvData.get(holder.getAdapterPosition()).getFoto().equals("null") && !rvData.get(holder.getAdapterPosition()).getFoto().equals("")) {
                            Intent i = new Intent(activity, ImageViewerActivity.class);
                            i.putExtra("url", rvData.get(holder.getAdapterPosition()).getFoto());
                            activity.startActivity(i);
                        } else {
                            Toasty.info(activity, "Belum ada foto yang diupload", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                // Rows built by SaldoHistorySingleActivity always pass null here, so on that
                // screen the information text is hidden.
                if (rvData.get(position).getInformasi() != null) {
                    firstViewHolder.linier_informasi_saldo.setVisibility(View.VISIBLE);
                    firstViewHolder.informasi_catatan_saldo.setText(rvData.get(position).getInformasi());
                    firstViewHolder.informasi_catatan_saldo.setVisibility(View.VISIBLE);
                } else {
                    firstViewHolder.informasi_catatan_saldo.setVisibility(View.GONE);
                }
                // Both branches set the color, so a recycled card does not keep the tint of an
                // earlier "Saldo Masuk" row.
                if (rvData.get(position).getStatus().equals("Saldo Masuk")) {
                    firstViewHolder.card_saldo.setCardBackgroundColor(Color.parseColor("#EFFAEF"));
                } else {
                    firstViewHolder.card_saldo.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                }
            } else if (holder instanceof ProgressViewHolder) {

            }
        }

        @Override
        public int getItemViewType(int position) {
            if (rvData.get(position) != null) {
                return 0;
            } else {
                return 1;
            }
        }

        /**
         * Appends the null placeholder, which renders as the loading row at the end of the list.
         */
        public void addNullData() {
            rvData.add(null);
            notifyItemInserted(rvData.size() - 1);
        }

        /**
         * Removes the last item; after removal size() equals the old last index, so 11 items leave
         * 10 and notifyItemRemoved(10) points at the removed row.
         */
        public void removeNull() {
            rvData.remove(rvData.size() - 1);
            notifyItemRemoved(rvData.size());
        }

        /**
         * Appends the rows and redraws the whole list instead of notifying a range.
         */
        public void addData(ArrayList<list_riwayat_saldo> addRvdata) {
            rvData.addAll(addRvdata);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return rvData.size();
        }

        class ProgressViewHolder extends ViewHolder {
            ProgressViewHolder(View view) {
                super(view);
            }
        }

        /**
         * Common base type, so one adapter type covers both the data holder and the loading
         * holder.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ViewHolder(View view) {
                super(view);
            }
        }

        class DataViewHolder extends ViewHolder {

            LinearLayout linier_informasi_saldo;
            TextView tanggal_topup;
            TextView jumlah_topup;
            TextView status_topup;
            CardView card_saldo;
            TextView informasi_catatan_saldo;

            DataViewHolder(View view) {
                super(view);
                linier_informasi_saldo = view.findViewById(R.id.linier_informasi_saldo);
                tanggal_topup = view.findViewById(R.id.tanggal_topup);
                jumlah_topup = view.findViewById(R.id.jumlah_topup);
                status_topup = view.findViewById(R.id.status_topup);
                card_saldo = view.findViewById(R.id.cardview_saldo);
                informasi_catatan_saldo = view.findViewById(R.id.informasi_catatan_saldo);
            }
        }
    }

    /**
     * Called by InfiniteScrollRecycle when the user scrolls near the end of the list.
     */
    @Override
    public void onLoadMore() {
        // The loading row is added through post, so the insertion runs after the scroll callback
        // that triggered this method.
        rv_riwayat_saldo_single.post(new Runnable() {
            @Override
            public void run() {
                if(adapter_draw != null){
                    adapter_draw.addNullData();
                } else if(adapter_saldo != null){
                    adapter_saldo.addNullData();
                }
            }
        });
        Handler handler = new Handler();
        // The request waits 1500 ms; isFinishing stops it when the screen is closing, and nothing
        // is sent when no adapter was set.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isFinishing()){
                    if(adapter_draw != null || adapter_saldo != null){
                        // Each next page raises sort by 10 before sending, and request code 2
                        // routes the reply to the append branch.
                        sort = sort + 10;
                        HashMap<String, String> post = new HashMap<>();
                        post.put("url", getString(R.string.endpoint) + "akun/saldo/get_riwayat_saldo_single.php");
                        post.put("tipe_req", tipe);
                        post.put("sort", String.valueOf(sort));
                        new HttpRequesterNew(SaldoHistorySingleActivity.this, post, 2, SaldoHistorySingleActivity.this);
                    }
                }
            }
        }, 1500);
    }
}
