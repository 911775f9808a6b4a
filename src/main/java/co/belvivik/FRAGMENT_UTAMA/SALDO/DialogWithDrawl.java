/*
 * Shows a full-screen withdrawal form that checks an amount, a bank name and an account number
 * against the user's balance, plus an optional minimum and fee read from the advanced settings,
 * then sends the request to the server. setInfo must supply the balance and the title before the
 * view is built. onCreateView wires a live TextWatcher that updates the remaining balance and
 * hides or shows the submit button, and the submit handler repeats the checks before asking for
 * confirmation. ConfirmWithdraw posts the form, and onTaskCompleted handles the reply; a "pin"
 * reply opens a PIN dialog whose callback posts the same form again.
 */
package co.belvivik.FRAGMENT_UTAMA.SALDO;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.DialogPIN;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.OnPinChecked;
import co.belvivik.R;

import es.dmoral.toasty.Toasty;

import id.CircleIndicator.PinType;
import id.costum.EditTextCurrency;

import java.util.HashMap;

import org.json.JSONObject;

public class DialogWithDrawl extends DialogFragment implements AsyncTaskCompleteListener, OnPinChecked
{
    private String title;
    private String jumlah_sekarang;
    private EditTextCurrency jumlah_drawl;
    private Button btn_drawl;
    private EditText nama_bank;
    private EditText nomor_rek;

    private int intjumlah = 0; // saldo pengguna saat ini
    private int biaya_tarik = 0; // biaya penarikan
    /**
     * Stays null when the settings give no usable minimum. Only the fixed floor of 1000 in the
     * submit handler then applies, and the live check below skips the minimum branch.
     */
    Integer max_tarik = null; // minimal penarikan saldo
    TextView text_penarikan;
    TextView text_biaya;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_withdrawl, container, false);
        ImageButton imageButton = v.findViewById(R.id.button_close);
        TextView textView = v.findViewById(R.id.saldo_title);
        final TextView saldo_sekarang = v.findViewById(R.id.saldo_sekarang);
        textView.setText(title);
        // jumlah_sekarang comes from setInfo, so setInfo has to run before the fragment's view is
        // created, or this formats null.
        saldo_sekarang.setText(GueUtils.getAngkaHarga(jumlah_sekarang));
        jumlah_drawl = v.findViewById(R.id.jumlah_drawl);
        nama_bank = v.findViewById(R.id.nama_bank);
        nomor_rek = v.findViewById(R.id.nomor_rek);
        text_penarikan = v.findViewById(R.id.text_penarikan);
        text_biaya = v.findViewById(R.id.text_biaya);

        btn_drawl = v.findViewById(R.id.btn_drawl);
        btn_drawl.setText("Request Penarikan "+GueUtils.getNamaSaldo(getActivity()));

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });

        btn_drawl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // This is a fixed floor, separate from the configured minimum in max_tarik. For
                // example, 500 is rejected here even when no settings exist.
                if (jumlah_drawl.getCleanIntValue()<1000 || TextUtils.isEmpty(jumlah_drawl.getCleanIntValueString()))
                {
                    jumlah_drawl.setError("Silahkan isi nominal penarikan "+ GueUtils.getNamaSaldo(getActivity()));
                    jumlah_drawl.requestFocus();
                }
                else if (TextUtils.isEmpty(nama_bank.getText().toString()))
                {
                    nama_bank.setError("Silahkan isi nama bank berserta nama penerima");
                    nama_bank.requestFocus();
                }
                else if (TextUtils.isEmpty(nomor_rek.getText().toString()))
                {
                    nomor_rek.setError("Silahkan isi nomor rekening anda");
                    nomor_rek.requestFocus();
                }
                else if (jumlah_drawl.getCleanIntValue() + biaya_tarik>intjumlah)
                {
                    jumlah_drawl.setError("Penarikan anda melebihi saldo anda");
                    jumlah_drawl.requestFocus();
                }
                else
                {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Konfirmasi Pencairan Dana "+GueUtils.getNamaSaldo(getActivity()))
                            .setMessage("Lanjutkan permintaan pencairan dana "+GueUtils.getNamaSaldo(getActivity())+" ke rekening Anda?")
                            .setPositiveButton("Lanjutkan", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // The request goes out before the confirmation dialog closes.
                                    // The form fields are read inside ConfirmWithdraw, so they
                                    // must still hold the checked values.
                                    ConfirmWithdraw();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("Batal", null)
                            .setCancelable(false)
                            .setIcon(R.drawable.about)
                            .show();
                }
            }
        });

        // Settings are applied only when they parse as a JSON object. A minimum is used only above
        // 999 and a fee only above 99. Smaller values, or a parse failure, leave max_tarik null
        // and biaya_tarik 0.
        if (!GueUtils.getPengaturanLanjutan(getActivity()).equals("none"))
        {
            String setting_lanjutan = GueUtils.getPengaturanLanjutan(getActivity());
            if (!setting_lanjutan.equals("none") && !setting_lanjutan.equals("null") && !setting_lanjutan.equals("") && setting_lanjutan.startsWith("{"))
            {
                try
                {
                    JSONObject jsetting_lanjutan = new JSONObject(setting_lanjutan);
                    if (jsetting_lanjutan.has("min_tarik") && jsetting_lanjutan.optInt("min_tarik")>999)
                    {
                        text_penarikan.setText("Minimal penarikan saldo yaitu "+GueUtils.getAngkaHarga(jsetting_lanjutan.optString("min_tarik")));
                        max_tarik = jsetting_lanjutan.optInt("min_tarik");
                    }
                    if (jsetting_lanjutan.has("biaya_tarik") && jsetting_lanjutan.optInt("biaya_tarik")>99)
                    {
                        text_biaya.setText("Biaya penarikan saldo yaitu "+GueUtils.getAngkaHarga(jsetting_lanjutan.optString("biaya_tarik")));
                        biaya_tarik = jsetting_lanjutan.optInt("biaya_tarik");
                    }
                }
                catch (Exception e)
                {

                }
            }
        }

        jumlah_drawl.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                // min_pembelian is the amount plus the fee, and the fee is added only when an
                // amount has been entered. With a balance of 100000, a fee of 2500 and an amount
                // of 20000, sisa is 77500. An empty field gives 0, and sisa equals the full
                // balance.
                int min_pembelian = jumlah_drawl.getCleanIntValue();
                if (jumlah_drawl.getCleanIntValue()>0 && biaya_tarik>0)
                {
                    min_pembelian = jumlah_drawl.getCleanIntValue() + biaya_tarik;
                }
                int sisa = intjumlah - min_pembelian;
                // This branch compares the bare amount, without the fee, against the balance. It
                // shows the original balance and hides the button.
                if (jumlah_drawl.getCleanIntValue() > intjumlah)
                {
                    btn_drawl.setVisibility(View.GONE);
                    jumlah_drawl.setError("Jumlah penarikan melebihi saldo anda");
                    jumlah_drawl.requestFocus();
                    saldo_sekarang.setText(GueUtils.getAngkaHarga(jumlah_sekarang));
                    btn_drawl.setVisibility(View.GONE);
                }
                else if (sisa<0)
                {
                    btn_drawl.setVisibility(View.GONE);
                    saldo_sekarang.setText("-");
                }
                else
                {
                    if (max_tarik!=null)
                    {
                        // Amounts below the configured minimum still show the remaining balance,
                        // but the button stays hidden until the minimum is reached.
                        if (jumlah_drawl.getCleanIntValue() >= max_tarik)
                        {
                            saldo_sekarang.setText(GueUtils.getAngkaHarga(String.valueOf(sisa)));
                            // min_pembelian is 0 only when the field is empty or zero, since the
                            // fee is not added then. Submitting is not offered in that case.
                            if (min_pembelian==0)
                            {
                                btn_drawl.setVisibility(View.GONE);
                            }
                            else
                            {
                                btn_drawl.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            jumlah_drawl.setError("Minimum penarikan saldo yaitu "+GueUtils.getAngkaHarga(String.valueOf(max_tarik)));
                            jumlah_drawl.requestFocus();
                            saldo_sekarang.setText(GueUtils.getAngkaHarga(String.valueOf(sisa)));
                            btn_drawl.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        saldo_sekarang.setText(GueUtils.getAngkaHarga(String.valueOf(sisa)));

                        if (min_pembelian==0)
                        {
                            btn_drawl.setVisibility(View.GONE);
                        }
                        else
                        {
                            btn_drawl.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });
        return v;
    }

    /**
     * Builds the form map, with the target URL under the "url" key, and passes it to
     * HttpRequesterNew with request code 1 and this fragment as the listener. The reply arrives in
     * onTaskCompleted, which filters on that same code. The fee sent is whatever the settings set,
     * or 0.
     */
    private void ConfirmWithdraw()
    {
        final HashMap<String, String> data = new HashMap<>();
        String url = getString(R.string.endpoint) + "akun/saldo/withdraw_saldo.php";
        data.put("url", url);
        data.put("jumlah", jumlah_drawl.getCleanIntValueString());
        data.put("biaya_admin", String.valueOf(biaya_tarik));
        data.put("nama_bank", nama_bank.getText().toString());
        data.put("nomor", nomor_rek.getText().toString());
        HttpRequesterNew setLocRequester = new HttpRequesterNew(getActivity(), data, 1, this);
        // The progress dialog is shown after the requester is created. Nothing in this class hides
        // it.
        GueUtils.showSimpleProgressDialog(getActivity());
    }

    /**
     * jumlah must be a plain integer string. Integer.parseInt throws NumberFormatException for
     * text such as "12.5" or "1.000", and for null. The raw string is kept separately for display
     * formatting.
     */
    public void setInfo(String jumlah, String title)
    {
        this.title = title;
        this.jumlah_sekarang = jumlah;
        this.intjumlah = Integer.parseInt(jumlah);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Applies the full-screen dialog theme. It has to be set in onCreate, before the dialog is
        // created.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is shown embedded rather than as a dialog, so
        // window sizing is skipped then.
        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    @Override
    public void onTaskCompleted(String result, int reqcode)
    {
        if (reqcode==1)
        {
            // Replies that arrive after the fragment is detached or hidden are dropped, so no
            // dialog or toast is built on a missing activity.
            if (getActivity() != null && isVisible()) {
                try
                {
                    JSONObject j = new JSONObject(result);
                    if (j.optString("status").equals("ok"))
                    {
                        JSONObject gue_setting = GueUtils.getPengaturanLanjutanSetting(getActivity());
                        String pesan = "Saldo anda akan berkurang setelah kami melakukan konfirmasi transfer ke rekening Anda.";
                        // The default message says the balance drops after the transfer is
                        // confirmed. When the kurangi_saldo setting is true, the message instead
                        // asks the user to check their account statements.
                        if (gue_setting!=null)
                        {
                            if (gue_setting.optBoolean("kurangi_saldo", false))
                            {
                                pesan = "Mohon periksa mutasi rekening anda secara berkala.";
                            }
                        }

                        new AlertDialog.Builder(getActivity())
                                .setTitle("Permintaan penarikan dana berhasil!")
                                .setMessage(pesan)
                                .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                        dismiss();
                                    }
                                })
                                .setIcon(R.drawable.ic_check_circle_48px)
                                .show();
                        dismiss();
                    }
                    else if (j.optString("status").equals("pin"))
                    {
                        // The server asked for PIN confirmation. This fragment registers as the
                        // PIN callback, so isPinValid resends the request.
                        final DialogPIN dialogPIN = new DialogPIN();
                        dialogPIN.setPinType(PinType.CONFIRM_PAYMENT, GueUtils.id_user(getActivity()));
                        dialogPIN.setOnPinChecked(this);
                        dialogPIN.show(getActivity().getSupportFragmentManager(), "pin");
                    }
                    else
                    {
                        // Any status other than "ok" or "pin", including a missing one, shows a
                        // warning and closes the form.
                        Toasty.warning(getActivity(), "Gagal melakukan permintaan, silahkan coba kembali", Toast.LENGTH_LONG).show();
                        dismiss();
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public void isPinValid(boolean b)
    {
        // The flag is not read. Each callback sends the same request again, using the form's
        // current values.
        ConfirmWithdraw();
    }

    @Override
    public void onTimeOut() {

    }
}
