/*
 * Shows a full-screen dialog for buying a digital item. setAdapter must run before the dialog
 * starts, because onStart builds the option grid or list from the fields it stores, and does so
 * only once. The first option in the list decides the caption, the hint, the numeric keyboard and
 * whether the contact-pick and scan buttons appear. setSelectedId records the chosen option. The
 * buy button needs that option and the typed text before it opens checkout. A picked phone contact
 * or a scan result fills the same input field.
 */
package co.belvivik.FRAGMENT_UTAMA;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN.ListDigital;
import co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN.ListTampilan;
import co.belvivik.GueUtils;
import co.belvivik.KostumPage;
import co.belvivik.R;

import es.dmoral.toasty.Toasty;

import id.Scanner.DialogScanner;
import id.webview.JsKontakCallback;

import java.util.ArrayList;

public class DialogWidgetDigital extends DialogFragment {

    TextView wdigital_title, harga_digital, txt_digital_caption;
    TextView txt_digital_edit;
    Button btn_beli;
    ArrayList<ListDigital> listDigital;
    RecyclerView rv_widgetdigital;
    String id_barang;
    String judul;
    /**
     * Guards onStart so the adapter, listeners and focus are set up only on the first start that
     * has data. Later starts, such as returning from the contact picker, skip the setup.
     */
    boolean isloaded = false;
    /**
     * Stays null until setSelectedId is called. setOnBuy refuses to continue while it is null or
     * empty.
     */
    String selectedid;
    ActivityResultLauncher<Intent> launchSomeActivity;
    ImageButton btn_select_contact, btn_select_scan;
    ListTampilan list_tampilan;
    /**
     * Overwritten by setAdapter. In onStart, 0 picks a two-column grid and any other value picks a
     * single-column list.
     */
    Integer orientasi = 0;
    /**
     * Taken from the first option in setAdapter, and left null when no data array was given. In
     * onStart, 1 switches the field to digits only.
     */
    Integer tipeinput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_widgetdigital, container, false);
        ImageButton button = v.findViewById(R.id.button_close);
        wdigital_title = v.findViewById(R.id.wdigital_title);
        btn_beli = v.findViewById(R.id.btn_beli);
        harga_digital = v.findViewById(R.id.harga_digital);
        txt_digital_caption = v.findViewById(R.id.txt_digital_caption);
        txt_digital_edit = v.findViewById(R.id.txt_digital_edit);
        rv_widgetdigital = v.findViewById(R.id.rv_widgetdigital);
        btn_select_contact = v.findViewById(R.id.btn_select_contact);
        btn_select_scan = v.findViewById(R.id.btn_select_scan);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
         // The launcher is registered during view creation, before the fragment is started, so
         // selectContact can launch it later.
         launchSomeActivity = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        // Only a successful pick is handled. A cancelled picker leaves the field
                        // unchanged.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            Uri contactUri = data.getData();
                            Cursor cursor = getActivity().getContentResolver().query(contactUri, null, null, null, null);
                            cursor.moveToFirst();
                            // selectContact asks for the phone content type, so the returned URI
                            // points to a phone data row and its NUMBER column can be read from
                            // the first row.
                            int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            // Removes every run of characters other than plus signs and word
                            // characters, so "+1 (555) 123-4567" becomes "+15551234567".
                            String number = cursor.getString(column).replaceAll("[^\\+\\w]+", "");
                            cursor.close();
                            txt_digital_edit.setText(number);
                        }
                    }
                });

        return v;
    }

    /**
     * Must run before the dialog is shown. The data array is cast to a list of ListDigital, which
     * is expected to hold at least one element because get(0) is read here to get the input type.
     */
    public void setAdapter(String id_barang, ListTampilan list_tampilan) {
        this.list_tampilan = list_tampilan;
        this.id_barang = id_barang;
        this.judul = list_tampilan.getNama_tampilan();
        if (list_tampilan.getData_array() != null) {
            this.listDigital = (ArrayList<ListDigital>) list_tampilan.getData_array();
            this.tipeinput = listDigital.get(0).getInput();
        }
        this.orientasi = list_tampilan.getOrientasi();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // ketika instancenya tidak null, kita lakukan sebuah resize
        if (dialog != null) {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
        if (!isloaded) {
            // Without a data array nothing is built and isloaded stays false, so the next start
            // tries again.
            if (listDigital != null) {
                AdapterRecycleWidget adapterRecycleWidget = new AdapterRecycleWidget(getActivity(), listDigital, harga_digital, this, orientasi, id_barang);
                if (orientasi == 0) {
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                    rv_widgetdigital.setLayoutManager(gridLayoutManager);
                } else {
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                    rv_widgetdigital.setLayoutManager(linearLayoutManager);
                }
                rv_widgetdigital.setAdapter(adapterRecycleWidget);
                rv_widgetdigital.setHasFixedSize(true);
                wdigital_title.setText(judul);
                // The caption, hint, contact, scan and input-type settings all come from the first
                // option only.
                txt_digital_caption.setText(listDigital.get(0).getCaption());
                txt_digital_edit.setHint(listDigital.get(0).getCaption());
                if (listDigital.get(0).getKontak()) {
                    // When either button is shown, the field gets the background shape meant to
                    // sit beside a button.
                    txt_digital_edit.setBackgroundResource(R.drawable.edit_shape_chat);
                    btn_select_contact.setVisibility(View.VISIBLE);
                    btn_select_contact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectContact();
                        }
                    });
                }
                if (listDigital.get(0).getScan()) {
                    txt_digital_edit.setBackgroundResource(R.drawable.edit_shape_chat);
                    btn_select_scan.setVisibility(View.VISIBLE);
                    // When scan is shown without contact, the scan button takes another
                    // background, since it stands alone next to the field.
                    if (!listDigital.get(0).getKontak()) {
                        btn_select_scan.setBackgroundResource(R.drawable.alamat_bg3);
                    }
                    btn_select_scan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each tap creates a new scanner dialog whose callback writes the
                            // phone value into the input field. It is shown only when the host is
                            // Dashboard_New or KostumPage; under any other activity the tap does
                            // nothing.
                            DialogScanner dialogScanner = new DialogScanner();
                            dialogScanner.setJsKontakCallback(new JsKontakCallback() {
                                @Override
                                public void onKontakSelected(String name, String phone) {
                                    txt_digital_edit.setText(phone);
                                }
                            });
                            dialogScanner.setTipe_scan("all");
                            if (getActivity() instanceof Dashboard_New) {
                                dialogScanner.show(((Dashboard_New) getActivity()).getSupportFragmentManager(), "scan");
                            } else if (getActivity() instanceof KostumPage) {
                                dialogScanner.show(((KostumPage) getActivity()).getSupportFragmentManager(), "scan");
                            }
                        }
                    });
                }
                btn_beli.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setOnBuy();
                    }
                });
                if (tipeinput == 1) {
                    txt_digital_edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                }

                // Focus lands on the input field, so the user can type right away.
                txt_digital_edit.requestFocus();
                isloaded = true;
            }
        }
    }

    /**
     * Opens the system picker limited to phone-number entries. The result reaches the callback
     * registered in onCreateView.
     */
    public void selectContact() {
        Intent phoneIntent = new Intent(Intent.ACTION_PICK);
        phoneIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        launchSomeActivity.launch(phoneIntent);
    }

    public void setSelectedId(String id) {
        this.selectedid = id;
    }

    /**
     * The checks run in order. Empty input shows an error and raises the soft keyboard. A missing
     * option then shows a warning toast. Only after both pass, and only while the dialog is
     * visible and its activity is alive, does checkout start, with quantity "1", the typed text as
     * the note and an empty JSON object as the extra notes.
     */
    private void setOnBuy() {
        if (TextUtils.isEmpty(txt_digital_edit.getText().toString())) {
            txt_digital_edit.setError("Silahkan isi kolom ini");
            txt_digital_edit.requestFocus();
            InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(txt_digital_edit, InputMethodManager.SHOW_IMPLICIT);
        } else {
            if (selectedid == null || TextUtils.isEmpty(selectedid)) {
                Toasty.warning(getActivity(), "Silahkan pilih opsi yang tersedia terlebih dulu", Toast.LENGTH_LONG).show();
            } else if (isVisible()) {
                if (getActivity() != null) {
                    if (!getActivity().isDestroyed()) {
                        Intent intent = GueUtils.getIntentCheckout(getActivity(), true);
                        intent.putExtra("id_barang", selectedid);
                        intent.putExtra("jumlah_item", "1");
                        intent.putExtra("catatan", txt_digital_edit.getText().toString());
                        intent.putExtra("catatan_tambahan", "{}");
                        startActivity(intent);
                    }
                }
            }

        }


    }

    /**
     * Needs setAdapter to have run first, since list_tampilan is only assigned there.
     */
    public String getWarnaBack() {
        return list_tampilan.getWarna_background();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() != null) {
            if (getActivity() instanceof KostumPage) {
                ((KostumPage) getActivity()).closeKostumPageActivity();
            }
        }
    }
}
