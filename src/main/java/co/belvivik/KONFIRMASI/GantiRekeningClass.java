/*
 * Shows a dialog that lists the payment accounts for one order, labelling each either as QRIS or
 * by account number. Tapping an entry stores it in rek_dipilih, posts the order number and that
 * account's id to the server as request 1, and shows a progress dialog. When request 1 succeeds,
 * the dialog closes and the listener receives the stored account. Callers must pass the list
 * through setList_rekening before initialize, because the labels are built once there, and must
 * call initialize before the dialog is shown.
 */
package co.belvivik.KONFIRMASI;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.DATA_OBJEK.list_rek;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

// pilih rekening tujuan pembayaran sebuah pesanan, simpan ke server, lalu kabari pemanggil
public class GantiRekeningClass extends Dialog implements AsyncTaskCompleteListener {

    private final Activity activity;
    private final String nomor_pembayaran;
    private final onListRekeningSelected listener;
    /**
     * Starts empty, so initialize still works and shows an empty list if setList_rekening is never
     * called or only gets null.
     */
    private ArrayList<list_rek> list_rekening = new ArrayList<>();
    /**
     * Set on each tap and read again in onTaskCompleted, so the listener gets the account from the
     * latest tap. A second tap before the reply replaces it.
     */
    private list_rek rek_dipilih;

    public GantiRekeningClass(Activity activity, String nomor_pembayaran, onListRekeningSelected listener) {
        super(activity);
        this.activity = activity;
        this.nomor_pembayaran = nomor_pembayaran;
        this.listener = listener;
    }

    /**
     * A null argument is ignored and the current list is kept. The list's order must match the
     * labels built in initialize, because taps are mapped back by position.
     */
    public void setList_rekening(ArrayList<list_rek> list_rekening) {
        if (list_rekening != null) {
            this.list_rekening = list_rekening;
        }
    }

    public void initialize() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rekening);
        ListView list_rek = findViewById(R.id.list_rek);
        TextView tutup_btn = findViewById(R.id.tutup_btn);

        ArrayList<String> judul = new ArrayList<>();
        for (list_rek rek : list_rekening) {
            // Only an https QRIS image makes the entry a QRIS label without a number. Any other
            // value, including an http address, falls back to showing the account number.
            if (URLUtil.isHttpsUrl(rek.getGambar_qris())) {
                judul.add(rek.getNama_bank() + "\nQRIS a.n. " + rek.getAtas_nama());
            } else {
                judul.add(rek.getNama_bank() + "\n" + rek.getNomor_rekeing() + " a.n. " + rek.getAtas_nama());
            }
        }
        list_rek.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, judul));
        list_rek.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes list_rekening directly. This works only because judul was
                // filled in the same order.
                rek_dipilih = list_rekening.get(position);
                HashMap<String, String> params = new HashMap<>();
                params.put("url", activity.getString(R.string.endpoint) + "riwayat_transaksi/ganti_rekening.php");
                params.put("nomor_pembayaran", nomor_pembayaran);
                params.put("id_rekening", rek_dipilih.getId_rekening());
                new HttpRequesterNew(activity, params, 1, GantiRekeningClass.this);
                GueUtils.showSimpleProgressDialog(activity, "Silahkan tunggu", "Mengganti rekening tujuan", false);
            }
        });
        tutup_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onTaskCompleted(String response, int id) {
        // Only request 1 is sent from this dialog. On failure the dialog stays open so the user
        // can try another account.
        if (id == 1) {
            if (GueUtils.cekStatusRespon(response)) {
                dismiss();
                listener.onListRekeningSelected(rek_dipilih);
            } else {
                Toasty.warning(activity, "Rekening gagal diganti, silahkan coba kembali", Toasty.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onTimeOut() {

    }
}
