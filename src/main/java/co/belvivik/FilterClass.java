/*
 * Shows a full-screen filter dialog where the user picks an item condition, an offer type and a
 * shipping service, with minimum and maximum price fields. The choices live in the fields kondisi,
 * penawaran and jasa, and each group of buttons marks the chosen one in yellow and the rest in
 * white. Because the fields belong to the fragment instance rather than the view, onCreateView
 * repaints the stored choices whenever the view is rebuilt.
 */
package co.belvivik;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

public class FilterClass extends DialogFragment {
    public static final String TAG = "FullScreenDialog";

    int posisi_klik = 0;
    int sort = 0;

    /**
     * "acak" matches none of the button cases below, so on first display no condition or offer
     * button is highlighted.
     */
    private String kondisi = "acak";
    private String penawaran = "acak";
    private String jasa = "";

    /**
     * Spinner entries in display order; the first entry sits at position 0 and is the initial
     * selection.
     */
    private final String[] list_ekspedisi = {
            "Semua",
            "JNE",
            "TIKI",
            "POS"
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate so the theme is in place before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // Forces the dialog window to fill the screen in both directions once the dialog exists.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_filter, container, false);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, list_ekspedisi);

        final EditText minimal = (EditText) rootView.findViewById(R.id.minimal);
        EditText maximal = (EditText) rootView.findViewById(R.id.maksimal);

        final Button btn_kondisi_baru = (Button) rootView.findViewById(R.id.btn_kondisi_baru);
        final Button btn_kondisi_bekas = (Button) rootView.findViewById(R.id.btn_kondisi_bekas);

        final Button btn_diskon = (Button) rootView.findViewById(R.id.btn_diskon);
        final Button btn_promo = (Button) rootView.findViewById(R.id.btn_promo);
        final Button btn_ongkir = (Button) rootView.findViewById(R.id.btn_ongkir);

        Button gunakan_filter = (Button) rootView.findViewById(R.id.gunakan_filter);

        final Spinner jasa_spinner = (Spinner) rootView.findViewById(R.id.jasa_spinner);
        jasa_spinner.setAdapter(adapter);

        // Restores the highlight for a condition picked earlier; with the default "acak" neither
        // branch runs and the buttons keep their layout colours.
        if(kondisi.equals("baru")){
            btn_kondisi_bekas.setTextColor(Color.WHITE);
            btn_kondisi_baru.setTextColor(Color.YELLOW);
        }else if(kondisi.equals("bekas")){
            btn_kondisi_baru.setTextColor(Color.WHITE);
            btn_kondisi_bekas.setTextColor(Color.YELLOW);
        }

        // Same restore for the offer group; a value matching no case leaves all three buttons
        // untouched.
        switch (penawaran) {
            case "diskon":
                btn_diskon.setTextColor(Color.YELLOW);
                btn_promo.setTextColor(Color.WHITE);
                btn_ongkir.setTextColor(Color.WHITE);
                break;
            case "promo":
                btn_diskon.setTextColor(Color.WHITE);
                btn_promo.setTextColor(Color.YELLOW);
                btn_ongkir.setTextColor(Color.WHITE);
                break;
            case "ongkir":
                btn_diskon.setTextColor(Color.WHITE);
                btn_promo.setTextColor(Color.WHITE);
                btn_ongkir.setTextColor(Color.YELLOW);
                break;
        }

        // Each click handler sets the colours and the field together, so highlight and stored
        // value stay in step; the condition pair and the offer trio are independent groups.
        btn_kondisi_baru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_kondisi_bekas.setTextColor(Color.WHITE);
                btn_kondisi_baru.setTextColor(Color.YELLOW);
                kondisi = "baru";
            }
        });

        btn_kondisi_bekas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_kondisi_baru.setTextColor(Color.WHITE);
                btn_kondisi_bekas.setTextColor(Color.YELLOW);
                kondisi = "bekas";
            }
        });

        btn_diskon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_diskon.setTextColor(Color.YELLOW);
                btn_promo.setTextColor(Color.WHITE);
                btn_ongkir.setTextColor(Color.WHITE);
                penawaran = "diskon";
            }
        });

        btn_promo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_diskon.setTextColor(Color.WHITE);
                btn_promo.setTextColor(Color.YELLOW);
                btn_ongkir.setTextColor(Color.WHITE);
                penawaran = "promo";
            }
        });

        btn_ongkir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_diskon.setTextColor(Color.WHITE);
                btn_promo.setTextColor(Color.WHITE);
                btn_ongkir.setTextColor(Color.YELLOW);
                penawaran = "ongkir";
            }
        });

        jasa_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the label text, not the position; a Spinner also reports its initial
                // selection, so jasa becomes "Semua" once the view is laid out.
                jasa = jasa_spinner.getSelectedItem().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Only the minimum field is reformatted: when it loses focus its text is replaced by the
        // GueUtils.getAngkaHarga form of what was typed.
        minimal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b){
                    minimal.setText(GueUtils.getAngkaHarga(minimal.getText().toString()));
                }
            }
        });



        return rootView;
    }
}
