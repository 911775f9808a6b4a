/*
 * Full-screen dialog that lets the user change the payment method of a custom transaction. It
 * parses the JSON array in the "json_metode_bayar" argument into list_rekening entries and shows
 * them through RecyclePilihMetodeBayar, which is built with this dialog. When the choose button is
 * pressed, it builds a form from the adapter's selected account or from a selected method, then
 * posts it with request code 1. onTaskCompleted handles that reply and reports the outcome through
 * the OnOngkirSelected listener, which must be set with setOnOngkirSelected before a reply
 * arrives.
 */
package co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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

public class DialogPilihMetodeBayar extends DialogFragment implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {
    OnOngkirSelected onOngkirSelected;
    RecyclerView rv_pilih_ongkir;
    RecyclePilihMetodeBayar adapter;
    Button btn_pilih_checkout;

    /**
     * Filled in onCreateView and exposed through getList_rekening; the button handler scans this
     * same list for selected entries.
     */
    ArrayList<list_rekening> list_rekening;

    /**
     * Kept as a field because the button handler later reads id_barang from the same arguments.
     */
    Bundle b;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_pilih_checkout_kostum, container, false);
        ImageButton button_close = (ImageButton) v.findViewById(R.id.button_close);
        TextView judul_checkout = (TextView) v.findViewById(R.id.judul_checkout);
        btn_pilih_checkout = v.findViewById(R.id.btn_pilih_checkout);
        judul_checkout.setText("Pilih Metode Bayar");
        rv_pilih_ongkir = (RecyclerView) v.findViewById(R.id.rv_pilih_ongkir);

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Created before the argument checks, so the isEmpty test below works even when no JSON
        // was supplied.
        list_rekening = new ArrayList<list_rekening>();

        b = getArguments();
        if (b != null) {
            String json_metode_bayar = b.getString("json_metode_bayar");
            if (json_metode_bayar != null) {
                JSONObject object;
                JSONArray array;
                try {
                    // A string that does not parse as an array throws here and is only logged; the
                    // list then stays empty, so neither the adapter nor the button handler is
                    // attached.
                    array = new JSONArray(b.getString("json_metode_bayar"));

                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            object = array.optJSONObject(i);
                            // Missing fields become empty strings through optString; the override
                            // icon URL also falls back to an empty string.
                            list_rekening listKostumOngkirList = new list_rekening(object.optString("tipe_bayar"), object.optString("judul_bayar"),
                                    object.optString("url_icon"), object.optString("keterangan_tambahan"), object.optString("url_icon_override_transaksi", ""));

                            // Only entries that carry a list_rekening key get an account array
                            // attached.
                            if (object.has("list_rekening")) {
                                JSONArray array_rekening = object.optJSONArray("list_rekening");
                                listKostumOngkirList.setList_rekening(array_rekening);
                            }
                            list_rekening.add(listKostumOngkirList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // dismiss() does not end this method: execution goes on, finds the list empty and
                // still returns the view.
                Toasty.warning(getActivity(), "Ongkos kirim tidak ditemukan", Toast.LENGTH_LONG).show();
                dismiss();
            }

            if (!list_rekening.isEmpty()) {
                adapter = new RecyclePilihMetodeBayar(this);
                LinearLayoutManager lLayout = new LinearLayoutManager(getActivity());
                rv_pilih_ongkir.setLayoutManager(lLayout);
                rv_pilih_ongkir.setHasFixedSize(false);
                rv_pilih_ongkir.setAdapter(adapter);

                btn_pilih_checkout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        // Ignores taps made after the dialog is hidden or before the adapter
                        // exists.
                        if (getList_rekening() != null && adapter != null && isVisible()){
                            HashMap<String, String> map_field = new HashMap<>();
                            // An account chosen inside a method takes precedence: the type is
                            // fixed to "rekening" and that account's id is sent with it.
                            if (adapter.getId_rekening_selected() != null){
                                map_field.put("tipe_bayar", "rekening");
                                map_field.put("id_rekening", adapter.getId_rekening_selected());
                            } else {
                                // Otherwise a selected entry's method is used; if several are
                                // flagged, each put overwrites the previous one, so the last in
                                // list order wins.
                                for (list_rekening item: getList_rekening()){
                                    if (item.isSelected()){
                                        map_field.put("tipe_bayar", item.getMetode_bayar());
                                    }
                                }
                            }

                            // With no tipe_bayar in the map, nothing was selected, so no request
                            // is sent.
                            if (map_field.containsKey("tipe_bayar")) {
                                map_field.put("url", getActivity().getString(R.string.endpoint) + "transaksi/kostum_transaksi/ganti_metode_bayar.php");
                                // id_barang is forwarded only when it consists of digits.
                                if (b.containsKey("id_barang") && TextUtils.isDigitsOnly(b.getString("id_barang", ""))) {
                                    map_field.put("id_barang", b.getString("id_barang", ""));
                                }

                                GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan tunggu", "Mengganti metode bayar...", false);
                                // Request code 1 is the value onTaskCompleted checks to recognise
                                // this reply.
                                new HttpRequesterNew(getActivity(), map_field, 1, DialogPilihMetodeBayar.this);
                            } else {
                                Toasty.warning(getActivity(), "Tidak ada metode yang terpilih", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }
        } else {
            Toasty.warning(getActivity(), "Ongkos kirim tidak ditemukan", Toast.LENGTH_LONG).show();
            dismiss();
        }

        return v;
    }

    public void setOnOngkirSelected(OnOngkirSelected onOngkirSelected) {
        this.onOngkirSelected = onOngkirSelected;
    }

    public ArrayList<list_rekening> getList_rekening() {
        return list_rekening;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the full-screen theme is in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists by onStart, so its size is set here; MATCH_PARENT on both axes makes
        // the dialog fill the screen.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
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
        if (code == 1 && getActivity() != null) {
            JSONObject object;
            try {
                // A reply that is not a JSON object throws here and is dropped without notifying
                // the listener.
                object = new JSONObject(response);
                if (object.optString("status").equals("ok")) {
                    // On success the listener gets true, and then the dialog closes.
                    onOngkirSelected.OnOngkirSelected(true);
                    dismiss();
                } else if (object.optString("status").equals("gagal_cod")){
                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setMessage("Anda saat ini menggunakan pengiriman Cash On Delivery,\nUntuk menggunakan metode pembayaran lain, ubah pengiriman anda terlebih dulu.")
                            .setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onOngkirSelected.OnOngkirSelected(false);
                                    dismiss();
                                }
                            }).show();
                } else {
                    // Any other status reports false but leaves the dialog open.
                    Toasty.warning(getActivity(), "Ongkos kirim gagal dipilih", Toast.LENGTH_LONG).show();
                    onOngkirSelected.OnOngkirSelected(false);
                }
            } catch (Exception e) {
            }
        }
    }
}
