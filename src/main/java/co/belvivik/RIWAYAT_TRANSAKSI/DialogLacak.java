/*
 * Shows a full-screen dialog with the tracking history of one cart's parcel. onCreateView reads
 * resi, kurir, nomor_keranjang and list_produk from the arguments, fills the header views and
 * sends a request to the endpoint's lacak_resi.php through HttpRequesterNew. The reply arrives in
 * onTaskCompleted, which fills listLacak with date and description pairs when the status is "ok".
 * The inner RecycleLacak adapter reads listLacak directly, so each change is followed by a notify
 * call. Tapping the receipt number copies it to the clipboard, and the close button dismisses the
 * dialog.
 */
package co.belvivik.RIWAYAT_TRANSAKSI;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

// riwayat perjalanan paket sebuah keranjang berdasarkan nomor resi
public class DialogLacak extends DialogFragment implements AsyncTaskCompleteListener {

    private ProgressBar progress_resi;
    private RecyclerView recycler_lacak;
    private TextView resi_keranjang;
    /**
     * Each entry is {tanggal, keterangan}, in the order of the reply's data array, and the adapter
     * treats index 0 as the latest status.
     */
    private final ArrayList<String[]> listLacak = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This full-screen theme works together with the MATCH_PARENT window size set in onStart.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lacak_resi, container, false);
        // The dialog must be created with an arguments Bundle; a missing key falls back to an
        // empty string.
        Bundle args = getArguments();
        final String resi = args.getString("resi", "");
        String kurir = args.getString("kurir", "");
        String nomor_keranjang = args.getString("nomor_keranjang", "");

        ImageButton button_close = view.findViewById(R.id.button_close);
        TextView resi_nomor = view.findViewById(R.id.resi_nomor);
        TextView ekspedisi_lacak = view.findViewById(R.id.ekspedisi_lacak);
        TextView resi_list_produk = view.findViewById(R.id.resi_list_produk);
        resi_keranjang = view.findViewById(R.id.resi_keranjang);
        progress_resi = view.findViewById(R.id.progress_resi);
        recycler_lacak = view.findViewById(R.id.recycler_lacak);

        resi_nomor.setText(resi);
        ekspedisi_lacak.setText(kurir.toUpperCase());
        String produk = args.getString("list_produk", "");
        // Removes one trailing separator, for example "Kaos, Topi, " becomes "Kaos, Topi".
        if (produk.endsWith(", ")) {
            produk = produk.substring(0, produk.length() - 2);
        }
        resi_list_produk.setText(produk);
        resi_keranjang.setText("Keranjang #" + nomor_keranjang);
        recycler_lacak.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is attached while listLacak is still empty, so nothing shows until the reply
        // arrives.
        recycler_lacak.setAdapter(new RecycleLacak());

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        resi_nomor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("resi", resi));
                Toasty.success(getActivity(), "Nomor resi telah dicopy", Toasty.LENGTH_SHORT).show();
            }
        });

        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "riwayat_transaksi/lacak_resi.php");
        params.put("nomor_keranjang", nomor_keranjang);
        params.put("resi", resi);
        params.put("kurir", kurir);
        // The request id 1 comes back as the id argument of onTaskCompleted, where it is not
        // checked; the result arrives in onTaskCompleted or onTimeOut.
        new HttpRequesterNew(getActivity(), params, 1, this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the dialog window to the whole screen and sets the slide animation on it.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    @Override
    public void onTaskCompleted(String response, int id) {
        // The reply can arrive after the dialog has been dismissed; when the fragment is detached,
        // the views and activity must not be touched.
        if (!isAdded()) return;
        progress_resi.setVisibility(View.GONE);
        try {
            JSONObject json = new JSONObject(response);
            // When the status is anything other than "ok", listLacak stays as it was, which is
            // empty on the first load, and the info toast below is shown.
            if (json.optString("status").equals("ok")) {
                JSONArray data = json.getJSONArray("data");
                // Cleared before filling so that a repeated reply does not duplicate the timeline.
                listLacak.clear();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject o = data.getJSONObject(i);
                    listLacak.add(new String[]{o.optString("tanggal"), o.optString("keterangan")});
                }
                recycler_lacak.getAdapter().notifyDataSetChanged();
            }
        } catch (Exception e) {
            GueUtils.logTryError(getActivity(), e);
        }
        // The list is empty after an empty data array, a status other than "ok", or a reply that
        // failed before any entry was added.
        if (listLacak.isEmpty()) {
            Toasty.info(getActivity(), "Data pengiriman belum tersedia", Toasty.LENGTH_LONG).show();
        }
    }

    @Override
    public void onTimeOut() {
        // A timeout only hides the spinner and shows no message.
        if (isAdded()) progress_resi.setVisibility(View.GONE);
    }

    /**
     * Reads the outer listLacak directly, so the item count and rows always follow the latest
     * reply.
     */
    private class RecycleLacak extends RecyclerView.Adapter<RecycleLacak.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timeline, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.text_timeline_date.setText(listLacak.get(position)[0]);
            holder.text_timeline_title.setText(listLacak.get(position)[1]);
            // posisi teratas adalah status terbaru
            holder.time_marker.setAlpha(position == 0 ? 1f : 0.4f);
        }

        @Override
        public int getItemCount() {
            return listLacak.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            View time_marker;
            TextView text_timeline_date, text_timeline_title;

            /**
             * Looks up the three views once per holder so onBindViewHolder only sets their values.
             */
            ViewHolder(View itemView) {
                super(itemView);
                time_marker = itemView.findViewById(R.id.time_marker);
                text_timeline_date = itemView.findViewById(R.id.text_timeline_date);
                text_timeline_title = itemView.findViewById(R.id.text_timeline_title);
            }
        }
    }
}
