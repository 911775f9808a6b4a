/*
 * Converts a member's points into balance at a fixed rate: jumlah_poin_convert points yield
 * jumlah_saldo_convert balance. initValue reads the member's points and the rate through GueUtils,
 * and the dialog is shown only when all three are positive. Each edit of the input is validated,
 * and a valid amount shows the resulting balance and enables the button. The button asks for
 * confirmation, then posts the amount to the convert endpoint. On success it notifies the listener
 * and dismisses. Suggestion chips fill the input with convertible amounts when the rate is not one
 * point per unit.
 */
package co.belvivik.AKUN.VOUCHER;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;
import co.belvivik.ULASAN.UlasanListener;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONObject;

public class DialogConvertSaldo extends Dialog {

    View view;
    TextView txt_convert_title, txt_poin_convert_jumlahpoin, penjelasan_convert,
            txt_info_poin_convert, txt_saldo_akhir_poin, txt_poin_convert_hasilsaldo ;
    EditText edit_convert_poin;
    Button btn_convert_poin;

    ChipGroup grup_nominal_convert;
    LinearLayout linier_saran_convert ;
    UlasanListener ulasanListener ;

    /**
     * These stay null until initValue fills them. Example rate: 100 points give 5000 balance.
     */
    Integer jumlah_poin_member = null, jumlah_saldo_convert = null, jumlah_poin_convert = null;
    String nama_poin = "Poin", nama_saldo = "Saldo" ;

    public DialogConvertSaldo(Context context){
        super(context) ;

    }

    public void setUlasanListener(UlasanListener ulasanListener){
        this.ulasanListener = ulasanListener ;
    }

    /**
     * Call this instead of show(), because the view fields and the rate are only set here.
     * requestWindowFeature must run before setContentView.
     */
    public void initializeAndShow(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = getLayoutInflater().inflate(R.layout.dialog_convert_poin, null);
        setContentView(view);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (initValue()){
            initView();
            show();
        }else{
            Toasty.warning(getContext(), "Belum bisa melakukan convert saldo", Toast.LENGTH_LONG).show();
        }

    }

    private boolean initValue(){
        jumlah_poin_member = GueUtils.getTotalPoin(getContext());

        // A missing key leaves its field null, which makes initValue return false.
        if (GueUtils.getConvertSaldo(getContext()) != null){
            JSONObject jsonObject = GueUtils.getConvertSaldo(getContext());
            if (jsonObject.has("jumlah_saldo")){
                jumlah_saldo_convert = jsonObject.optInt("jumlah_saldo", 0);
            }
            if (jsonObject.has("jumlah_poin")){
                jumlah_poin_convert = jsonObject.optInt("jumlah_poin", 0);
            }
        }

        nama_poin = GueUtils.getNamaPoin(getContext());
        nama_saldo = GueUtils.getNamaSaldo(getContext());

        // All three values must be positive, which also keeps the later division and modulo by
        // jumlah_poin_convert from dividing by zero.
        return (jumlah_poin_member != null && jumlah_poin_member > 0) &&
                (jumlah_saldo_convert != null && jumlah_saldo_convert > 0) &&
                (jumlah_poin_convert != null && jumlah_poin_convert > 0) ;
    }

    private void initView(){
        txt_convert_title = view.findViewById(R.id.txt_convert_title);
        edit_convert_poin = view.findViewById(R.id.edit_convert_poin);
        txt_saldo_akhir_poin = view.findViewById(R.id.txt_saldo_akhir_poin);
        btn_convert_poin = view.findViewById(R.id.btn_convert_poin);
        txt_info_poin_convert = view.findViewById(R.id.txt_info_poin_convert);
        penjelasan_convert = view.findViewById(R.id.penjelasan_convert);
        grup_nominal_convert = view.findViewById(R.id.grup_nominal_convert);
        linier_saran_convert = view.findViewById(R.id.linier_saran_convert);
        txt_poin_convert_jumlahpoin = view.findViewById(R.id.txt_poin_convert_jumlahpoin);
        txt_poin_convert_hasilsaldo = view.findViewById(R.id.txt_poin_convert_hasilsaldo);

        txt_info_poin_convert.setText(nama_poin+" anda : "+jumlah_poin_member+" "+nama_poin);
        penjelasan_convert.setText(jumlah_poin_convert+" " +nama_poin+ " setara " + GueUtils.getAngkaHarga(String.valueOf(jumlah_saldo_convert)) +", berlaku kelipatan");
        txt_convert_title.setText("Convert "+ nama_poin +" ke "+ nama_saldo);
        btn_convert_poin.setText("Convert "+ nama_poin +" ke "+ nama_saldo);
        txt_poin_convert_hasilsaldo.setText(nama_saldo+" yang akan didapatkan:");
        edit_convert_poin.setHint("Input jumlah "+nama_poin+":");
        txt_poin_convert_jumlahpoin.setText("Jumlah "+nama_poin);

        edit_convert_poin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit first resets the result and disables the button, so the button is
                // enabled only when hasilHitung runs on a fully valid value.
                txt_saldo_akhir_poin.setText("Rp0");
                btn_convert_poin.setEnabled(false);

                if(!TextUtils.isEmpty(edit_convert_poin.getText().toString())){
                    Integer i;
                    try {
                        i = Integer.parseInt(edit_convert_poin.getText().toString());
                    } catch (NumberFormatException e) {
                        edit_convert_poin.setError("Nilai melebihi jumlah "+nama_poin+" yang anda miliki");
                        edit_convert_poin.requestFocus();
                        return;
                    }
                    // Checks run in order: the member owns less than one unit; the input is below
                    // one unit; it exceeds the points owned; it is not a multiple. Example with
                    // rate 100 and 350 owned: 50 is below the minimum, 400 exceeds, 250 is not a
                    // multiple, and 300 passes.
                    if (jumlah_poin_member < jumlah_poin_convert){
                        edit_convert_poin.setError(nama_poin+" Anda belum cukup untuk di ubah ke "+nama_saldo);
                    }else if (i < jumlah_poin_convert){
                        edit_convert_poin.setError("Jumlah minimal harus "+jumlah_poin_convert+" "+nama_poin);
                    }else if (i > jumlah_poin_member){
                        edit_convert_poin.setError("Nilai melebihi jumlah "+nama_poin+" yang anda miliki");
                    }else if (i % jumlah_poin_convert != 0) {
                        edit_convert_poin.setError("Inputkan nilai kelipatan "+jumlah_poin_convert);
                    }else
                        hasilHitung();
                    edit_convert_poin.requestFocus();
                }
            }
        });

        // The button is enabled only after afterTextChanged accepts the current text, so this
        // parse sees a validated value. The result uses the same arithmetic as hasilHitung: 300
        // points at 100 → 5000 gives 300/100 = 3, and 3 × 5000 = 15000.
        btn_convert_poin.setOnClickListener(view -> {
            if(!TextUtils.isEmpty(edit_convert_poin.getText().toString())){
                Integer i = Integer.parseInt(edit_convert_poin.getText().toString());
                if (i <= jumlah_poin_member){
                    if (i % jumlah_poin_convert == 0){
                        Integer hasil = i / jumlah_poin_convert ;
                        hasil = hasil * jumlah_saldo_convert;
                        new AlertDialog.Builder(getContext())
                                .setMessage("Apa anda yakin ingin menukarkan "+i+" "+nama_poin+" menjadi "+nama_saldo+" senilai "+GueUtils.getAngkaHarga(String.valueOf(hasil))+"?")
                                .setPositiveButton("Tukarkan", (dialogInterface, i1) -> {
                                    KonfirmasiPenukaran() ;
                                })
                                .setTitle("Konfirmasi Penukaran ke "+nama_saldo)
                                .setIcon(R.drawable.voucher)
                                .setNegativeButton("Kembali", null)
                                .show();
                    }
                }
            }else{
                // Reached only on empty input, where the multiple-of-rate hint is shown.
                edit_convert_poin.setError("Inputkan nilai kelipatan "+jumlah_poin_convert);
                edit_convert_poin.requestFocus();
            }
        });

        // With a rate of one point per unit, no suggestions are shown.
        if (jumlah_poin_convert != 1){
            linier_saran_convert.setVisibility(View.VISIBLE);
            setChipSaran();
        }

    }

    /**
     * Hides the keyboard and sends the raw input text as n_poin. The request runs only when an
     * Activity is found in the context chain. Request code 555 ties the callback to this call, and
     * a timeout does nothing.
     */
    private void KonfirmasiPenukaran(){
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_convert_poin.getWindowToken(), 0);
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getContext().getString(R.string.endpoint)+"akun/voucher/convert_poin.php");
        params.put("n_poin", edit_convert_poin.getText().toString());
        if (scanForActivity(getContext()) != null){
            GueUtils.showSimpleProgressDialog(scanForActivity(getContext()));
            new HttpRequesterNew(scanForActivity(getContext()), params, 555, new AsyncTaskCompleteListener() {
                @Override
                public void onTaskCompleted(String response, int reqCode) {
                    if (reqCode == 555){
                        if (GueUtils.cekStatusRespon(response)){
                            Toasty.success(scanForActivity(getContext()), nama_poin+" berhasil diubah ke "+nama_saldo, Toast.LENGTH_LONG).show();
                            if (ulasanListener != null){
                                ulasanListener.onUlasanCreated();
                            }
                            dismiss();
                        }else{
                            Toasty.error(scanForActivity(getContext()), nama_poin+" gagal diconvert, silahkan coba kembali nanti, atau hubungi admin.", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onTimeOut() {

                }
            });

        }
    }

    /**
     * Walks ContextWrapper base contexts recursively until it reaches an Activity. It returns null
     * for a null context or a non-wrapper, non-Activity context.
     */
    public static Activity scanForActivity(Context context) {
        if (context == null) return null;
        else if (context instanceof Activity) return (Activity) context;
        else if (context instanceof ContextWrapper) return scanForActivity(((ContextWrapper)context).getBaseContext());

        return null;
    }

    private void setChipSaran(){
        // jumlah_loncat is how many whole units the member can convert. Example: 3500 points at
        // rate 100 gives 35, so the chips read 3500, 3200, 2900, 2600, 2300 and 2100. Each
        // branch's largest offset stays below its threshold, so the smallest chip is at least 2
        // units, or 11 in the top branch. When the member owns fewer points than one unit, a
        // single "0" chip is added.
        int jumlah_loncat = jumlah_poin_member / jumlah_poin_convert;

        if (jumlah_loncat > 200){
            addGroup(jumlah_loncat);
            addGroup(jumlah_loncat-10);
            addGroup(jumlah_loncat-20);
            addGroup(jumlah_loncat-50);
            addGroup(jumlah_loncat-100);
            addGroup(jumlah_loncat-150);
            addGroup(jumlah_loncat-190);
        }else if (jumlah_loncat > 15){
            addGroup(jumlah_loncat);
            addGroup(jumlah_loncat-3);
            addGroup(jumlah_loncat-6);
            addGroup(jumlah_loncat-9);
            addGroup(jumlah_loncat-12);
            addGroup(jumlah_loncat-14);
        }else if (jumlah_loncat > 5){
            addGroup(jumlah_loncat);
            addGroup(jumlah_loncat-2);
            addGroup(jumlah_loncat-4);
        }else if (jumlah_loncat > 2){
            addGroup(jumlah_loncat);
            addGroup(jumlah_loncat-1);
        }else {
            addGroup(jumlah_loncat);
        }
    }

    /**
     * Chip text is units × rate, for example 35 × 100 = "3500". Tapping copies its digits into the
     * input, which runs the TextWatcher validation.
     */
    private void addGroup(Integer index) {
        final Chip chipa = (Chip) getLayoutInflater().inflate(R.layout.chip_layout, grup_nominal_convert, false);
        chipa.setText(String.valueOf(index*jumlah_poin_convert));
        chipa.setCheckable(false);
        chipa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit_convert_poin.setText(chipa.getText().toString().replaceAll("\\D+",""));
            }
        });
        grup_nominal_convert.addView(chipa);
    }

    /**
     * Integer division is exact here because afterTextChanged has already confirmed a multiple.
     * Example: 300 at 100 → 5000 gives 3 × 5000 = 15000, then formatted by getAngkaHarga.
     */
    private void hasilHitung(){
        Integer i = Integer.parseInt(edit_convert_poin.getText().toString());
        i = i / jumlah_poin_convert ;
        i = i * jumlah_saldo_convert;
        txt_saldo_akhir_poin.setText(GueUtils.getAngkaHarga(String.valueOf(i)));
        btn_convert_poin.setEnabled(true);
    }

}
