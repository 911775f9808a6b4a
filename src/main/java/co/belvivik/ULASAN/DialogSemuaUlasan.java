/*
 * Shows a full-screen list of reviews for the item whose id arrives in the "id_barang" argument,
 * and loads more as the user scrolls. onStart sends the first request once with code 1 and sort 0.
 * onTaskCompleted then builds the whole list and attaches the adapter and the
 * InfiniteScrollRecycle listener. When scrolling reaches the end, onLoadMore adds a placeholder
 * row, waits 1200 ms, raises sort by 10 and sends a code 2 request. data_sort then removes the
 * placeholder and appends that page. The sort field is shared by every request and steps 0, 10,
 * 20, and so on.
 */
package co.belvivik.ULASAN;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.HttpRequesterNew;
import co.belvivik.InfiniteScrollRecycle;
import co.belvivik.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogSemuaUlasan extends androidx.fragment.app.DialogFragment implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener{

    /**
     * Guards the first request, because onStart runs again each time the fragment becomes visible
     * and would otherwise reload and rebuild the list.
     */
    Boolean loaded = false;
    RecyclerView rv_semua_ulasan;
    String id_barang;
    ProgressBar progres_semuaulasan;
    RecycleUlasan recycleUlasan;
    ArrayList<List_SemuaUlasan> list_ulasan;
    InfiniteScrollRecycle infiniteScrollRecycle;
    /**
     * Sent as the "sort" parameter. It is 0 for the first request and grows by 10 just before each
     * later page request, so pages go out as 10, 20, 30.
     */
    int sort = 0;
    TextView ulasan_title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_semuaulasan, container, false);

        ImageButton btn_close = view.findViewById(R.id.button_close);
        rv_semua_ulasan = view.findViewById(R.id.rv_semua_ulasan);
        progres_semuaulasan = view.findViewById(R.id.progres_semuaulasan);
        ulasan_title = view.findViewById(R.id.ulasan_title);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if(getArguments() != null) {
            id_barang = getArguments().getString("id_barang");
            if (getArguments().getString("ulasan_title") != null) {
                String ul_title;
                // Titles longer than 29 characters are cut to their first 28 and get "..." added,
                // so a 35-character title shows as 31 characters. A title of exactly 29 characters
                // is kept whole.
                if (getArguments().getString("ulasan_title").length() > 29) {
                    ul_title = getArguments().getString("ulasan_title").substring(0, 28) + "...";
                } else {
                    ul_title = getArguments().getString("ulasan_title");
                }
                ulasan_title.setText(ul_title);
            }
        }else{
            // Without arguments there is no item id to query, so the dialog closes itself.
            dismiss();
        }

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the full-screen theme is in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Done in onStart because the dialog window exists by then. MATCH_PARENT on both axes
            // fills the screen.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
        if(!loaded){
            HashMap<String,String> params = new HashMap<>();
            params.put("url", getString(R.string.endpoint)+"akun/ulasan/get_semua_ulasan.php");
            params.put("id_barang", id_barang);
            params.put("sort", String.valueOf(sort));
            // Code 1 tells onTaskCompleted that this response is the first page and that the list
            // must be built from scratch.
            new HttpRequesterNew(getActivity(), params, 1, this);
            loaded = true;
        }
    }

    @Override
    public void onTaskCompleted(String responee, int code) {
        // The spinner is hidden for every response code, including later pages.
        progres_semuaulasan.setVisibility(View.GONE);
        if(code == 1){
            try{
                JSONObject json = new JSONObject(responee);
                list_ulasan = new ArrayList<>();

                // The first constructor argument is the row type read by RecycleUlasan. Here 4 has
                // blank text, 2 holds the rating counts, 4 again heads "Semua Ulasan", 3 is used
                // for each review and 5 marks that there are no reviews.
                list_ulasan.add(new List_SemuaUlasan(4, " "));

                if(json.has("total_rating")){
                    JSONObject total_rating = json.getJSONObject("total_rating");
                    // Counts run from ra5 down to ra1. optInt gives 0 for any missing key, so a
                    // partial object still produces a row.
                    list_ulasan.add(new List_SemuaUlasan(2, total_rating.optInt("ra5"),
                            total_rating.optInt("ra4"),
                            total_rating.optInt("ra3"),
                            total_rating.optInt("ra2"),
                            total_rating.optInt("ra1")));

                }

                if(json.has("semua_ulasan")){
                    list_ulasan.add(new List_SemuaUlasan(4, "Semua Ulasan"));

                    JSONArray array = json.getJSONArray("semua_ulasan");
                    for(int a = 0; a < array.length(); a++){
                        JSONObject obj = array.getJSONObject(a);
                        // optString gives an empty string and optInt gives 0 for missing keys, so
                        // one incomplete review does not stop the loop.
                        List_SemuaUlasan lst = new List_SemuaUlasan(3, obj.optString("id_ulasan"),
                                obj.optString("isi_ulasan"),
                                obj.optString("tanggal_ulasan"),
                                obj.optString("url_gambar_ulasan"),
                                obj.optString("nama_user"),
                                obj.optString("foto_profil"),
                                obj.optString("anonim"),
                                obj.optInt("rating"),
                                obj.optString("balasan_admin"));

                        list_ulasan.add(lst);
                    }
                }else{
                    //pesan error jika ulasan tidak ada
                    list_ulasan.add(new List_SemuaUlasan(5,""));
                }
                // The adapter receives the full first list; later pages reach it only through
                // addData in data_sort.
                recycleUlasan = new RecycleUlasan(getActivity(), list_ulasan, id_barang, "");
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

                rv_semua_ulasan.setHasFixedSize(true);
                rv_semua_ulasan.setLayoutManager(layoutManager);
                infiniteScrollRecycle = new InfiniteScrollRecycle(layoutManager, this);
                // setLoaded is called here and again after each later page in onTaskCompleted, at
                // the points where a request has finished.
                infiniteScrollRecycle.setLoaded();
                rv_semua_ulasan.setOnScrollListener(infiniteScrollRecycle);
                rv_semua_ulasan.setAdapter(recycleUlasan);
            }catch(Exception e){

            }
        }else if(code == 2){
            // Code 2 is a later page, which is appended rather than rebuilt. setLoaded still runs
            // even when data_sort fails, because data_sort catches its own exception.
            data_sort(responee);
            infiniteScrollRecycle.setLoaded();
        }
    }

    private void data_sort(String respon){
        // Removes the placeholder row that onLoadMore added, before the new rows are appended
        // after it.
        recycleUlasan.removeNull();
        ArrayList<List_SemuaUlasan> new_list = new ArrayList<>();
        try{
            JSONObject json = new JSONObject(respon);
            if(json.has("semua_ulasan")){
                JSONArray array = json.getJSONArray("semua_ulasan");
                for(int a = 0; a < array.length(); a++){
                    JSONObject obj = array.getJSONObject(a);
                    List_SemuaUlasan lst = new List_SemuaUlasan(3, obj.optString("id_ulasan"),
                            obj.optString("isi_ulasan"),
                            obj.optString("tanggal_ulasan"),
                            obj.optString("url_gambar_ulasan"),
                            obj.optString("nama_user"),
                            obj.optString("foto_profil"),
                            obj.optString("anonim"),
                            obj.optInt("rating"),
                            obj.optString("balasan_admin"));

                    new_list.add(lst);
                }
            }else{
                // A response without "semua_ulasan" is taken as the end of the list. new_list
                // stays empty, so addData below receives nothing.
                infiniteScrollRecycle.addEndOfRequests();
            }

            recycleUlasan.addData(new_list);
            recycleUlasan.notifyDataSetChanged();
        }catch (Exception e){
            // On a parse failure no rows are added, and the user is asked to try again.
            Toasty.warning(getActivity(), "Silahkan ulangi kembali", Toasty.LENGTH_LONG).show();
        }
    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public void onLoadMore() {
        // Posted to the RecyclerView so the adapter change runs after the current scroll callback;
        // RecyclerView rejects adapter updates made during one.
        rv_semua_ulasan.post(new Runnable() {
            @Override
            public void run() {
                recycleUlasan.addNullData();
            }
        });
        // A no-argument Handler uses the looper of the calling thread, here the main thread, so
        // the delayed request runs on it after 1200 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return; // closed while waiting
                // sort rises only when the request is really sent, so a dialog closed during the
                // delay leaves it unchanged.
                sort = sort+10;
                HashMap<String,String> params = new HashMap<>();
                params.put("url", getString(R.string.endpoint)+"akun/ulasan/get_semua_ulasan.php");
                params.put("id_barang", id_barang);
                params.put("sort", String.valueOf(sort));
                // Code 2 routes the response to data_sort instead of rebuilding the list.
                new HttpRequesterNew(getActivity(), params, 2, DialogSemuaUlasan.this);
            }
        }, 1200);
    }
}
