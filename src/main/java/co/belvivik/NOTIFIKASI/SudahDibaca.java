/*
 * Fragment that lists the notifications the server returns for status "sudah_dibaca", building
 * each with baca true, a page at a time. onCreateView sends request code 1, and its reply builds
 * the adapter, the layout manager and the scroll listener. Later pages come through onLoadMore,
 * which appends a loading placeholder and, after 1500 ms, raises sort by 8 and sends request code
 * 2. onTaskCompleted routes each reply by its code; data_sort drops the placeholder and then
 * either appends the page or ends paging, and onTimeOut undoes both the placeholder and the offset
 * step. The sort offset, the adapter and infiniteScrollRecycle are shared by all of these
 * callbacks.
 */
package co.belvivik.NOTIFIKASI;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.FRAGMENT_UTAMA.InfiniteScrollRecycle;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SudahDibaca extends Fragment implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {

    private RecyclerView rvView;
    private ProgressBar progress_notif;
    private NestedScrollView nested;
    Recycler_Notifikasi adapter;
    private LinearLayoutManager layoutManager;
    InfiniteScrollRecycle infiniteScrollRecycle;
    /**
     * Offset sent with each request. It starts at 0, grows by 8 per page (0, 8, 16 after two
     * loads) and drops back by 8 on a timeout.
     */
    int sort = 0;

    public SudahDibaca() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sudah_dibaca, container, false);
        nested = view.findViewById(R.id.nested_notif);
        progress_notif = view.findViewById(R.id.progress_notif2);
        rvView = view.findViewById(R.id.rv_sudah_dibaca);
        // Code 1 marks the first page, whose reply builds the list.
        getDataBaca(1);
        return view;
    }

    /**
     * valkey becomes the request code that onTaskCompleted switches on: 1 for the first page, 2
     * for later pages.
     */
    public void getDataBaca(int valkey){
        HashMap hash = new HashMap();
        hash.put("url", getString(R.string.endpoint) + "akun/notifikasi/get_notif.php");
        hash.put("status", "sudah_dibaca");
        hash.put("sort", String.valueOf(sort));
        new HttpRequesterNew(getActivity(), hash, valkey, this);
    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        // A reply can arrive after the fragment is detached; isAdded keeps such replies from
        // touching its views.
        if (isAdded()) {
            progress_notif.setVisibility(View.GONE);
            if (requestCode == 1) {
                addData(response);
            } else if (requestCode == 2) {
                // Paging reply: the placeholder is dropped and the scroll listener is released for
                // the next load.
                data_sort(response);
                infiniteScrollRecycle.setLoaded();
            }
        }
    }

    /**
     * Parses the first page, giving each item baca true and hapus false and the adapter status 1.
     * If the status is not "ok" or the data array is empty, no adapter is attached and adapter
     * stays null, which onTimeOut and checkUlang check for.
     */
    private void addData(String response){
        ArrayList<list_notif> data = new ArrayList<>();
        try {
            JSONObject jObj = new JSONObject(response);
            if (jObj.optString("status").equals("ok")) {
                JSONArray jsonArray = jObj.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject notif_dibaca = jsonArray.getJSONObject(i);
                    data.add(new list_notif (
                            notif_dibaca.optString("id_notifikasi"),
                            notif_dibaca.optString("judul_notif"),
                            notif_dibaca.optString("isi_notif"),
                            notif_dibaca.optString("tipe_tujuan"),
                            notif_dibaca.optString("tujuan"),
                            notif_dibaca.optString("tanggal"),
                            true,
                            false
                    ));
                    adapter = new Recycler_Notifikasi(getActivity(), data, 1);
                    layoutManager = new LinearLayoutManager(getContext());
                    infiniteScrollRecycle = new InfiniteScrollRecycle(layoutManager, this);
                    // Scroll events come from the NestedScrollView, not from the RecyclerView, so
                    // the paging listener is attached there.
                    nested.setOnScrollChangeListener(infiniteScrollRecycle);
                    rvView.setLayoutManager(layoutManager);
                    rvView.setHasFixedSize(false);
                    rvView.setAdapter(adapter);
                }
            }
        } catch (JSONException e) {
            // A malformed reply only shows a warning toast, and no list is attached.
            Toasty.warning(getActivity(),"Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoadMore() {
        //Memasukkan array null
        rvView.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the view's queue, so the placeholder is inserted after the current
                // scroll callback returns instead of inside it.
                adapter.addNullData();
            }
        });
        //Request pada server
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 1500 ms the next page is requested only if the fragment is still visible.
                // Otherwise the placeholder stays in the list and sort is unchanged; when it does
                // run, sort moves one page ahead first, for example from 8 to 16.
                if (isVisible()) {
                    sort += 8;
                    getDataBaca(2);
                }
            }
        }, 1500);
    }

    /**
     * Removes the placeholder first, while it is still last, then parses the page. An "ok" reply
     * appends its items, even when there are none. Any other status releases the listener and
     * marks the end of requests.
     */
    private void data_sort(String response){
        //Menghilangkan array null
        adapter.removeNull();
        ArrayList<list_notif> data = new ArrayList<>();
        try {
            JSONObject jObj = new JSONObject(response);
            if (jObj.optString("status").equals("ok")) {
                JSONArray jsonArray = jObj.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject notif_dibaca = jsonArray.getJSONObject(i);
                    data.add(new list_notif (
                            notif_dibaca.optString("id_notifikasi"),
                            notif_dibaca.optString("judul_notif"),
                            notif_dibaca.optString("isi_notif"),
                            notif_dibaca.optString("tipe_tujuan"),
                            notif_dibaca.optString("tujuan"),
                            notif_dibaca.optString("tanggal"),
                            true,
                            false
                    ));
                }
                adapter.addData(data);
            } else {
                infiniteScrollRecycle.setLoaded();
                infiniteScrollRecycle.addEndOfRequests();
            }
        } catch (JSONException e) {
            Toasty.warning(getActivity(),"Silahkan ulangi kembali", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The null checks skip the rollback when the first request (code 1) times out before any
     * adapter exists. Otherwise the placeholder is removed and sort steps back 8, from 16 to 8 for
     * example, so the next load asks for the same offset again.
     */
    @Override
    public void onTimeOut() {
        if (isAdded()) {
            progress_notif.setVisibility(View.GONE);
            if (infiniteScrollRecycle != null && adapter != null) {
                adapter.removeNull();
                sort -= 8;
                infiniteScrollRecycle.setLoaded();
            }
        }
    }

    /**
     * Rebinds every row so each one rereads the activity's pilih_hapus flag and its own hapus
     * flag; does nothing until the first page has built the adapter.
     */
    public void checkUlang() {
        if (adapter != null)
        adapter.notifyDataSetChanged();
    }
}
