/*
 * Full-screen settings dialog for the app's PIN and fingerprint lock. onCreateView inflates the
 * view, and once the dialog exists onStart calls initialize, which builds the option list from the
 * stored PIN and fingerprint flags in GueUtils. The list has a single "Buat PIN" row when no PIN
 * is set and four rows otherwise, so the click listener combines the row position with ispinset to
 * choose the action. The actions open a DialogPIN in the matching PinType, toggle the fingerprint
 * flag through an AlertDialog, or ask the server for a reset link.
 */
package co.belvivik.AKUN;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.fragment.app.DialogFragment;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.DialogPIN;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.OnPinChecked;
import co.belvivik.R;

import es.dmoral.toasty.Toasty;

import id.CircleIndicator.PinType;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogSettingPin extends DialogFragment {
    /**
     * Assigned in onCreateView and filled in initialize. onCreateView runs before onStart, so the
     * field is set by the time initialize uses it.
     */
    ListView list_setting_pin;
    /**
     * Set true in initialize when a PIN is stored. The click handler reads it to tell the one-row
     * layout from the four-row layout, because both put their first action at position 0.
     */
    boolean ispinset = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_setting_pin, container, false);
        ImageButton closes = (ImageButton) v.findViewById(R.id.button_close);
        closes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close button; it only dismisses and changes no stored state.
                dismiss();
            }
        });
        list_setting_pin = (ListView) v.findViewById(R.id.list_setting_pin);
        return v;
    }


    /**
     * Rows when a PIN is set: 0 change, 1 fingerprint toggle (its label follows the current flag),
     * 2 forgotten/reset, 3 delete. Rows when no PIN is set: only 0 create. onStart calls this each
     * time it runs, so reopening the dialog picks up changed flags.
     */
    private void initialize() {
        ArrayList<String> listData = new ArrayList<>();
        if (GueUtils.getPinStatus(getActivity())) {
            ispinset = true;
            listData.add("Ubah PIN");
            if (GueUtils.getFingerprintLock(getActivity())) {
                listData.add("Matikan Fingerprint lock");
            } else {
                listData.add("Aktifkan Fingerprint lock");
            }
            listData.add("Lupa PIN / Reset PIN");
            listData.add("Hapus PIN");

        } else {
            listData.add("Buat PIN");
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.setting_rows, R.id.rowTextView, listData);
        list_setting_pin.setAdapter(adapter);
        list_setting_pin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 with no PIN stored sets a new PIN. The callback marks the PIN as set
                // and closes this dialog, so the four-row list appears the next time it opens.
                if (position == 0 && !ispinset) {
                    DialogPIN dialogPIN = new DialogPIN();
                    dialogPIN.setPinType(PinType.SET_NEW);
                    dialogPIN.setOnPinChecked(new OnPinChecked() {
                        @Override
                        public void isPinValid(boolean valid) {
                            // The activity may be gone by the time the PIN dialog finishes; the
                            // null check avoids writing prefs or dismissing without one.
                            if (getActivity() != null) {
                                GueUtils.setPinStatus(getActivity(), true);
                                dismiss();
                            }
                        }
                    });
                    dialogPIN.show(getActivity().getSupportFragmentManager(), "pin");
                } else if (position == 0) {
                    DialogPIN dialogPIN = new DialogPIN();

                    dialogPIN.setPinType(PinType.RESET_PIN);
                    dialogPIN.show(getActivity().getSupportFragmentManager(), "pin");

                } else if (position == 1) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    // Fingerprint row: what the dialog offers depends on whether biometric
                    // authentication can be used and on the current lock flag.
                    alert.setIcon(androidx.biometric.R.drawable.fingerprint_dialog_fp_icon);
                    if (isBiometricAvailable()) {
                        // When biometrics are ready, the stored flag picks the opposite action: if
                        // the lock is on, a turn-off prompt is shown, and if it is off, a turn-on
                        // prompt. Each positive button only writes the flag and shows a toast.
                        if (GueUtils.getFingerprintLock(getActivity())) {
                            alert.setTitle("Matikan Fingerprint");
                            alert.setMessage("Apa anda yakin ingin mematikan fingerprint lock?");
                            alert.setPositiveButton("Matikan Fingerprint", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    GueUtils.setFingerprintLock(getActivity(), false);
                                    Toasty.success(getActivity(), "Fingerprint telah dimatikan", Toasty.LENGTH_LONG).show();

                                }
                            });

                        } else {
                            alert.setTitle("Aktifkan Fingerprint");
                            alert.setMessage("Aktifkan fingerprint lock pada saat membuka aplikasi " + getString(R.string.app_name) + "?");
                            alert.setPositiveButton("Aktifkan Fingerprint", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    GueUtils.setFingerprintLock(getActivity(), true);
                                    Toasty.success(getActivity(), "Fingerprint telah diaktifkan", Toasty.LENGTH_LONG).show();
                                }
                            });

                        }

                    } else {
                        // When biometrics are not available, the flag is forced off before the
                        // message is shown, so the stored state matches what the device can do.
                        GueUtils.setFingerprintLock(getActivity(), false);
                        alert.setMessage("Perangkat anda tidak memiliki fingerprint, fitur ini tidak dapat diaktifkan.");
                        alert.setPositiveButton("tutup", null);
                    }
                    // Batal is added in all three cases. In the unavailable case the dialog
                    // therefore shows both tutup and Batal, and each of them only closes it.
                    alert.setNegativeButton("Batal", null);
                    alert.show();
                } else if (position == 2) {
                    // Reset row: shows the stored email from GueUtils for confirmation, then
                    // displays a progress dialog and sends a request to akun/pin/reset_pin.php
                    // with id 1.
                    if (getActivity() != null) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Reset PIN")
                                .setMessage("Kami akan mengirim link reset PIN ke alamat email " + GueUtils.getEmail(getActivity()))
                                .setNegativeButton("Batal", null)
                                .setPositiveButton("Kirim link reset", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        GueUtils.showSimpleProgressDialog(getActivity());
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("url", getString(R.string.endpoint) + "akun/pin/reset_pin.php");
                                        new HttpRequesterNew(getActivity(), params, 1, new AsyncTaskCompleteListener() {
                                            @Override
                                            public void onTaskCompleted(String result, int id) {
                                                // When the request completes, the sent-link message
                                                // is shown. It cannot be cancelled, so the user must
                                                // press Tutup, which dismisses this settings dialog
                                                // if the activity still exists.
                                                new AlertDialog.Builder(getActivity())
                                                        .setTitle("Reset PIN")
                                                        .setMessage("Link reset berhasil dikirim ke Email Anda." +
                                                                "\nPastikan anda memeriksa folder Primary, social dan promotion pada kotak masuk email anda." +
                                                                "\nJika tidak ditemukan, periksa folder spam anda.")
                                                        .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                if (getActivity() != null) {
                                                                    dismiss();
                                                                }
                                                            }
                                                        })
                                                        .setIcon(R.drawable.ic_check_circle_48px)
                                                        .setCancelable(false)
                                                        .show();
                                            }

                                            @Override
                                            public void onTimeOut() {


                                            }
                                        });

                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                } else if (position == 3) {
                    // Delete row: the PIN is confirmed through DialogPIN in CONFIRM_PAYMENT mode
                    // with the "delete" argument. The callback clears both the PIN and fingerprint
                    // flags, since the fingerprint row is only offered while a PIN is set.
                    DialogPIN dialogPIN = new DialogPIN();
                    dialogPIN.setPinType(PinType.CONFIRM_PAYMENT, "delete");
                    dialogPIN.setOnPinChecked(new OnPinChecked() {
                        @Override
                        public void isPinValid(boolean valid) {
                            if (getActivity() != null) {
                                GueUtils.setPinStatus(getActivity(), false);
                                GueUtils.setFingerprintLock(getActivity(), false);
                                Toasty.success(getActivity(), "PIN berhasil dihapus", Toasty.LENGTH_LONG).show();
                                dismiss();
                            }
                        }
                    });
                    dialogPIN.show(getActivity().getSupportFragmentManager(), "pin");
                }

            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle has to run before the dialog is created, which is why it is called here in
        // onCreate; AppTheme with STYLE_NORMAL gives the dialog a normal screen look.
        super.onCreate(savedInstanceState);
        //set style
        setStyle(STYLE_NORMAL, R.style.AppTheme);
    }

    /**
     * True only when BiometricManager reports BIOMETRIC_SUCCESS for weak biometrics, meaning
     * hardware is present and at least one biometric is enrolled. Any other status, such as none
     * enrolled, gives false.
     */
    private boolean isBiometricAvailable() {
        return androidx.biometric.BiometricManager.from(getActivity()).
                canAuthenticate(androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK)
                == androidx.biometric.BiometricManager.BIOMETRIC_SUCCESS;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is embedded as a plain view rather than shown as a
        // dialog. In that case the window is not resized and the list is never built.
        if (dialog != null) {
            // Stretches the window to fill the screen and applies the slide animation style.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(
                    R.style.AppTheme_Slide);
            // The list is built here rather than in onCreateView so that the rows reflect the
            // latest flags each time the dialog starts.
            initialize();
        }

    }


}
