/*
 * Runs a full-screen top-up dialog: it builds quick-amount chips from the advanced settings, asks
 * the server whether a top-up may start, and only then wires the submit button. Both server calls
 * use request code 1 and return to onTaskCompleted, which tells them apart by the "override" and
 * "status" fields of the JSON reply, not by the code. The first reply either opens
 * OverrideTopUpActivity, reports a blocked pending request, or enables the button when its status
 * is none of blocked, ok or gagal. A submit reply with status "ok" sets the "topup_hold"
 * preference and hands over to DialogKonfirmasiTopup. Callers should set title and is_transaction
 * before replies arrive, since both are read only then.
 */
package co.belvivik;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.belvivik.AKUN.OVERRIDE.OverrideTopUpActivity;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import es.dmoral.toasty.Toasty;

import id.costum.EditTextCurrency;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogTopup extends DialogFragment implements AsyncTaskCompleteListener {

    /**
     * Passed to DialogKonfirmasiTopup.display after a successful submit; stays null unless
     * setTitle was called.
     */
    private String title;

    private EditTextCurrency jumlah_topup;
    private Button btn_lakukan_topup;


    /**
     * When true, the override screen is started with the "is_transaction" extra set.
     */
    private boolean is_transaction = false;

    /**
     * Zero means no lower bound, because the submit check applies it only when it is above zero.
     */
    private int min_topup = 0;
    /**
     * Null when the setting is absent; the submit check also ignores zero or negative values, so
     * the -1 fallback for a non-numeric setting disables the upper bound as well.
     */
    private Integer max_topup = null;

    ChipGroup grup_nominal;
    TextView saldo_title, saldo_sekarang;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.dialog_topup, container, false);

        ImageButton button_close = (ImageButton) rootView.findViewById(R.id.button_close);

        saldo_title = (TextView) rootView.findViewById(R.id.saldo_title);
        saldo_sekarang = (TextView) rootView.findViewById(R.id.saldo_sekarang);

        grup_nominal = (ChipGroup) rootView.findViewById(R.id.grup_nominal);

        jumlah_topup = (EditTextCurrency) rootView.findViewById(R.id.jumlah_topup);
        btn_lakukan_topup = (Button) rootView.findViewById(R.id.btn_lakukan_topup);


        //get main setting config
        JSONObject jsonSetting = GueUtils.getPengaturanLanjutanSetting(getActivity());

        // A present but empty "nominal" array falls back to the same six default amounts as a
        // missing setting; if reading the array throws, the group is left without chips.
        if(jsonSetting!=null && jsonSetting.has("nominal")){
            try {
                JSONArray jsonArray = jsonSetting.getJSONArray("nominal");
                if(jsonArray.length() > 0){
                    setNominal(jsonArray);
                }else{
                    JSONArray jsonArray2 = new JSONArray();
                    jsonArray2.put("20000");
                    jsonArray2.put("50000");
                    jsonArray2.put("100000");
                    jsonArray2.put("150000");
                    jsonArray2.put("200000");
                    jsonArray2.put("250000");
                    setNominal(jsonArray2);
                }

            }catch (Exception e){

            }
        }else{
            JSONArray jsonArray = new JSONArray();
            jsonArray.put("20000");
            jsonArray.put("50000");
            jsonArray.put("100000");
            jsonArray.put("150000");
            jsonArray.put("200000");
            jsonArray.put("250000");
            setNominal(jsonArray);
        }

        if(jsonSetting!=null && jsonSetting.has("min_topup")){
            min_topup = jsonSetting.optInt("min_topup", 0);
        }

        if(jsonSetting!=null && jsonSetting.has("max_topup")){
            max_topup = jsonSetting.optInt("max_topup", -1);
        }


        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Asks the server whether a top-up may begin; the reply arrives in onTaskCompleted, and
        // until then the submit button has no click listener.
        HashMap<String, String> param2 = new HashMap<>();
        param2.put("url", getString(R.string.endpoint) + "akun/saldo/get_konfirmasi_topup.php");
        new HttpRequesterNew(getActivity(), param2, 1, this);
        return rootView;
    }

    public void setIs_transaction(boolean is_transaction) {
        this.is_transaction = is_transaction;
    }

    /**
     * Adds one non-checkable chip per array entry, labelled with the amount as formatted by
     * GueUtils.getAngkaHarga; chips are appended to whatever the group already holds.
     */
    private void setNominal(JSONArray jsonArray){
        for(int i=0; i<jsonArray.length(); i++){
            final Chip chipa = (Chip) getActivity().getLayoutInflater().inflate(R.layout.chip_layout, grup_nominal, false);
            chipa.setText(GueUtils.getAngkaHarga(jsonArray.optString(i)));
            chipa.setCheckable(false);
            chipa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Strips every non-digit from the chip label to put the raw number back into
                    // the field, e.g. a label "50.000" becomes "50000"; this relies on the
                    // formatting adding no digits of its own.
                    jumlah_topup.setText(chipa.getText().toString().replaceAll("\\D+",""));
                }
            });
            grup_nominal.addView(chipa);
        }
    }

    /**
     * Installs the submit handler; it is called only from onTaskCompleted, so the button does
     * nothing until a server reply allows it.
     */
    private void initializeButton(){
        btn_lakukan_topup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order and the first match wins: verification status 8 or 9
                // shows a verification notice, then any other status above 6 (7, or 10 and up)
                // shows a deactivation notice, then the minimum and maximum amounts, then a 300000
                // cap when the status is not 4. Example: status 4, min 10000, max 0 and 500000
                // entered passes every check and is submitted.
                if(GueUtils.getStatusVerified(getActivity(), 0)==8 || GueUtils.getStatusVerified(getActivity(), 0)==9 ){
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Maaf, Pemilik aplikasi ini sedang dalam proses verifikasi identitas, saat ini anda tidak bisa melakukan transaksi apapun pada aplikasi ini.")
                            .setPositiveButton("Tutup", null)
                            .setCancelable(false).show();
                }else if(GueUtils.getStatusVerified(getActivity(), 0)>6){
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Maaf, Aplikasi ini telah di nonaktifkan.")
                            .setPositiveButton("Tutup", null)
                            .setCancelable(false).show();
                }else if(min_topup>0 && jumlah_topup.getCleanIntValue()< min_topup){
                    jumlah_topup.setError("Minimal topup yaitu "+GueUtils.getAngkaHarga(String.valueOf(min_topup)));
                    jumlah_topup.requestFocus();
                }else if(max_topup!=null && max_topup>0 && jumlah_topup.getCleanIntValue()> max_topup){
                    jumlah_topup.setError("Maksimal topup yaitu "+GueUtils.getAngkaHarga(String.valueOf(max_topup)));
                    jumlah_topup.requestFocus();
                }else if(GueUtils.getStatusVerified(getActivity(), 0)!=4 && (jumlah_topup.getCleanIntValue() > 300000)){
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Maaf, Pemilik aplikasi ini belum melakukan verifikasi identitas. Demi keamanan, anda tidak bisa melakukan topup diatas Rp.300.000.")
                            .setPositiveButton("Tutup", null)
                            .setCancelable(false).show();
                }else{
                    // Shows a progress dialog, then posts the cleaned amount; the reply comes back
                    // to onTaskCompleted under the same request code 1 as the first call.
                    GueUtils.showSimpleProgressDialog(getActivity());

                    HashMap<String, String> param2 = new HashMap<>();
                    param2.put("url", getString(R.string.endpoint) + "akun/saldo/set_topup.php");
                    param2.put("jumlah_topup", jumlah_topup.getCleanIntValueString());
                    new HttpRequesterNew(getActivity(), param2, 1, DialogTopup.this);
                }

            }
        });
    }

    /**
     * setStyle must run before the dialog is created, which is why it sits in onCreate rather than
     * onCreateView.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // Runs on every start, so the balance name and amount are re-read from GueUtils each time
        // the dialog becomes visible; the views were already found in onCreateView, which precedes
        // onStart.
        if (dialog != null && getActivity()!=null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);

            saldo_title.setText("Topup "+ GueUtils.getNamaSaldo(getActivity()));
            saldo_sekarang.setText(GueUtils.getAngkaHarga(GueUtils.getTotalSaldo(getActivity())));
            btn_lakukan_topup.setText("Topup "+GueUtils.getNamaSaldo(getActivity()));
        }
    }

    /**
     * Branch order matters: an override flag wins unless the status is "blocked"; any other
     * status, including an empty one, only enables the submit button, and a reply that is not
     * valid JSON is dropped by the catch.
     */
    @Override
    public void onTaskCompleted(String response, int requestCode) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            if(jsonObject.optInt("override", 0)==1 && !jsonObject.optString("status").equals("blocked")){
                Intent intent = new Intent(getActivity(), OverrideTopUpActivity.class);
                if(is_transaction){
                    intent.putExtra("is_transaction", true);
                }
                startActivity(intent);
                dismiss();

            }else if(jsonObject.optString("status").equals("blocked")){
                // When the fragment is detached neither the notice nor the dismiss happens, so
                // this dialog stays open.
                if(getActivity()!=null){
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Anda dapat melakukan permintaan topup kembali setelah kami memproses permintaan anda sebelumnya. Terimakasih.")
                            .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .setCancelable(false).show();

                    dismiss();
                }
            }else if(jsonObject.optString("status").equals("ok")){
                if(getActivity()!=null){
                    // Marks a pending top-up in the shared "settings" preferences before handing
                    // over to the confirmation dialog with the stored title.
                    SharedPreferences sp = getActivity().getSharedPreferences("settings", getActivity().MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("topup_hold", true);
                    editor.apply();

                    new DialogKonfirmasiTopup().display(getActivity().getSupportFragmentManager(), title);
                    dismiss();
                }
            }else if(jsonObject.optString("status").equals("gagal")){
                Toasty.error(getActivity(), "Terjadi kesalahan saat menyimpan data", Toast.LENGTH_LONG).show();
            }else{
                // Each such reply calls setOnClickListener again, which replaces the previous
                // listener rather than adding a second one.
                initializeButton();
            }
        }catch (Exception e){}
    }

    @Override
    public void onTimeOut() {

    }

    /**
     * Must be called before a successful submit reply; otherwise the confirmation dialog receives
     * null.
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
