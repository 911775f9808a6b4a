/*
 * A full-screen PIN keypad dialog with four modes: unlocking, confirming a payment, creating a new
 * PIN, and resetting the PIN. Call setPinType before the dialog shows, because onStart and
 * onResume both branch on the mode. Each key press goes through addPinNumber into Stack<Integer>
 * buffers. A sixth digit either posts the current PIN to the validate endpoint or moves on to a
 * two-entry new-PIN confirmation. Every request passes this fragment and an action code (1 set, 2
 * validate, 3 reset link) to HttpRequesterNew, and onTaskCompleted branches on that code. The
 * shared hold_for_network flag drops key presses while a request is outstanding.
 */
package co.belvivik;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.FRAGMENT_UTAMA.SALDO.DialogWithDrawl;
import co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI.KostumHalamanTransaksi;
import co.belvivik.KONFIRMASI.KonfirmasiTransaksi;
import co.belvivik.KONFIRMASI.KonfirmasiTranskasiSingle;

import es.dmoral.toasty.Toasty;

import id.CircleIndicator.PinCircleIndicator;
import id.CircleIndicator.PinType;

import java.util.HashMap;
import java.util.Stack;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public class DialogPIN extends DialogFragment implements AsyncTaskCompleteListener {

    /**
     * Receives the length of whichever stack is active after every push, pop or clear, so the dots
     * follow the digits entered in the current phase.
     */
    PinCircleIndicator circleIndicator;
    private TextView pin_txt_1, pin_txt_2, pin_txt_3, pin_txt_4, pin_txt_5, pin_txt_6,
            pin_txt_7, pin_txt_8, pin_txt_9, pin_txt_0, txt_pin_title;
    /**
     * Digits of the existing PIN, used by UNLOCK, CONFIRM_PAYMENT and the first phase of
     * RESET_PIN. In a reset it stays full after validation and is later sent as the "type" value
     * to set_pin.
     */
    Stack<Integer> pin_stack;
    /**
     * First entry of a new PIN. It is null until onStart runs in SET_NEW mode, or until the server
     * accepts the old PIN in RESET_PIN mode. Its size of 6 marks the switch to the confirmation
     * phase.
     */
    Stack<Integer> pin_stack_1;
    /**
     * Second (confirmation) entry of a new PIN; saveNewPin compares it with pin_stack_1. In
     * RESET_PIN mode, backspace treats null here as still entering the old PIN.
     */
    Stack<Integer> pin_stack_2;
    private OnPinChecked onPinChecked;
    TextView txt_pin_info;
    ImageButton pin_backspace;
    private PinType pinType;
    ProgressBar progressBar_pin;
    /**
     * True from the moment a request is sent; while it is set, addPinNumber ignores every key.
     */
    boolean hold_for_network = false;
    Switch switch_fingerprint;
    LinearLayout linier_lockinfo;
    private BiometricPrompt.PromptInfo promptInfo;
    private BiometricPrompt biometricPrompt;
    private Executor executor;
    private TextView pin_optional;
    /**
     * Sent to the validate endpoint only in CONFIRM_PAYMENT mode; the literal value "delete" also
     * adds a delete_pin flag.
     */
    private String token_transaksi;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstance) {
        super.onCreateView(inflater, container, savedInstance);
        View v = inflater.inflate(R.layout.dialog_pin, container, false);

        circleIndicator = v.findViewById(R.id.pin_indicator);
        pin_backspace = v.findViewById(R.id.pin_backspace);
        // The indicator is prepared before any key handler can call addIndicators on it.
        circleIndicator.setPin();
        circleIndicator.createIndicators();
        pin_txt_1 = v.findViewById(R.id.pin_txt_1);
        pin_txt_2 = v.findViewById(R.id.pin_txt_2);
        pin_txt_3 = v.findViewById(R.id.pin_txt_3);
        pin_txt_4 = v.findViewById(R.id.pin_txt_4);
        pin_txt_5 = v.findViewById(R.id.pin_txt_5);
        pin_txt_6 = v.findViewById(R.id.pin_txt_6);
        pin_txt_7 = v.findViewById(R.id.pin_txt_7);
        pin_txt_8 = v.findViewById(R.id.pin_txt_8);
        pin_txt_9 = v.findViewById(R.id.pin_txt_9);
        pin_txt_0 = v.findViewById(R.id.pin_txt_0);
        txt_pin_title = v.findViewById(R.id.txt_pin_title);
        txt_pin_info = v.findViewById(R.id.txt_pin_info);
        pin_optional = v.findViewById(R.id.pin_optional);
        progressBar_pin = v.findViewById(R.id.progressBar_pin);
        switch_fingerprint = v.findViewById(R.id.switch_fingerprint);
        linier_lockinfo = v.findViewById(R.id.linier_lockinfo);

        // Created here because every mode except SET_NEW starts by entering the current PIN; the
        // new-PIN stacks are created later, per mode.
        pin_stack = new Stack<Integer>();

        // Every digit key funnels into addPinNumber, so all mode and phase routing lives in one
        // method.
        pin_txt_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPinNumber(1);
            }
        });
        pin_txt_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPinNumber(2);
            }
        });
        pin_txt_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPinNumber(3);
            }
        });
        pin_txt_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPinNumber(4);
            }
        });
        pin_txt_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPinNumber(5);
            }
        });
        pin_txt_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPinNumber(6);
            }
        });
        pin_txt_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPinNumber(7);
            }
        });
        pin_txt_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPinNumber(8);
            }
        });
        pin_txt_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPinNumber(9);
            }
        });
        pin_txt_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPinNumber(0);
            }
        });
        // Which stack loses its top digit depends on the mode and the phase, and the indicator is
        // redrawn from that stack's new size.
        pin_backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pinType == PinType.RESET_PIN) {
                    // Both new-PIN stacks are created together only after the old PIN is accepted,
                    // so a null pin_stack_2 means the user is still typing the old PIN.
                    if (pin_stack_2 == null) {
                        if (!pin_stack.isEmpty())
                            pin_stack.pop();

                        circleIndicator.addIndicators(pin_stack.size());
                    } else {
                        // Once the first entry is full, backspace only edits the confirmation.
                        // With an empty confirmation it does nothing, so the first entry can only
                        // be restarted through the "Ulangi" button. Example: first entry 123456
                        // and confirmation 12; backspace pops the 2 and the indicator shows 1.
                        if (pin_stack_1.size() == 6) {
                            if (!pin_stack_2.isEmpty()) {
                                pin_stack_2.pop();
                                circleIndicator.addIndicators(pin_stack_2.size());
                            }
                        } else {
                            if (!pin_stack_1.isEmpty()) {
                                pin_stack_1.pop();
                                circleIndicator.addIndicators(pin_stack_1.size());
                            }
                        }
                    }
                } else if (pinType == PinType.SET_NEW) {
                    if (pin_stack_1.size() == 6) {
                        if (!pin_stack_2.isEmpty()) {
                            pin_stack_2.pop();
                            circleIndicator.addIndicators(pin_stack_2.size());
                        }
                    } else {
                        if (!pin_stack_1.isEmpty()) {
                            pin_stack_1.pop();
                            circleIndicator.addIndicators(pin_stack_1.size());
                        }
                    }
                } else {
                    // UNLOCK and CONFIRM_PAYMENT only ever use pin_stack. Popping an empty stack
                    // would throw, hence the isEmpty guard.
                    if (!pin_stack.isEmpty())
                        pin_stack.pop();

                    circleIndicator.addIndicators(pin_stack.size());
                }
            }
        });

        return v;
    }

    public PinType getPinType() {
        return pinType;
    }

    /**
     * The listener only ever receives isPinValid(true) from this class, after a successful
     * validate or set.
     */
    public void setOnPinChecked(OnPinChecked onPinChecked) {
        this.onPinChecked = onPinChecked;
    }

    /**
     * Takes one digit and routes it by mode. Hiding the info line on the next key press clears any
     * earlier error text.
     */
    private void addPinNumber(Integer number) {
        if (!hold_for_network) {
            if (txt_pin_info.getVisibility() == View.VISIBLE)
                txt_pin_info.setVisibility(View.GONE);

            if (pinType == PinType.SET_NEW) {
                stackNewPin(number);
            } else if (pinType == PinType.RESET_PIN) {
                // Reset phase one: the first six digits are the old PIN, and the sixth one sends
                // it for validation.
                if (pin_stack.size() < 6) {
                    pin_stack.add(number);
                    circleIndicator.addIndicators(pin_stack.size());
                    if (pin_stack.size() == 6) {
                        //validate pin
                        validatePINtoServer();
                    }
                } else {
                    // With pin_stack already full, digits reach the new-PIN flow only after the
                    // server accepted the old PIN, which is when pin_stack_1 gets created. Before
                    // that they are dropped.
                    if (pin_stack_1 != null) {
                        stackNewPin(number);
                    }
                }
            } else {
                // A seventh digit is ignored; only pinSalah or gagalPin clears the buffer for
                // another try.
                if (pin_stack.size() < 6) {
                    pin_stack.add(number);
                    circleIndicator.addIndicators(pin_stack.size());
                    if (pin_stack.size() == 6) {
                        //validate pin
                        validatePINtoServer();
                    }
                }
            }
        }
    }

    /**
     * Posts the six-digit current PIN to the validate endpoint as action 2; onTaskCompleted
     * handles the answer according to pinType.
     */
    private void validatePINtoServer() {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "akun/pin/validate_pin.php");
        params.put("pin", getRawPin(pin_stack));
        if (pinType == PinType.CONFIRM_PAYMENT) {
            if (token_transaksi != null) {
                params.put("token_trans", token_transaksi);
                if (token_transaksi.equals("delete"))
                    params.put("delete_pin", "true");
            }
        }
        // Set before the request so digits typed during the round trip are discarded instead of
        // overflowing the buffer.
        hold_for_network = true;
        progressBar_pin.setVisibility(View.VISIBLE);
        txt_pin_title.setText("Silahkan tunggu...");
        new HttpRequesterNew(getActivity(), params, 2, this);
    }

    /**
     * Two-phase new-PIN entry. Digits fill pin_stack_1 until it holds six, then go to pin_stack_2,
     * and a full pair is handed to saveNewPin.
     */
    private void stackNewPin(Integer number) {
        if (pin_stack_1.size() < 6) {
            pin_stack_1.add(number);
            circleIndicator.addIndicators(pin_stack_1.size());
            if (pin_stack_1.size() == 6) {
                // The non-cancelable dialog lists the digits in Stack.toString form, for example
                // "[1, 2, 3, 4, 5, 6]". "Lanjut" only retitles the screen and resets the dots,
                // because the full pin_stack_1 already routes the next digits to the confirmation.
                // "Ulangi" empties the first entry instead.
                new AlertDialog.Builder(getActivity())
                        .setMessage("PIN yang anda masukkan yaitu : \n\n" + pin_stack_1.toString() + "\n\nPastikan PIN anda sudah benar. Lanjutkan?")
                        .setPositiveButton("Lanjut", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //start stack 2
                                txt_pin_title.setText("Konfirmasi kembali PIN Anda");
                                circleIndicator.addIndicators(pin_stack_2.size());
                            }
                        })
                        .setNeutralButton("Ulangi", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pin_stack_1.clear();
                                circleIndicator.addIndicators(pin_stack_1.size());
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        } else {
            //now stack 2
            if (pin_stack_2.size() < 6) {
                pin_stack_2.add(number);
                circleIndicator.addIndicators(pin_stack_2.size());
                // Reaching this else branch means pin_stack_1 already holds six, so the sixth
                // confirmation digit starts the save.
                if (pin_stack_1.size() == 6 && pin_stack_2.size() == 6) {
                    saveNewPin();
                }
            } else {
                // Both stacks stay full after gagalSetPin re-enables input, so any digit pressed
                // then submits the same pair again.
                if (pin_stack_1.size() == 6 && pin_stack_2.size() == 6) {
                    saveNewPin();
                }
            }
        }
    }

    /**
     * Compares the two entries by their toString forms, which match only when they hold the same
     * digits in the same order. On a match it sends set_pin as action 1; the "type" value is the
     * old PIN in reset mode and the literal "new" otherwise.
     */
    private void saveNewPin() {
        //validate if both pin are same
        if (pin_stack_1.toString().equals(pin_stack_2.toString())) {
            //save pin
            HashMap<String, String> params = new HashMap<>();
            params.put("url", getString(R.string.endpoint) + "akun/pin/set_pin.php");
            if (getRawPin(pin_stack_1).length() == 6) {
                params.put("pin", getRawPin(pin_stack_1));
                params.put("type", (pinType == PinType.RESET_PIN) ? getRawPin(pin_stack) : "new");
                hold_for_network = true;
                progressBar_pin.setVisibility(View.VISIBLE);
                txt_pin_info.setVisibility(View.GONE);
                txt_pin_title.setText("Silahkan tunggu...");
                new HttpRequesterNew(getActivity(), params, 1, this);
            } else {
                txt_pin_info.setText("PIN tidak cocok dengan yang anda masukkan sebelumnya\nSilahkan coba kembali");
                pin_stack_2.clear();
                circleIndicator.addIndicators(pin_stack_2.size());
            }
        } else {
            //pin not match
            txt_pin_info.setText("PIN tidak cocok dengan yang anda masukkan sebelumnya\nSilahkan coba kembali");
            txt_pin_info.setVisibility(View.VISIBLE);
            pin_stack_2.clear();
            circleIndicator.addIndicators(pin_stack_2.size());
        }
    }

    /**
     * Concatenates the digits in push order, because Stack iterates from bottom to top as a Vector
     * does. Pushing 1, 2, 3, 4, 5, 6 gives "123456"; a null stack gives "".
     */
    private String getRawPin(Stack<Integer> pin) {
        String temp_pin = "";
        if (pin != null) {
            StringBuilder stringBuilder = new StringBuilder();
            for (Integer i : pin) {
                stringBuilder.append(i);
            }
            temp_pin = stringBuilder.toString();
        }
        return temp_pin;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the MATCH_PARENT window size set in onStart to make the dialog cover the
        // screen.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    /**
     * Call this before the dialog is shown, because onStart and onResume configure the screen from
     * the mode.
     */
    public void setPinType(PinType pinType) {
        this.pinType = pinType;
    }

    /**
     * Same as setPinType(PinType), but also stores the transaction token that validatePINtoServer
     * sends in CONFIRM_PAYMENT mode.
     */
    public void setPinType(PinType pinType, String token_trans) {
        this.pinType = pinType;
        this.token_transaksi = token_trans;
    }

    /**
     * Handles a cancel request according to the host activity. Transaction screens ask for
     * confirmation and then restart Dashboard_New with a cleared task, which discards the
     * transaction screens. SettingsActivity simply dismisses. Any other host dismisses only while
     * the fragment tagged "withdraw" is attached.
     */
    private void batalPesan() {
        if (getActivity() instanceof KonfirmasiTranskasiSingle || getActivity() instanceof KonfirmasiTransaksi || getActivity() instanceof KostumHalamanTransaksi) {
            new AlertDialog.Builder(getActivity())
                    .setMessage("Apa anda yakin ingin membatalkan transaksi ini?")
                    .setPositiveButton("Batalkan Transaksi", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The "new" extra goes to Dashboard_New, and NEW_TASK together with
                            // CLEAR_TASK removes every activity in the current task.
                            Intent a = new Intent(getActivity(), Dashboard_New.class);
                            a.putExtra("new", "new");
                            a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(a);
                        }
                    })
                    .setNegativeButton("Kembali", null)
                    .show();
        } else if (getActivity() instanceof SettingsActivity) {
            dismiss();
        } else {
            // This cast assumes the "withdraw" tag, when present, belongs to a DialogWithDrawl.
            DialogWithDrawl dialogWithDrawl = (DialogWithDrawl) getActivity().getSupportFragmentManager().findFragmentByTag("withdraw");
            if (dialogWithDrawl != null && dialogWithDrawl.isAdded()) {
                dismiss();
            }
        }
    }

    /**
     * Runs each time the fragment starts: it sizes the window, takes over the back key, and
     * applies the mode-specific setup.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        if (d != null) {
            int w = ViewGroup.LayoutParams.MATCH_PARENT;
            int h = ViewGroup.LayoutParams.MATCH_PARENT;
            d.getWindow().setLayout(w, h);
            d.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back presses are always consumed. On Dashboard_New they close the whole
                    // task, on transaction screens they ask whether to cancel, and elsewhere
                    // nothing happens.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (getActivity() instanceof Dashboard_New) {
                            ((Dashboard_New) getActivity()).finishAndRemoveTask();
                        } else if (getActivity() instanceof KonfirmasiTranskasiSingle || getActivity() instanceof KonfirmasiTransaksi || getActivity() instanceof KostumHalamanTransaksi) {
                            batalPesan();
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            // The unlock screen cannot be cancelled by touching outside it or by the cancel path.
            if (pinType == PinType.UNLOCK) {
                //lock application
                d.setCanceledOnTouchOutside(false);
                d.setCancelable(false);
            } else if (pinType == PinType.CONFIRM_PAYMENT) {
                d.setCanceledOnTouchOutside(false);
                d.setCancelable(false);
                pin_optional.setVisibility(View.VISIBLE);
                pin_optional.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        batalPesan();
                    }
                });
            } else if (pinType == PinType.SET_NEW) {
                txt_pin_title.setText("Buat PIN baru Anda");
                pin_stack_1 = new Stack<Integer>();
                pin_stack_2 = new Stack<Integer>();
                // The fingerprint switch is shown only when a weak biometric can be used, and
                // later its visibility decides whether its state is saved.
                if (isBiometricAvailable())
                    switch_fingerprint.setVisibility(View.VISIBLE);
                linier_lockinfo.setVisibility(View.VISIBLE);
                pin_optional.setVisibility(View.VISIBLE);
                pin_optional.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            } else if (pinType == PinType.RESET_PIN) {
                pin_optional.setVisibility(View.VISIBLE);
                pin_optional.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }
    }

    /**
     * Builds a BiometricPrompt that runs its callbacks on the main thread and shows it at once.
     * Only the listed error codes write to the info line; others, such as the "Gunakan PIN"
     * negative button, leave the keypad as it is for PIN entry.
     */
    private void setLockscreen() {
        executor = ContextCompat.getMainExecutor(getActivity());
        biometricPrompt = new BiometricPrompt(getActivity(),
                executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode,
                                              @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                if (errorCode == BiometricPrompt.ERROR_LOCKOUT) {
                    txt_pin_info.setVisibility(View.VISIBLE);
                    txt_pin_info.setText("Terlalu banyak percobaan gagal.\nFingerprint terkunci selama 30 detik.");
                } else if (errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
                    txt_pin_info.setVisibility(View.VISIBLE);
                    txt_pin_info.setText("Terlalu banyak percobaan gagal.\nFingerprint di nonaktifkan sampai anda membuka kunci layar menggunakan PIN/Pattern/Password");
                } else if (errorCode == BiometricPrompt.ERROR_UNABLE_TO_PROCESS ||
                        errorCode == BiometricPrompt.ERROR_TIMEOUT ||
                        errorCode == BiometricPrompt.ERROR_NO_SPACE ||
                        errorCode == BiometricPrompt.ERROR_VENDOR ||
                        errorCode == BiometricPrompt.ERROR_SECURITY_UPDATE_REQUIRED) {
                    txt_pin_info.setVisibility(View.VISIBLE);
                    txt_pin_info.setText(errString.toString());
                }
            }

            @Override
            public void onAuthenticationSucceeded(
                    @NonNull BiometricPrompt.AuthenticationResult result) {
                // A successful fingerprint dismisses the dialog only on Dashboard_New; it never
                // calls onPinChecked or contacts the server.
                super.onAuthenticationSucceeded(result);
                if (getActivity() instanceof Dashboard_New)
                    dismiss();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }
        });

        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.toko_name))
                .setSubtitle("Konfirmasi sidikjari")
                .setNegativeButtonText("Gunakan PIN")
                .build();

        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * Reports true only for BIOMETRIC_SUCCESS with weak authenticators; every other status, such
     * as no hardware or nothing enrolled, gives false.
     */
    private boolean isBiometricAvailable() {
        BiometricManager biometricManager = BiometricManager.from(getActivity());
        switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pinType == PinType.UNLOCK) {
            // Posted so it runs after onResume returns. By then the fragment may have been
            // detached, which the isAdded check covers.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || !isAdded())
                        return;
                    else {
                        if (isBiometricAvailable()) {
                            // When GueUtils.getIsLoginHasPassed reports true the fingerprint
                            // prompt opens; otherwise only the switch is shown so the choice can
                            // be saved after a PIN unlock.
                            if (GueUtils.getIsLoginHasPassed(getActivity())) {
                                setLockscreen();
                            } else
                                switch_fingerprint.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Receives every response in this class. The action codes match the requests sent here: 1 from
     * saveNewPin, 2 from validatePINtoServer, 3 from resetPIN.
     */
    @Override
    public void onTaskCompleted(String result, int action) {
        progressBar_pin.setVisibility(View.GONE);
        if (action == 1) {
            //Status Pin
            try {
                final JSONObject response = new JSONObject(result);
                // On success the fingerprint choice is stored only if its switch was visible, and
                // the listener is told and the dialog closed only when "Tutup" is tapped.
                if (response.optString("status").equals("ok")) {
                    String msg = "";
                    if (pinType == PinType.SET_NEW)
                        msg = "PIN anda berhasil dibuat";
                    else if (pinType == PinType.RESET_PIN)
                        msg = "PIN anda berhasil diubah";

                    if (getActivity() != null) {
                        if (switch_fingerprint.getVisibility() == View.VISIBLE)
                            GueUtils.setFingerprintLock(getActivity(), switch_fingerprint.isChecked());

                        GueUtils.setLoginHasPassed(getActivity());
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Berhasil")
                                .setMessage(msg)
                                .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (getActivity() != null) {
                                            if (onPinChecked != null)
                                                onPinChecked.isPinValid(true);

                                            dismiss();
                                        }
                                    }
                                })
                                .setIcon(R.drawable.ic_check_circle_48px)
                                .setCancelable(false)
                                .show();
                    }
                } else if (response.optString("status").equals("pin_salah")) {
                    //pin tdk valid
                    Toasty.error(getActivity(), "Gagal memasang pin baru, silahkan coba kembali", Toast.LENGTH_LONG).show();
                    dismiss();
                } else {
                    // Any other status keeps both entries, and gagalSetPin re-enables input so the
                    // next key press resubmits them.
                    gagalSetPin();
                }
            } catch (Exception e) {
            }
        } else if (action == 2) {
            try {
                final JSONObject response = new JSONObject(result);
                // In RESET_PIN mode an accepted old PIN opens the new-PIN phase. pin_stack stays
                // full, so addPinNumber now routes digits to stackNewPin, and the non-null
                // pin_stack_2 switches backspace to the new stacks.
                if (pinType == PinType.RESET_PIN) {
                    if (response.optString("status").equals("ok")) {
                        //lanjut pin 2
                        txt_pin_title.setText("Buat PIN baru Anda");
                        pin_stack_1 = new Stack<Integer>();
                        pin_stack_2 = new Stack<Integer>();
                        circleIndicator.addIndicators(pin_stack_1.size());
                        txt_pin_info.setVisibility(View.GONE);
                        linier_lockinfo.setVisibility(View.VISIBLE);
                    } else if (response.optString("status").equals("pin_salah")) {
                        //pin tdk valid
                        pinSalah(response.optString("max"), response.optString("try"));
                    } else if (response.optString("status").equals("gagal")) {
                        //gagal
                        gagalPin();
                    } else if (response.optString("status").equals("max_try")) {
                        //maxtry
                        maxTry();
                    }
                } else if (pinType == PinType.UNLOCK) {
                    // The dialog is dismissed before the listener is notified, and both steps need
                    // an attached activity.
                    if (response.optString("status").equals("ok")) {
                        if (getActivity() != null) {
                            if (switch_fingerprint.getVisibility() == View.VISIBLE)
                                GueUtils.setFingerprintLock(getActivity(), switch_fingerprint.isChecked());

                            GueUtils.setLoginHasPassed(getActivity());
                            dismiss();

                            if (onPinChecked != null)
                                onPinChecked.isPinValid(true);
                        }
                    } else if (response.optString("status").equals("pin_salah")) {
                        //pin tdk valid
                        pinSalah(response.optString("max"), response.optString("try"));
                    } else if (response.optString("status").equals("gagal")) {
                        //gagal
                        gagalPin();
                    } else if (response.optString("status").equals("max_try")) {
                        //maxtry
                        maxTry();
                    }
                } else if (pinType == PinType.CONFIRM_PAYMENT) {
                    //confirm payment
                    if (response.optString("status").equals("ok")) {
                        // Dismissal here happens only when a listener is set.
                        if (getActivity() != null) {
                            if (onPinChecked != null) {
                                onPinChecked.isPinValid(true);
                                dismiss();
                            }
                        }
                    } else if (response.optString("status").equals("pin_salah")) {
                        //pin tdk valid
                        pinSalah(response.optString("max"), response.optString("try"));
                    } else if (response.optString("status").equals("gagal")) {
                        //gagal
                        gagalPin();
                    } else if (response.optString("status").equals("max_try")) {
                        //maxtry
                        //transaksi dibatalkan
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Transaksi dibatalkan")
                                .setMessage("Demi keamanan, transaksi anda tidak dapat dilanjutkan. Mohon segera lakukan reset PIN melalui Email.")
                                .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (getActivity() != null)
                                            getActivity().finish();
                                    }
                                })
                                .setIcon(R.drawable.ic_info_black_24dp)
                                .setCancelable(false)
                                .show();
                    }
                }
                // Reached after any parsed validate response, including unknown statuses, so the
                // keypad accepts digits again.
                hold_for_network = false;
            } catch (Exception e) {
                hold_for_network = true;
            }
        } else if (action == 3) {
            //reset pin
            new AlertDialog.Builder(getActivity())
                    .setTitle("Reset PIN")
                    .setMessage("Link reset berhasil dikirim ke Email Anda.\nPastikan anda memeriksa folder Primary, social dan promotion pada kotak masuk email anda.\nJika tidak ditemukan, periksa folder spam anda.")
                    .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getActivity() != null)
                                getActivity().finish();
                        }
                    })
                    .setIcon(R.drawable.ic_check_circle_48px)
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Shown when the server reports too many attempts; "Reset PIN" leads into resetPIN, and
     * "Tutup" just closes this alert.
     */
    private void maxTry() {
        new AlertDialog.Builder(getActivity())
                .setTitle("Akun anda dikunci")
                .setMessage("Silahkan lakukan reset PIN melalui email anda.")
                .setNegativeButton("Tutup", null)
                .setPositiveButton("Reset PIN", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetPIN();
                    }
                })
                .setIcon(R.drawable.ic_info_black_24dp)
                .setCancelable(false)
                .show();
    }

    /**
     * Asks for confirmation, showing the email from GueUtils.getEmail, then sends the reset
     * request as action 3 with only the URL parameter.
     */
    private void resetPIN() {
        new AlertDialog.Builder(getActivity())
                .setTitle("Reset PIN")
                .setMessage("Kami akan mengirim link reset PIN ke alamat email " + GueUtils.getEmail(getActivity()))
                .setNegativeButton("Batal", null)
                .setPositiveButton("Kirim link reset", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("url", getString(R.string.endpoint) + "akun/pin/reset_pin.php");
                        hold_for_network = true;
                        GueUtils.showSimpleProgressDialog(getActivity());
                        new HttpRequesterNew(getActivity(), params, 3, DialogPIN.this);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Shows the attempt count exactly as the server strings give it; "try" 2 and "max" 5 read
     * "(2/5)". A missing key becomes "" through optString. pin_stack is cleared so a fresh six
     * digits can be typed.
     */
    private void pinSalah(String max, String cur_try) {
        txt_pin_title.setText("Masukkan Kode PIN Anda");
        txt_pin_info.setText("PIN yang anda masukkan salah (" + cur_try + "/" + max + ")\nsilahkan coba kembali");
        txt_pin_info.setVisibility(View.VISIBLE);
        pin_stack.clear();
        circleIndicator.addIndicators(pin_stack.size());
    }

    /**
     * Used after a failed set request. It frees input but keeps both new-PIN stacks, and stays in
     * the confirmation phase.
     */
    private void gagalSetPin() {
        hold_for_network = false;
        txt_pin_title.setText("Konfirmasi kembali PIN Anda");
        txt_pin_info.setText("Gagal memasang pin baru, silahkan coba kembali");
        txt_pin_info.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the current-PIN buffer and the dots like pinSalah does, but with a message about the
     * PIN data instead of an attempt count.
     */
    private void gagalPin() {
        txt_pin_title.setText("Masukkan Kode PIN Anda");
        txt_pin_info.setText("Gagal mendapatkan data, sepertinya anda belum melakukan setting PIN");
        txt_pin_info.setVisibility(View.VISIBLE);
        pin_stack.clear();
        circleIndicator.addIndicators(pin_stack.size());
    }

    @Override
    public void onTimeOut() {

    }
}
