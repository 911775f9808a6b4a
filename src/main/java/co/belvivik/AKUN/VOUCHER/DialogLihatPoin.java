/*
 * Shows the user's point history in a full-screen dialog, with the current balance and shortcut
 * cards for converting points, opening their vouchers and redeeming. onCreateView builds the list
 * with a single null placeholder and fires the first history request (code 1). onTaskCompleted
 * fills the list, caches the balance and only then wires the card clicks. Scrolling calls
 * onLoadMore, which appends another null row and, after a delay, requests the next batch (code 2),
 * handled by data_sort. The list, the adapter, the scroll listener and the sort counter are shared
 * by all these steps.
 */
package co.belvivik.AKUN.VOUCHER;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.InfiniteScrollRecycle;
import co.belvivik.KostumPage;
import co.belvivik.R;
import co.belvivik.ULASAN.UlasanListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is both the HTTP callback target (dispatching on request codes 1 and 2) and the
 * load-more listener for the history list.
 */
public class DialogLihatPoin extends DialogFragment implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {
    ImageView img_akun;
    TextView info_poin_titpe, txt_info_jumlah_poin;
    /**
     * Defaults only; onCreateView replaces both with the labels GueUtils returns before any text
     * uses them.
     */
    String nama_poin = "Poin", nama_saldo = "Saldo";
    RecyclerView rv_history_poin;
    Recycler_lihat_poin adapter;
    /**
     * Backing list handed to the adapter through getListdataArray; a null entry is the loading
     * row, added first in onCreateView and at the end on each load-more.
     */
    ArrayList<list_all_point> list_all_points;
    InfiniteScrollRecycle infiniteScrollRecycle;
    /**
     * Value sent as the sort parameter for follow-up pages; 0 means the first request, which sends
     * no sort at all.
     */
    int sort = 0;
    CardView card_info_convert_poin, card_info_myvoucher, card_info_redeem;
    TextView txt_info_ket_card_1, txt_info_ket_card_2,txt_info_ket_nama;
    JSONObject convert_poin;
    
    /**
     * When true, closing this dialog also finishes the host, but only if that host is a
     * KostumPage.
     */
    Boolean finish_on_dismiss = false;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_lihat_poin, container, false);
        ImageButton close = v.findViewById(R.id.button_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogLihatPoin.this.dismiss();
                // finish_on_dismiss is also checked in onDismiss, so the host is finished after a
                // close-button dismiss as well as after other dismissals.
                if (finish_on_dismiss && getActivity() instanceof KostumPage){
                    Activity activity = (KostumPage)getActivity();
                    activity.finish();
                }
            }
        });
        
        img_akun = v.findViewById(R.id.img_akun);
        info_poin_titpe = v.findViewById(R.id.info_poin_titpe);
        txt_info_jumlah_poin = v.findViewById(R.id.txt_info_jumlah_poin);
        txt_info_ket_nama = v.findViewById(R.id.txt_info_ket_nama);

        card_info_convert_poin = v.findViewById(R.id.card_info_convert_poin);
        // The convert card is shown only when GueUtils returns a conversion config; its click
        // handler is attached later in onTaskCompleted.
        convert_poin = GueUtils.getConvertSaldo(getActivity());
        if (convert_poin != null){
            card_info_convert_poin.setVisibility(View.VISIBLE);
        }else {
            card_info_convert_poin.setVisibility(View.GONE);
        }
        card_info_myvoucher = v.findViewById(R.id.card_info_myvoucher);
        card_info_redeem = v.findViewById(R.id.card_info_redeem);
        txt_info_ket_card_1 = v.findViewById(R.id.txt_info_ket_card_1);
        txt_info_ket_card_2 = v.findViewById(R.id.txt_info_ket_card_2);

        img_akun.setImageResource(R.drawable.curve_layout);
        
        rv_history_poin = v.findViewById(R.id.rv_akun);
        nama_poin = GueUtils.getNamaPoin(getActivity());
        nama_saldo = GueUtils.getNamaSaldo(getActivity());
        
        list_all_points = new ArrayList<>();
        // Seeds the single null loading row; onTaskCompleted treats a list of exactly [null] as
        // "still loading" and clears it before adding results.
        list_all_points.add(null);
        info_poin_titpe.setText("Informasi " + nama_poin);

        txt_info_ket_card_1.setText("Convert "+nama_poin);
        txt_info_ket_card_2.setText("Redeem "+nama_poin);
        txt_info_ket_nama.setText(nama_poin);
        adapter = new Recycler_lihat_poin( this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rv_history_poin.setLayoutManager(linearLayoutManager);
        rv_history_poin.setHasFixedSize(true);
        rv_history_poin.setAdapter(adapter);
        // The scroll listener calls onLoadMore on this fragment; data_sort must call setLoaded on
        // it so later scrolls can trigger again.
        infiniteScrollRecycle = new InfiniteScrollRecycle( linearLayoutManager, this);
        rv_history_poin.setOnScrollListener(infiniteScrollRecycle);
        adapter.notifyDataSetChanged();
        // First page request; its answer comes back in onTaskCompleted with request code 1.
        getDataPoin();
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every dismissal path, so the host KostumPage is closed even when the dialog
        // goes away without the close button.
        if (finish_on_dismiss && getActivity() instanceof KostumPage) {
            Activity activity = (KostumPage) getActivity();
            activity.finish();
        }
    }

    /**
     * Request code 1 marks this as the first-page load, which also refreshes the balance and wires
     * the cards; it sends no sort value.
     */
    public void getDataPoin(){
        HashMap<String, String> hm = new HashMap<>();
        hm.put("url", getString(R.string.endpoint) + "akun/voucher/get_history_poin.php");
        new HttpRequesterNew(getActivity(), hm, 1 , this);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    
    /**
     * Returns the field itself, so whatever reads it sees the same list this fragment adds to and
     * removes from.
     */
    public ArrayList<list_all_point> getListdataArray() {
        return list_all_points;
    }

    @Override
    public void onTaskCompleted(String response, int  requestCode) {
        // Code 1 is the first page (from getDataPoin), code 2 is a later page (from onLoadMore);
        // any other code is ignored.
        if(requestCode == 1){
            try{
                JSONObject jsonObject = new JSONObject(response);
                String status_kostum = jsonObject.optString("status");

                if (status_kostum.equals("ok")) {
                    // Drops only the initial placeholder; if rows already exist they are kept and
                    // the new data is appended after them.
                    if (list_all_points.size() == 1 && list_all_points.get(0) == null) {
                        list_all_points.clear();
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo2 = jsonArray.getJSONObject(i);
                        list_all_points.add(new list_all_point(jo2.optString("id_user")
                                , jo2.optString("tipe_jumlah")
                                , jo2.optString("tipe_aksi")
                                , jo2.optString("jumlah_poin")
                                , jo2.optString("tanggal_poin")
                                , jo2.optString("informasi_tambahan")
                                , jo2.optString("total_poin_terakhir")));
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // On a non-ok status the placeholder is still removed, leaving an empty list
                    // instead of a permanent loading row.
                    if (list_all_points.size() == 1 && list_all_points.get(0) == null) {
                        list_all_points.clear();
                    }
                    adapter.notifyDataSetChanged();
                }

                // The balance is cached as an int under "jumlah_poin" in the "settings"
                // preferences and shown as the raw string; a missing key leaves both untouched.
                if (jsonObject.has("jumlah_poin") && getActivity() != null){
                    SharedPreferences pref = getActivity().getSharedPreferences("settings", 0);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("jumlah_poin", jsonObject.optInt("jumlah_poin", 0));
                    editor.apply();
                    txt_info_jumlah_poin.setText(jsonObject.optString("jumlah_poin", "0"));
                }
                // Card clicks are attached only after a parsable first response; if parsing throws
                // earlier, these cards stay without handlers.
                card_info_convert_poin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogConvertSaldo dialogConvertSaldo = new DialogConvertSaldo(getActivity());
                        dialogConvertSaldo.initializeAndShow();
                        dialogConvertSaldo.setUlasanListener(new UlasanListener() {

                            @Override
                            public void onUlasanCreated() {
                                // After a conversion the list goes back to the single null
                                // placeholder and sort to 0, so getDataPoin reloads from the first
                                // page through request code 1.
                                list_all_points.clear();
                                list_all_points.trimToSize();
                                list_all_points.add(null);
                                adapter.notifyDataSetChanged();
                                sort = 0;
                                //refres hit data point jadi 0
                                getDataPoin();
                            }
                        });

                    }
                });

                card_info_myvoucher.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Inside PromoActivity the card switches its page (index 2 here, 1 for
                        // redeem) and closes this dialog; elsewhere it opens PromoActivity with
                        // the "halaman" extra and leaves the dialog open.
                        if (getActivity() instanceof PromoActivity){
                            PromoActivity activity = (PromoActivity) getActivity();
                            activity.changePage(2);
                            dismiss();
                        }else {
                            if (getActivity() != null){
                                Intent intent = new Intent(getActivity(), PromoActivity.class);
                                intent.putExtra("halaman", "myvoucher");
                                getActivity().startActivity(intent);
                            }
                        }
                    }
                });

                card_info_redeem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() instanceof PromoActivity){
                            PromoActivity activity = (PromoActivity) getActivity();
                            activity.changePage(1);
                            dismiss();
                        }else {
                            if (getActivity() != null){
                                Intent intent = new Intent(getActivity(), PromoActivity.class);
                                intent.putExtra("halaman", "redeem");
                                getActivity().startActivity(intent);
                            }
                        }
                    }
                });
            }catch (JSONException je){
                je.printStackTrace();
            }
        }else if(requestCode == 2){
            data_sort(response);
        }

    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public void onLoadMore() {
        // Posting to the list view adds the loading row on the UI thread right away, well before
        // the delayed request below, so data_sort finds it at the end of the list.
        rv_history_poin.post(new Runnable() {
            @Override
            public void run() {
                //load next data
                list_all_points.add(null);
                adapter.notifyItemInserted(list_all_points.size() - 1);
            }
        });

        Handler handler = new Handler();
        // The next page is requested 1200 ms later with request code 2.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return; // closed while waiting
                // Each load-more raises the value by 15 before sending it: the first sends 15, the
                // next 30, and so on; a convert refresh resets it to 0.
                sort = sort + 15;
                HashMap<String, String> hm = new HashMap<>();
                hm.put("url", getString(R.string.endpoint) + "akun/voucher/get_history_poin.php");
                hm.put("sort", String.valueOf(sort));
                new HttpRequesterNew(getActivity(), hm, 2 , DialogLihatPoin.this);
            }
        }, 1200);
    }

    private void data_sort(String response) {
        try {
            // Re-arms the scroll listener so the next scroll to the end can call onLoadMore again.
            infiniteScrollRecycle.setLoaded();

            //remove loading view
            list_all_points.remove(list_all_points.size() - 1);
            // Removes the loading row added by onLoadMore; after the remove, size() equals the
            // removed index, e.g. 16 rows with null last gives remove index 15 and
            // notifyItemRemoved(15).
            adapter.notifyItemRemoved(list_all_points.size());
            JSONObject jsonObject = new JSONObject(response);
            String status_kostum = jsonObject.optString("status");
            if (status_kostum.equals("ok")){
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject jo2 = jsonArray.getJSONObject(i);
                    // Follow-up rows pass null for the last field, which first-page rows fill from
                    // total_poin_terakhir.
                    list_all_points.add(new list_all_point(jo2.optString("id_user")
                            , jo2.optString("tipe_jumlah")
                            , jo2.optString("tipe_aksi")
                            , jo2.optString("jumlah_poin")
                            , jo2.optString("tanggal_poin")
                            , jo2.optString("informasi_tambahan")
                            , null));
                }
                adapter.notifyDataSetChanged();
            }else {
                // A non-ok status on a follow-up page tells the scroll listener that no more pages
                // should be requested.
                infiniteScrollRecycle.addEndOfRequests();
            }
        }catch (JSONException je){
            je.printStackTrace();
        }
    }

    public Boolean getFinish_on_dismiss() {
        return finish_on_dismiss;
    }

    /**
     * Read in the close handler and in onDismiss; it must be set before the dialog is dismissed to
     * have any effect.
     */
    public void setFinish_on_dismiss(Boolean finish_on_dismiss) {
        this.finish_on_dismiss = finish_on_dismiss;
    }
}
