/*
 * Full-screen dialog that lists shipping options for a custom transaction, grouped by courier, and
 * applies the one the user picks. onCreateView turns the JSON array in the "json_ongkir" argument
 * into list_kostum_ongkir rows. It adds a courier-name row each time the courier code changes,
 * exposes the rows through getListKostumOngkir, and builds RecyclePilihOngkir with this dialog.
 * onOngkirSelected posts the chosen option with request code 1. onTaskCompleted then passes the
 * server's verdict to the listener set through setOnOngkirSelected.
 */
package co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.InfiniteScrollRecycle;
import co.belvivik.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogPilihOngkir extends DialogFragment implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {
    OnOngkirSelected onOngkirSelected;
    RecyclerView rv_pilih_ongkir;
    RecyclePilihOngkir adapter;

    ArrayList<list_kostum_ongkir> listKostumOngkir;

    /**
     * Kept as a field so onOngkirSelected can read id_barang and id_origin from the arguments
     * later.
     */
    Bundle b;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_pilih_checkout_kostum, container, false);
        ImageButton button_close = (ImageButton) v.findViewById(R.id.button_close);
        TextView judul_checkout = (TextView) v.findViewById(R.id.judul_checkout);
        judul_checkout.setText("Pilih Ongkos Kirim");
        rv_pilih_ongkir = (RecyclerView) v.findViewById(R.id.rv_pilih_ongkir);

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Created before the argument checks, so the isEmpty test below works even when no JSON
        // was supplied.
        listKostumOngkir = new ArrayList<list_kostum_ongkir>();

        b = getArguments();
        if (b != null){
            String json_ongkir = b.getString("json_ongkir");
            if (json_ongkir != null){
                JSONObject object;
                // Code of the courier whose group is being filled; null until the first entry is
                // read.
                String nama_ekspedisi = null;
                JSONArray array;

                try {
                    array = new JSONArray(b.getString("json_ongkir"));
                    if (array.length() > 0){
                        for (int i = 0; i < array.length(); i++){
                            object = array.optJSONObject(i);

                            // The first entry always opens a group with a one-argument row named
                            // by nama_ekspedisi, while grouping itself is keyed by code.
                            if (nama_ekspedisi == null){
                                nama_ekspedisi = object.optString("code");
                                listKostumOngkir.add(new list_kostum_ongkir(object.optString("nama_ekspedisi")));
                            }

                            // After the first entry this fires on each change of code. For codes
                            // jne, jne, pos the rows become name, option, option, name, option. A
                            // code that reappears later gets a second name row, since only
                            // consecutive runs are grouped.
                            if (!nama_ekspedisi.equals(object.optString("code"))){
                                listKostumOngkir.add(new list_kostum_ongkir(object.optString("nama_ekspedisi")));
                                nama_ekspedisi = object.optString("code");
                            }

                            // The displayed code swaps underscores for spaces and is upper-cased,
                            // so "pos_kilat" becomes "POS KILAT"; a missing value becomes 0
                            // through optInt.
                            listKostumOngkir.add(new list_kostum_ongkir(
                                    object.optString("code").replace("_", " ").toUpperCase(),
                                    object.optString("nama_ekspedisi"),
                                    object.optString("service"),
                                    object.optString("description"),
                                    object.optString("id_select_ongkir"),
                                    object.optString("etd"),
                                    object.optInt("value")
                            ));
                        }
                    }
                } catch (Exception e){
                    // A parse failure is only logged, and rows added before it stay in the list.
                    e.printStackTrace();
                }
            } else {
                Toasty.warning(getActivity(), "Ongkos kirim tidak ditemukan", Toast.LENGTH_LONG).show();
                // dismiss() does not end this method; the empty list below skips creating the
                // adapter.
                dismiss();
            }

            if (!listKostumOngkir.isEmpty()){
                adapter = new RecyclePilihOngkir(this);
                LinearLayoutManager lLayout = new LinearLayoutManager(getActivity());
                rv_pilih_ongkir.setLayoutManager(lLayout);
                rv_pilih_ongkir.setHasFixedSize(false);
                rv_pilih_ongkir.setAdapter(adapter);
            }
        } else {
            Toasty.warning(getActivity(), "Ongkos kirim tidak ditemukan", Toast.LENGTH_LONG).show();
            dismiss();
        }

        return v;
    }

    public ArrayList<list_kostum_ongkir> getListKostumOngkir() {
        return listKostumOngkir;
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
     * Header rows, rows without an id, and taps while the dialog is hidden just close it;
     * otherwise the option id is posted and the dialog stays open until the reply comes back.
     */
    protected void onOngkirSelected(list_kostum_ongkir list_kostum_ongkir){
        if (getActivity() != null && isVisible() && !list_kostum_ongkir.isIs_judul() && list_kostum_ongkir.getId_select_ongkir() != null){
            HashMap<String, String> map_field = new HashMap<>();
            map_field.put("url", getActivity().getString(R.string.endpoint) + "transaksi/kostum_transaksi/ganti_ongkir.php");
            map_field.put("id_select_ongkir", list_kostum_ongkir.getId_select_ongkir());
            // id_barang is forwarded only when it consists of digits.
            if (b.containsKey("id_barang") && TextUtils.isDigitsOnly(b.getString("id_barang", ""))){
                map_field.put("id_barang", b.getString("id_barang", ""));
            }
            // id_origin is always sent, and is empty when the argument is absent.
            map_field.put("id_origin", b.getString("id_origin", ""));

            GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan tunggu", "Mengganti ongkos kirim...", false);
            // Request code 1 is the value onTaskCompleted checks to recognise this reply.
            new HttpRequesterNew(getActivity(), map_field, 1, DialogPilihOngkir.this);
        } else {
            dismiss();
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public void onTaskCompleted(String response, int code) {
        // Drops replies with other request codes and replies that arrive after the fragment has
        // left its activity.
        if (code == 1 && getActivity() != null){
            JSONObject object;
            try {
                // A reply that is not a JSON object throws here and is dropped without notifying
                // the listener.
                object = new JSONObject(response);
                if (object.optString("status").equals("ok")){
                    onOngkirSelected.OnOngkirSelected(true);
                    dismiss();
                } else {
                    // A status other than "ok" reports false and leaves the dialog open.
                    Toasty.warning(getActivity(), "Ongkos kirim gagal dipilih", Toast.LENGTH_LONG).show();
                    onOngkirSelected.OnOngkirSelected(false);
                }
            } catch (Exception e){}
        }
    }

    public OnOngkirSelected getOnOngkirSelected() {
        return onOngkirSelected;
    }

    public void setOnOngkirSelected(OnOngkirSelected onOngkirSelected) {
        this.onOngkirSelected = onOngkirSelected;
    }
}
