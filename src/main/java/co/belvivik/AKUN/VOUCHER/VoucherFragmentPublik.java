/*
 * Shows a list of vouchers for one list type. The type string is kept in the fragment arguments;
 * onCreateView reads it back and calls getData, which puts the type and the voucher endpoint URL
 * into a map for HttpRequesterNew under request code 1. Code-1 replies reach addData through
 * onTaskCompleted. addData turns each element of the data array into a list_promo, with the field
 * layout chosen by type, and installs a Recycler_Promo adapter, or it shows the empty-state panel
 * when the status is not ok. The type field and the bound views are state that getData and addData
 * share.
 */
package co.belvivik.AKUN.VOUCHER;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoucherFragmentPublik extends Fragment implements AsyncTaskCompleteListener {
    RecyclerView rv_voucher;
    ProgressBar progress_notif;
    LinearLayout no_data;

    String tipe;
    TextView textView40;
    ImageView imageView17;

    /**
     * Kept empty so the framework can recreate the fragment; the type then comes only from the
     * saved arguments, which onCreateView reads.
     */
    public VoucherFragmentPublik() {
    }

    /**
     * Stores the type both in the field and in the arguments bundle, because after recreation only
     * the bundle survives.
     */
    public VoucherFragmentPublik(String valtipe){
        tipe = valtipe;
        Bundle arguments = new Bundle();
        arguments.putString("tipe", valtipe);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_belum_dibaca, container, false);
        // Re-reading from arguments keeps the type after recreation through the no-argument
        // constructor; requireArguments throws if no bundle was ever set.
        tipe = requireArguments().getString("tipe");

        rv_voucher = view.findViewById(R.id.rv_belum_dibaca);
        progress_notif =  view.findViewById(R.id.progress_notif);
        no_data = view.findViewById(R.id.notif_belum_nodata);
        textView40 = view.findViewById(R.id.textView40);
        imageView17 = view.findViewById(R.id.imageView17);
        // Called only after every view is bound, because addData touches the progress bar, list
        // and empty-state views when the reply arrives.
        getData();

        return view;
    }


    protected void getData() {
        final Map<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("url", getString(R.string.endpoint) + "akun/voucher/get_voucher.php");
        hashMap.put("tipe", tipe);
        new HttpRequesterNew(getActivity(), hashMap, 1, this);
    }

    public void addData(String str) {
        try {
            // The spinner is hidden before parsing, so it disappears even when the reply cannot be
            // parsed.
            progress_notif.setVisibility(View.GONE);
            JSONObject jsonObject = new JSONObject(str);
            if(jsonObject.optString("status").equals("ok")){
                ArrayList<list_promo> l = new ArrayList<list_promo>();
                JSONArray arr = jsonObject.getJSONArray("data");
                for(int i = 0; i<arr.length(); i++ ){
                    JSONObject object = arr.getJSONObject(i);
                    // For "myvoucher" the nine-argument constructor is used: the redeem date fills
                    // the date slot and status_pakai is kept. Any other type uses the
                    // eleven-argument constructor, with expiry date, limit, minimum spend and
                    // points. optString yields "" for missing keys, so no argument is null.
                    if(tipe.equals("myvoucher")){
                        l.add(new list_promo(object.optString("id_voucher"), object.optString("kode_voucher"), object.optString("tanggal_redeem"), object.optString("jumlah_potongan"), object.optString("tipe"), object.optString("maksimal_potongan"), object.optString("pengaturan_voucher"), object.optString("data_batasan"), object.optString("status_pakai")));
                    }else {
                        l.add(new list_promo(object.optString("id_voucher"), object.optString("kode_voucher"), object.optString("tanggal_berakhir"), object.optString("jumlah_potongan"), object.optString("limit_voucher"), object.optString("tipe"), object.optString("minimal_belanja"), object.optString("maksimal_potongan"), object.optString("pengaturan_voucher"), object.optString("data_batasan"), object.optString("jumlah_poin")));
                    }

                }
                // A new adapter is built on each reply and replaces any earlier list; an empty
                // data array still takes this path and hides the empty-state panel.
                Recycler_Promo rv_promo = new Recycler_Promo(getActivity(), l, tipe);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                rv_voucher.setLayoutManager(layoutManager);
                rv_voucher.setHasFixedSize(true);
                rv_voucher.setAdapter(rv_promo);

                rv_promo.notifyDataSetChanged();
                no_data.setVisibility(View.GONE);
            }else {
                // Any status other than ok, including a missing one, shows the no-voucher message.
                textView40.setText("Belum ada data voucher");
                imageView17.setImageResource(R.drawable.online);

                no_data.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskCompleted(String value, int Request) {
        // getData issues only request code 1, so other codes are ignored.
        if (Request == 1) {
            addData(value);
        }
    }

    @Override
    public void onTimeOut() {

    }
}
