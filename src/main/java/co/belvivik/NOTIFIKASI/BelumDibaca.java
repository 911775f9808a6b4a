package co.belvivik.NOTIFIKASI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.InfiniteScrollRecycle;
import co.belvivik.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

// Tab notifikasi yang belum dibaca
public class BelumDibaca extends Fragment implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {
    private RecyclerView rv_belum_dibaca;
    private ProgressBar progress_notif;
    private View notif_belum_nodata;
    Recycler_Notifikasi adapter;
    InfiniteScrollRecycle infiniteScrollRecycle;
    int sort = 0;

    public BelumDibaca() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_belum_dibaca, container, false);
        rv_belum_dibaca = view.findViewById(R.id.rv_belum_dibaca);
        progress_notif = view.findViewById(R.id.progress_notif);
        notif_belum_nodata = view.findViewById(R.id.notif_belum_nodata);
        getData(1);
        return view;
    }

    private void getData(int kode) {
        HashMap<String, String> hash = new HashMap<>();
        hash.put("url", getString(R.string.endpoint) + "akun/notifikasi/get_notif.php");
        hash.put("status", "belum_dibaca");
        hash.put("sort", String.valueOf(sort));
        new HttpRequesterNew(getActivity(), hash, kode, this);
    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        if (!isAdded()) return;
        progress_notif.setVisibility(View.GONE);
        ArrayList<list_notif> data = new ArrayList<>();
        try {
            JSONObject jObj = new JSONObject(response);
            if (jObj.optString("status").equals("ok")) {
                JSONArray jsonArray = jObj.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject notif = jsonArray.getJSONObject(i);
                    data.add(new list_notif(notif.optString("id_notifikasi"), notif.optString("judul_notif"),
                            notif.optString("isi_notif"), notif.optString("tipe_tujuan"), notif.optString("tujuan"),
                            notif.optString("tanggal"), false, false));
                }
            }
        } catch (Exception e) {
            GueUtils.logTryError(getActivity(), e);
        }
        if (requestCode == 1) {
            if (data.isEmpty()) {
                tampilKosong();
                return;
            }
            adapter = new Recycler_Notifikasi(getActivity(), data, 0);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            infiniteScrollRecycle = new InfiniteScrollRecycle(layoutManager, this);
            rv_belum_dibaca.setLayoutManager(layoutManager);
            rv_belum_dibaca.addOnScrollListener(infiniteScrollRecycle);
            rv_belum_dibaca.setAdapter(adapter);
        } else {
            adapter.removeNull();
            if (data.isEmpty()) {
                infiniteScrollRecycle.addEndOfRequests();
            } else {
                adapter.addData(data);
            }
            infiniteScrollRecycle.setLoaded();
        }
    }

    @Override
    public void onLoadMore() {
        rv_belum_dibaca.post(new Runnable() {
            @Override
            public void run() {
                adapter.addNullData();
            }
        });
        sort += 8;
        getData(2);
    }

    @Override
    public void onTimeOut() {
        if (isAdded() && adapter == null) {
            progress_notif.setVisibility(View.GONE);
            tampilKosong();
        } else if (isAdded()) {
            adapter.removeNull();
            sort -= 8;
            infiniteScrollRecycle.setLoaded();
        }
    }

    private void tampilKosong() {
        notif_belum_nodata.setVisibility(View.VISIBLE);
        ((TextView) notif_belum_nodata.findViewById(R.id.textView40)).setText("Belum ada notifikasi baru");
        ((ImageView) notif_belum_nodata.findViewById(R.id.imageView17)).setImageResource(R.drawable.notification);
    }

    public void checkUlang() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
