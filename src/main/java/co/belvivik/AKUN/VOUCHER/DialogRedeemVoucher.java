/*
 * Shows one voucher's redeem details in a full-screen dialog and lets the user spend points on it.
 * The voucher id travels in the fragment arguments, and onCreate reads it back. Each onStart
 * fetches the details (request code 1). onTaskCompleted fills the texts from the voucher type and
 * restrictions, and arms the redeem button. After a points check and a confirmation, redeemPoin
 * sends the redeem (request code 2), and its answer shows a toast and may notify PromoActivity.
 */
package co.belvivik.AKUN.VOUCHER;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogRedeemVoucher extends DialogFragment implements AsyncTaskCompleteListener {
    TextView redeem_kode_voucher, redeem_tipe_voucher, redeem_jumlah_voucher, redeem_syarat,
            redeem_ketentuan, redeem_jumlah_poin;
    /**
     * id_voucher is set in the one-argument constructor and again from the arguments in onCreate;
     * getData and redeemPoin proceed only when it is all digits.
     */
    String nama_poin = "Poin", id_voucher;
    Button redeem_btn_voucher;
    ProgressBar progressBar_redeem;

    public DialogRedeemVoucher() {
    }

    /**
     * Storing the id in the arguments bundle lets onCreate restore it when the fragment is
     * recreated; a fragment made with the empty constructor has no arguments, and requireArguments
     * in onCreate then throws.
     */
    public DialogRedeemVoucher(String voucher){
        id_voucher = voucher;
        Bundle arguments = new Bundle();
        arguments.putString("id_voucher", voucher);
        setArguments(arguments);
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_redeem_voucher, container, false);
        ImageButton close = v.findViewById(R.id.button_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogRedeemVoucher.this.dismiss();
            }
        });

        redeem_kode_voucher = v.findViewById(R.id.redeem_kode_voucher);
        redeem_tipe_voucher = v.findViewById(R.id.redeem_tipe_voucher);
        redeem_jumlah_voucher = v.findViewById(R.id.redeem_jumlah_voucher);
        redeem_syarat = v.findViewById(R.id.redeem_syarat);
        redeem_ketentuan = v.findViewById(R.id.redeem_ketentuan);
        redeem_jumlah_poin = v.findViewById(R.id.redeem_jumlah_poin);
        redeem_btn_voucher = v.findViewById(R.id.redeem_btn_voucher);
        progressBar_redeem = v.findViewById(R.id.progressBar_redeem);
        // Replaced again inside onTaskCompleted by a local of the same name, which the redeem
        // prompts use.
        nama_poin = GueUtils.getNamaPoin(getActivity());

        return v;
    }

    @Override
    public void onTaskCompleted(String response, int  requestCode) {
        // Both branches require an attached activity, since they read strings, preferences and
        // show dialogs through it; responses arriving after detach are dropped.
        if(getActivity() != null && requestCode == 1){
            // The progress bar is hidden on any response with code 1, even one whose status is not
            // ok.
            progressBar_redeem.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status_redeem = jsonObject.optString("status");
                if (status_redeem.equals("ok")){
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null){
                        // Upper-cased type shown by default; the gratis_ongkir case overwrites it
                        // with a fixed label.
                        redeem_tipe_voucher.setText(data.optString("tipe").toUpperCase(Locale.ROOT));
                        String app_name = getActivity().getString(R.string.app_name);
                        String syarat = "";
                        String nama_poin = GueUtils.getNamaPoin(getActivity());
                        // An unknown type leaves syarat as "" and the amount text unset, so only
                        // the fixed rules from getStringDeskripsi appear under the conditions.
                        switch (data.optString("tipe")){
                            // Example: jumlah_poin "100", jumlah_potongan "10", point label "Poin"
                            // gives "Tukarkan 100 Poin untuk mendapatkan diskon 10% ..." and an
                            // amount text of "10%".
                            case "diskon":
                                syarat = "Tukarkan " + data.optString("jumlah_poin") + " "+nama_poin+" untuk mendapatkan diskon "
                                        + data.optString("jumlah_potongan") + "% tiap transaksi yang dilakukan di aplikasi " + app_name + ".";
                                redeem_jumlah_voucher.setText(data.optString("jumlah_potongan") + "%");
                                break;
                            case "potongan":
                                syarat = "Tukarkan " + data.optString("jumlah_poin") + " "+nama_poin+" untuk mendapatkan potongan "
                                        + GueUtils.getAngkaHarga(data.optString("jumlah_potongan")) + " tiap transaksi yang dilakukan di aplikasi " + app_name + ".";
                                redeem_jumlah_voucher.setText(GueUtils.getAngkaHarga(data.optString("jumlah_potongan")));
                                break;
                            case "gratis_ongkir":
                                syarat = "Tukarkan " + data.optString("jumlah_poin") + " "+nama_poin+" untuk mendapatkan gratis ongkir maksimal "
                                        + GueUtils.getAngkaHarga(data.optString("maksimal_potongan")) + " tiap transaksi yang dilakukan di aplikasi " + app_name + ".";
                                redeem_tipe_voucher.setText("GRATIS ONGKIR");
                                redeem_jumlah_voucher.setText("MAX " + GueUtils.getAngkaHarga(data.optString("maksimal_potongan")));
                                break;
                        }
                        redeem_kode_voucher.setText(data.optString("kode_voucher"));
                        redeem_syarat.setText(getStringDeskripsi(syarat));
                        // Restrictions become a grouped bullet list; a missing or empty
                        // data_batasan array gives an empty text.
                        redeem_ketentuan.setText(getStringbatasan(data.optJSONArray("data_batasan")));
                        redeem_jumlah_poin.setText(data.optString("jumlah_poin") + " "+nama_poin);
                        redeem_btn_voucher.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // optInt yields 0 when jumlah_poin is missing or not numeric, so
                                // such a voucher always passes this check; otherwise the cost is
                                // compared with GueUtils.getTotalPoin.
                                if (data.optInt("jumlah_poin") > GueUtils.getTotalPoin(getActivity())){
                                    new AlertDialog.Builder(getActivity())
                                            .setMessage(nama_poin+" yang anda miliki saat ini belum cukup, ayo kumpulkan "+nama_poin+" lebih banyak di aplikasi " + getActivity().getString(R.string.app_name))
                                            .setPositiveButton("Tutup", null)
                                            .setTitle(nama_poin+" tidak cukup")
                                            .setIcon(R.drawable.voucher)
                                            .show();
                                } else {
                                    new AlertDialog.Builder(getActivity())
                                            .setMessage("Tukarkan voucher " + data.optString("kode_voucher") + " dengan " + data.optString("jumlah_poin") + " "+nama_poin+" yang anda miliki?")
                                            .setPositiveButton("Konfirmasi Penukaran", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The redeem request is sent only from the confirm
                                                    // button; "Kembali" just closes the prompt.
                                                    redeemPoin();
                                                }
                                            })
                                            .setTitle("Konfirmasi Redeem "+nama_poin+" " + data.optString("kode_voucher"))
                                            .setIcon(R.drawable.voucher)
                                            .setNegativeButton("Kembali", null)
                                            .show();
                                }
                            }
                        });
                        // The cached balance under "jumlah_poin" is updated from poin_member only
                        // while the dialog is visible, and only when the key is present.
                        if (isVisible()) {
                            if (jsonObject.has("poin_member")) {
                                SharedPreferences pref = getActivity().getSharedPreferences("settings", 0);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putInt("jumlah_poin", jsonObject.optInt("poin_member", 0));
                                editor.apply();
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(getActivity() != null && requestCode == 2){
            // GueUtils.cekStatusRespon decides success; the error toast is the only feedback on
            // failure and the dialog stays open.
            if (GueUtils.cekStatusRespon(response)){
                Toasty.success(getActivity(), "Voucher berhasil diredeem", Toast.LENGTH_LONG).show();
                // Only a live PromoActivity host gets dismiss plus onVoucherRedeemed; with any
                // other host the dialog stays open after the success toast.
                if (getActivity() instanceof PromoActivity){
                    PromoActivity activity = (PromoActivity) getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        dismiss();
                        activity.onVoucherRedeemed();
                    }
                }
            }else {
                Toasty.error(getActivity(), "Gagal melakukan redeem voucher, coba restart aplikasi ini", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onTimeOut() {
    }

    private void redeemPoin(){
        // Ids that are null or not all digits close the dialog instead of sending a request.
        if (id_voucher != null && TextUtils.isDigitsOnly(id_voucher)){
            GueUtils.showSimpleProgressDialog(getActivity());
            HashMap<String, String> map = new HashMap<>();
            map.put("url", getString(R.string.endpoint) + "akun/voucher/redeem_voucher.php");
            map.put("id_voucher", id_voucher);
            new HttpRequesterNew(getActivity(), map, 2, this);
        }else {
            dismiss();
        }

    }

    /**
     * Groups restriction objects by tipe ("0" product, "1" category, "2" shipping location, "3"
     * membership) and drops any other tipe or non-object entry. The output order is fixed:
     * products, categories, locations, memberships, whatever order the input has. Example: [{tipe
     * "1", nama "A"}, {tipe "0", nama "B"}] lists B under Produk before A under Kategori.
     */
    private String getStringbatasan(JSONArray data_batasan){
        StringBuilder builder = new StringBuilder();
        if(data_batasan != null && data_batasan.length() > 0){
            builder.append("Voucher ini hanya bisa di gunakan pada:");
            JSONArray jsonArray_category = new JSONArray();
            JSONArray jsonArray_location = new JSONArray();
            JSONArray jsonArray_membership = new JSONArray();
            JSONArray jsonArray_product = new JSONArray();
            for (int i = 0; i < data_batasan.length(); i++){
                JSONObject object = data_batasan.optJSONObject(i);
                if (object != null){
                    if (object.optString("tipe").equals("1")){
                        jsonArray_category.put(object);
                    }else if (object.optString("tipe").equals("2")){
                        jsonArray_location.put(object);
                    }else if (object.optString("tipe").equals("3")){
                        jsonArray_membership.put(object);
                    }else if (object.optString("tipe").equals("0")){
                        jsonArray_product.put(object);
                    }
                }
            }

            // A group with no members adds no heading at all.
            if (jsonArray_product.length() > 0){
                builder.append("\n\n● Produk :");
                for (int i = 0; i < jsonArray_product.length(); i++){
                    JSONObject object = jsonArray_product.optJSONObject(i);
                    if (object != null){
                        builder.append("\n   - "+object.optString("nama"));
                    }
                }
            }
            if (jsonArray_category.length() > 0){
                builder.append("\n\n● Kategori :");
                for (int i = 0; i < jsonArray_category.length(); i++){
                    JSONObject object = jsonArray_category.optJSONObject(i);
                    if (object != null){
                        builder.append("\n   - "+object.optString("nama"));
                    }
                }
            }
            if (jsonArray_location.length() > 0){
                builder.append("\n\n● Lokasi Pengiriman :");
                for (int i = 0; i < jsonArray_location.length(); i++){
                    JSONObject object = jsonArray_location.optJSONObject(i);
                    if (object != null){
                        builder.append("\n   - "+object.optString("nama"));
                    }
                }
            }
            if (jsonArray_membership.length() > 0){
                builder.append("\n\n● Membership :");
                for (int i = 0; i < jsonArray_membership.length(); i++){
                    JSONObject object = jsonArray_membership.optJSONObject(i);
                    if (object != null){
                        builder.append("\n   - "+object.optString("nama"));
                    }
                }
            }
        }
        return builder.toString();
    }

    /**
     * Appends the same three fixed voucher rules to whatever type-specific text was built,
     * including an empty one.
     */
    private String getStringDeskripsi(String isi_text){
        return isi_text + "\n\n● Voucher hanya bisa digunakan untuk 1 produk dan 1x transaksi." +
                "\n● Voucher tidak bisa ditukar dengan saldo atau diuangkan." +
                "\n● Voucher yang di redeem tidak memiliki masa kadaluarsa.";
    }


    private void getData(){
        // Same id check as redeemPoin; a bad id dismisses before any request is made.
        if (id_voucher != null && TextUtils.isDigitsOnly(id_voucher)){
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("url", getString(R.string.endpoint) + "akun/voucher/get_redeem_data.php");
            hashMap.put("id_voucher", id_voucher);
            new HttpRequesterNew(getActivity(), hashMap, 1, this);
        }else {
            dismiss();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onStart calls getData, so id_voucher is filled even after the fragment is
        // recreated.
        id_voucher = requireArguments().getString("id_voucher");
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
            // The details are fetched on every onStart while a dialog exists, so returning to the
            // screen reloads them and rebuilds the texts.
            getData();
        }
    }

}
