/*
 * Shows the user's bulk-order queue in a full-screen dialog. Creating the view sends one request
 * to the queue endpoint and shows a progress bar. The reply either fills the RecyclerView or
 * reveals the empty-state layout. Both the reply and a timeout are ignored once the fragment is no
 * longer added.
 */
package co.belvivik.KONFIRMASI.BULK;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

// daftar antrian pesanan massal milik pengguna
public class DialogListBulkTransaksi extends DialogFragment implements AsyncTaskCompleteListener {

    private RecyclerView recycler_list_bulk;
    private LinearLayout halaman_nodata_bulk;
    private ProgressBar progressBar;

    /**
     * Fragments need a public no-argument constructor so that the framework can recreate them.
     */
    public DialogListBulkTransaksi() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is created, for the full-screen theme to
        // apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_list_bulk, container, false);
        ImageButton button_close = view.findViewById(R.id.button_close);
        recycler_list_bulk = view.findViewById(R.id.recycler_list_bulk);
        halaman_nodata_bulk = view.findViewById(R.id.halaman_nodata_bulk);
        progressBar = view.findViewById(R.id.p);
        recycler_list_bulk.setLayoutManager(new LinearLayoutManager(getActivity()));
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "transaksi/bulk/list_antrian.php");
        // A new request goes out every time the view is created. The reply's id is not checked,
        // since this is the only request.
        new HttpRequesterNew(getActivity(), params, 1, this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Done in onStart because the dialog window exists by then. It stretches the window to
            // fill the screen and applies the slide animation.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    @Override
    public void onTaskCompleted(String response, int id) {
        // A reply arriving after dismissal is dropped, so detached views and a null activity are
        // never used.
        if (!isAdded()) return;
        progressBar.setVisibility(View.GONE);
        ArrayList<list_antrian> listAntrian = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(response);
            // Any status other than "ok" leaves the list empty, which leads to the empty-state
            // page.
            if (json.optString("status").equals("ok")) {
                JSONArray data = json.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject o = data.getJSONObject(i);
                    listAntrian.add(new list_antrian(o.optString("uuid_bulk_code"), o.optString("nama_barang"),
                            o.optString("url_gambar_barang"), o.optString("tanggal")));
                }
            }
        } catch (Exception e) {
            // A failure partway through parsing keeps the entries read before it, and those are
            // still shown.
            GueUtils.logTryError(getActivity(), e);
        }
        if (listAntrian.isEmpty()) {
            halaman_nodata_bulk.setVisibility(View.VISIBLE);
        } else {
            // The adapter is set only when there is data, so the empty case leaves the
            // RecyclerView without one.
            recycler_list_bulk.setAdapter(new RecycleDaftarAntrian(listAntrian, this));
        }
    }

    @Override
    public void onTimeOut() {
        // A timeout hides the spinner and shows the empty page, the same as a reply with no data.
        if (isAdded()) {
            progressBar.setVisibility(View.GONE);
            halaman_nodata_bulk.setVisibility(View.VISIBLE);
        }
    }
}
