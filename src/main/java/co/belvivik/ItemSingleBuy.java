/*
 * Builds and runs the purchase dialog for a single product: the caller constructs it, calls
 * showDialog() to inflate and wire the views, then calls one of the setVarianTipe overloads to
 * fill either colour/size chips or a variant spinner, and registers an OnBuyConfirm callback. The
 * buy button gathers quantity, note and a JSON description of the chosen options and hands them to
 * that callback. When the digital info allows bulk orders, it instead collects several note
 * entries, either typed one per field or expanded from a start/end code range. The fields stok,
 * min_beli and tipePesanan are shared between the setup code and the button handlers.
 */
package co.belvivik;

import static co.belvivik.GueUtils.getStatusVerified;
import static co.belvivik.GueUtils.logTryError;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.DATA_OBJEK.RepeatListener;
import co.belvivik.PRODUK.Detail_Barang;
import co.belvivik.PRODUK.KostumDetailProduk;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import es.dmoral.toasty.Toasty;

import id.Scanner.DialogScanner;
import id.costum.InfoDigital;
import id.webview.JsKontakCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The view fields are only assigned inside showDialog(), so showDialog() must run before
 * setVarianTipe(), which reads them straight away.
 */
public class ItemSingleBuy {
    private final Activity activity;
    private final String id_barang, judul_detail;
    private List<String> chip_warna;
    private List<String> chip_ukuran;
    private ArrayList<ListVarian> listVarian;
    /**
     * Stock limit used by the plus button; multi-variant selection overwrites it with the chosen
     * variant's stock, so it always reflects the current spinner choice.
     */
    private int stok;
    private final InfoDigital infoDigital;
    /**
     * Receives the result of the buy button; it must be set through onBuyConfirmed() before the
     * button is pressed, because the click handler calls it directly.
     */
    private OnBuyConfirm onBuyConfirm;

    private Dialog dialogBuy;
    private TextView nama_barang, caption_digital;
    private Button beli, kurang, tambah, add_bulk_button;
    private EditText jumlah;
    private TextView harga_asli_buy, diskon_buy;
    private LinearLayout linier_diskon_buy;

    private LinearLayout linier_single_varian, linier_multi_varian, linier_opsi, linier_warna, linier_semua, linier_jumlahproduk, linier_ukuran;
    private Spinner spinner_varian;
    private ChipGroup chip_grup_warna, chip_grup_ukuran, chip_grup_opsi;
    /**
     * Decides which JSON builder the buy button uses: SINGLE_VARIAN sends pesananSingle(),
     * MULTI_VARIAN sends pesananVarian() plus the variant id; while it is unset, the non-bulk path
     * sends nothing after dismissing the dialog.
     */
    private TipePesanan tipePesanan;

    /**
     * Default label for the note field; showDialog() replaces it with the digital caption when
     * that caption is non-empty, and every bulk field copies it as hint and header.
     */
    String catatan_hint = "Catatan :";

    /**
     * Tells which option UI was filled, so the buy handler knows whether to read the chip groups
     * or the spinner.
     */
    enum TipePesanan {
        SINGLE_VARIAN,
        MULTI_VARIAN
    }

    // single
    private EditText catatan_tambahan;

    // multi
    private LinearLayout linier_bulk_multi, linier_catatan_single;
    Switch switch_bulk_transaksi;
    /**
     * Holds every bulk note field in the order it was added; the header number of a new field is
     * its size plus one, and the buy handler reads the fields back in the same order.
     */
    ArrayList<EditText> list_bulk = null;

    //inject
    LinearLayout linier_inject_masal;
    private EditText edit_inject_awal, edit_inject_akhir;
    private TextView text_inject_hasil;
    ImageButton btn_select_scan_awal, btn_select_scan_akhir;

    private String preorder;
    /**
     * Minimum quantity; values of 1 or less, and null, switch the minimum checks off.
     */
    private Integer min_beli;
    RadioGroup radio_grup_bulk;

    public ItemSingleBuy(Activity activity, String id_barang, String judul_detail, int stok, InfoDigital infoDigital, String preorder, Integer min_beli) {
        this.activity = activity;
        this.id_barang = id_barang;
        this.judul_detail = judul_detail;
        this.stok = stok;
        this.infoDigital = infoDigital;
        this.preorder = preorder;
        this.min_beli = min_beli;
    }

    /**
     * Colour and size mode: stores both lists and fills the chip groups at once, which may dismiss
     * the dialog if stock is already zero or below.
     */
    public void setVarianTipe(List<String> chip_warna, List<String> chip_ukuran) {
        this.chip_warna = chip_warna;
        this.chip_ukuran = chip_ukuran;
        this.tipePesanan = TipePesanan.SINGLE_VARIAN;
        setSingleVarianMode();
    }

    /**
     * Variant mode: also replaces the constructor's minimum quantity, so the spinner's
     * product-level minimum wins over the earlier one.
     */
    public void setVarianTipe(ArrayList<ListVarian> listVarian, Integer min_beli) {
        this.listVarian = listVarian;
        this.tipePesanan = TipePesanan.MULTI_VARIAN;
        this.min_beli = min_beli;
        setMultiVarianModel();
    }

    /**
     * Sets the selection listener before the adapter so that the spinner's first automatic
     * selection already runs the option, price and stock update for the first variant.
     */
    private void setMultiVarianModel() {
        linier_multi_varian.setVisibility(View.VISIBLE);
        spinner_varian.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Option chips are rebuilt from scratch on every selection, so checked options
                // from a previous variant never leak into the next one.
                chip_grup_opsi.removeAllViews();
                if (!listVarian.get(i).getList_pilhan().isEmpty()) {
                    linier_opsi.setVisibility(View.VISIBLE);
                    for (int j = 0; j < listVarian.get(i).getList_pilhan().size(); j++) {
                        String s = listVarian.get(i).getList_pilhan().get(j);
                        Chip chip = (Chip) activity.getLayoutInflater().inflate(R.layout.chip_layout, linier_semua, false);
                        chip.setText(s);
                        chip_grup_opsi.addView(chip);
                    }
                    // A variant flagged as multi lets the buyer check several options; otherwise
                    // the group allows only one, which pesananVarian() then reads as a one-element
                    // array.
                    chip_grup_opsi.setSingleSelection(!listVarian.get(i).getMulti_varian());
                } else {
                    linier_opsi.setVisibility(View.GONE);
                }

                // The discount row shows only when a regular price exists and is higher than the
                // selling price; the percentage is floored before rounding, so 33.9 shows as "33%
                // OFF".
                if (listVarian.get(i).getHarga_asli_varian() != null && listVarian.get(i).getHarga_asli_varian() > listVarian.get(i).getHarga_produk()) {
                    double persen = GueUtils.getDiskonProduk(listVarian.get(i).getHarga_asli_varian(), listVarian.get(i).getHarga_produk());
                    diskon_buy.setText(Math.round(Math.floor(persen)) + "% OFF");
                    harga_asli_buy.setText(GueUtils.getAngkaHarga(String.valueOf(listVarian.get(i).getHarga_asli_varian())));
                    harga_asli_buy.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    linier_diskon_buy.setVisibility(View.VISIBLE);
                } else {
                    linier_diskon_buy.setVisibility(View.GONE);
                }
                // The chosen variant's stock replaces the shared limit used by the plus button.
                stok = listVarian.get(i).getStok();
                // Zero or negative stock hides the buy button instead of closing the dialog, so
                // the buyer can still pick another variant.
                if (stok <= 0) {
                    Toasty.warning(activity, "Stok produk ini sedang kosong", Toasty.LENGTH_SHORT).show();
                    beli.setVisibility(View.GONE);
                } else {
                    // A quantity above the new variant's stock is clamped down: with 8 entered and
                    // a variant stock of 5, the field becomes 5.
                    if (Integer.parseInt(jumlah.getText().toString()) > stok) {
                        jumlah.setText(String.valueOf(stok));
                    }
                    beli.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Spinner labels are built in the same order as listVarian, so a spinner position doubles
        // as an index into the list in the selection listener, the buy handler and
        // pesananVarian().
        ArrayList<String> varian = new ArrayList<>();
        for (ListVarian listVarian1 : listVarian) {
            if (listVarian1.getHarga_asli_varian() != null && listVarian1.getHarga_asli_varian() > listVarian1.getHarga_produk()) {
                double persen = GueUtils.getDiskonProduk(listVarian1.getHarga_asli_varian(), listVarian1.getHarga_produk());
                // Discounted variants get an extra "(-N%)" part between price and stock, using the
                // same floor-then-round percentage as the discount row.
                varian.add(listVarian1.getJudul() + " (" + GueUtils.getAngkaHarga(listVarian1.getHarga_produk().toString()) + ") (-" + Math.round(Math.floor(persen)) + "%) (Stok " + listVarian1.getStok() + ")");
            } else {
                varian.add(listVarian1.getJudul() + " (" + GueUtils.getAngkaHarga(listVarian1.getHarga_produk().toString()) + ") (Stok " + listVarian1.getStok() + ")");
            }
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, varian);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_varian.setAdapter(arrayAdapter);
    }

    /**
     * Inflates the dialog, looks up every view, applies the digital-product settings and minimum
     * quantity, shows the dialog and only then attaches the quantity and buy handlers in init().
     */
    public void showDialog() {
        dialogBuy = new Dialog(activity);
        // Android needs window features requested before content is set, hence the title is
        // removed ahead of setContentView.
        dialogBuy.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = activity.getLayoutInflater().inflate(R.layout.add_transaksi_dialog, null);
        dialogBuy.setContentView(view);
        dialogBuy.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // A fresh list per call means bulk fields from an earlier dialog are never read by the new
        // buy handler.
        list_bulk = new ArrayList<>();

        nama_barang = view.findViewById(R.id.nama_barang_add);
        caption_digital = view.findViewById(R.id.caption_digital);
        beli = view.findViewById(R.id.beli);
        kurang = view.findViewById(R.id.kurang3);
        add_bulk_button = view.findViewById(R.id.add_bulk_button);

        catatan_tambahan = view.findViewById(R.id.catatan_tambahan_single);

        jumlah = view.findViewById(R.id.jumlah3);

        tambah = view.findViewById(R.id.tambah3);
        linier_single_varian = view.findViewById(R.id.linier_single_varian);

        switch_bulk_transaksi = view.findViewById(R.id.switch_bulk_transaksi);
        linier_inject_masal = view.findViewById(R.id.linier_inject_masal);
        linier_bulk_multi = view.findViewById(R.id.linier_bulk_multi);
        linier_catatan_single = view.findViewById(R.id.linier_catatan_single);
        linier_multi_varian = view.findViewById(R.id.linier_multi_varian);
        linier_opsi = view.findViewById(R.id.linier_opsi);

        linier_warna = view.findViewById(R.id.linier_warna);
        linier_ukuran = view.findViewById(R.id.linier_ukuran);
        linier_semua = view.findViewById(R.id.linier_semua);

        chip_grup_warna = view.findViewById(R.id.chip_grup_warna);
        chip_grup_ukuran = view.findViewById(R.id.chip_grup_ukuran);
        chip_grup_opsi = view.findViewById(R.id.chip_grup_opsi);

        linier_jumlahproduk = view.findViewById(R.id.linier_jumlahproduk);

        spinner_varian = view.findViewById(R.id.spinner_varian);

        diskon_buy = view.findViewById(R.id.diskon_buy);
        harga_asli_buy = view.findViewById(R.id.harga_asli_buy);
        linier_diskon_buy = view.findViewById(R.id.linier_diskon_buy);

        radio_grup_bulk = view.findViewById(R.id.radio_grup_bulk);

        //inject
        edit_inject_akhir = view.findViewById(R.id.edit_inject_akhir);
        edit_inject_awal = view.findViewById(R.id.edit_inject_awal);
        text_inject_hasil = view.findViewById(R.id.text_inject_hasil);

        btn_select_scan_akhir = view.findViewById(R.id.btn_select_scan_akhir);
        btn_select_scan_awal = view.findViewById(R.id.btn_select_scan_awal);


        // All caption, input type, single-item and bulk settings apply only to digital products;
        // without digital info the dialog keeps its layout defaults and the bulk switch stays in
        // its layout state.
        if (infoDigital != null) {
            // An empty caption keeps the default "Catatan :" hint; a non-empty one becomes the
            // caption text, the note hint and later the bulk field label.
            if (!infoDigital.getCaption().equals("")) {
                catatan_hint = infoDigital.getCaption();
                caption_digital.setText(catatan_hint);
                catatan_tambahan.setHint(catatan_hint);
            }
            // The type "angka" gives the note field a phone keypad; any other type keeps the
            // layout's input type.
            if (infoDigital.getTipe_input().equals("angka")) {
                catatan_tambahan.setInputType(InputType.TYPE_CLASS_PHONE);
            }
            // Single-item products hide the quantity row and force the quantity to 1, which the
            // minimum-quantity step below keeps at 1.
            if (infoDigital.getOnly_one()) {
                linier_jumlahproduk.setVisibility(View.GONE);
                jumlah.setText("1");
            }
            if (infoDigital.getIs_bulk()) {
                switch_bulk_transaksi.setVisibility(View.VISIBLE);
                // Switching bulk mode on hides the single note field and shows the bulk/range
                // choice; switching off reverses both, but the buy handler still checks the switch
                // first.
                switch_bulk_transaksi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            linier_catatan_single.setVisibility(View.GONE);
                            radio_grup_bulk.setVisibility(View.VISIBLE);
                        } else {
                            linier_catatan_single.setVisibility(View.VISIBLE);
                            radio_grup_bulk.setVisibility(View.GONE);
                        }
                    }
                });
                // The bulk choice shows the list of note fields with its add button, while any
                // other choice shows the start/end range inputs instead.
                radio_grup_bulk.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        if (i == R.id.radio_bulk) {
                            linier_bulk_multi.setVisibility(View.VISIBLE);
                            add_bulk_button.setVisibility(View.VISIBLE);
                            linier_inject_masal.setVisibility(View.GONE);
                        } else {
                            linier_bulk_multi.setVisibility(View.GONE);
                            add_bulk_button.setVisibility(View.GONE);
                            linier_inject_masal.setVisibility(View.VISIBLE);
                        }
                    }
                });

                // One empty bulk field is always present before the user adds more.
                addEdittextBulk();

                // Checking the bulk option after its listener is set makes the listener run once,
                // so the list view is visible and the range view hidden from the start.
                radio_grup_bulk.check(R.id.radio_bulk);

                // Each press appends one more field, which takes focus, and toggles the soft
                // keyboard; the Enter key in any bulk field triggers this same button.
                add_bulk_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addEdittextBulk();
                        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                });

                // Both range fields recalculate the summary after every edit, including values
                // written by the scanner callback.
                edit_inject_akhir.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        updateDataInject();
                    }
                });

                edit_inject_awal.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        updateDataInject();
                    }
                });

                // Scanned values land in the start field through the callback, which in turn fires
                // its text watcher and refreshes the range summary.
                btn_select_scan_awal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogScanner fragment = new DialogScanner();
                        fragment.setJsKontakCallback(new JsKontakCallback() {
                            @Override
                            public void onKontakSelected(String callback_id, String angka) {
                                edit_inject_awal.setText(angka);
                            }
                        });
                        fragment.setTipe_scan("scan_all");
                        // The scanner can only be shown from the four activity types listed, each
                        // through its own support fragment manager; from any other activity the
                        // press does nothing.
                        if (activity instanceof Dashboard_New) {
                            fragment.show(((Dashboard_New) activity).getSupportFragmentManager(), "scan");
                        } else if (activity instanceof KostumPage) {
                            fragment.show(((KostumPage) activity).getSupportFragmentManager(), "scan");
                        } else if (activity instanceof Detail_Barang) {
                            fragment.show(((Detail_Barang) activity).getSupportFragmentManager(), "scan");
                        } else if (activity instanceof KostumDetailProduk) {
                            fragment.show(((KostumDetailProduk) activity).getSupportFragmentManager(), "scan");
                        }
                    }
                });

                // Same scanner flow as the start button, but the result goes to the end field.
                btn_select_scan_akhir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogScanner fragment = new DialogScanner();
                        fragment.setJsKontakCallback(new JsKontakCallback() {
                            @Override
                            public void onKontakSelected(String callback_id, String angka) {
                                edit_inject_akhir.setText(angka);
                            }
                        });
                        fragment.setTipe_scan("scan_all");
                        if (activity instanceof Dashboard_New) {
                            fragment.show(((Dashboard_New) activity).getSupportFragmentManager(), "scan");
                        } else if (activity instanceof KostumPage) {
                            fragment.show(((KostumPage) activity).getSupportFragmentManager(), "scan");
                        } else if (activity instanceof Detail_Barang) {
                            fragment.show(((Detail_Barang) activity).getSupportFragmentManager(), "scan");
                        } else if (activity instanceof KostumDetailProduk) {
                            fragment.show(((KostumDetailProduk) activity).getSupportFragmentManager(), "scan");
                        }
                    }
                });

            }

        }

        // Preorder text and minimum quantity are adjusted inside one try block, so a quantity that
        // cannot be parsed is logged and the dialog still opens.
        try {
            if (preorder != null) {
                beli.setText("Pre Order (" + preorder + " Hari)");
            }

            // Raises the quantity to the minimum: with a minimum of 5 and a quantity of 1 the
            // field becomes 5, unless the product is single-item, where it stays 1.
            if (min_beli != null && min_beli > 1 && Integer.parseInt(jumlah.getText().toString()) < min_beli) {
                if (infoDigital != null && infoDigital.getOnly_one()) {
                    jumlah.setText("1");
                } else {
                    jumlah.setText(String.valueOf(min_beli));
                }
            }
        } catch (Exception e) {
            logTryError(activity, e);
        }

        dialogBuy.show();



        // init() runs after show(), so the quantity and buy handlers exist only once the dialog is
        // on screen.
        init();
    }

    /**
     * Adds one bulk note row: a numbered header above a horizontal row holding a text field and a
     * scan button, then records the field and focuses it. Only reached when digital info exists,
     * because its input type check reads that info directly.
     */
    private void addEdittextBulk() {
        EditText edit = new EditText(activity);

        TextView header = new TextView(activity);
        // The number is taken before the new field is added: the first call gives "#1 Catatan :"
        // with the default hint, the second "#2 Catatan :".
        header.setText("#" + (list_bulk.size() + 1) + " " + catatan_hint);
        edit.setHint(catatan_hint);
        edit.setMaxLines(1);

        // Digital type "angka" gives a numeric keyboard, any other type plain text.
        if (infoDigital.getTipe_input().equals("angka")) {
            edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            edit.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        edit.setSingleLine();
        edit.setBackgroundResource(R.drawable.edit_shape_chat);
        edit.setPadding((int) activity.getResources().getDimension(R.dimen.samping), (int) activity.getResources().getDimension(R.dimen.bawah_atas), (int) activity.getResources().getDimension(R.dimen.bawah_atas), (int) activity.getResources().getDimension(R.dimen.bawah_atas));

        header.setPadding(0, (int) activity.getResources().getDimension(R.dimen.bawah_atas), 0, 0);
        linier_bulk_multi.addView(header);

        LinearLayout layoutHorizontal = new LinearLayout(activity);
        LinearLayout.LayoutParams paramsWrap = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        LinearLayout.LayoutParams paramsWeight = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Weight 1 lets the text field take all width left over after the fixed-width scan button.
        paramsWeight.weight = 1;

        layoutHorizontal.setOrientation(LinearLayout.HORIZONTAL);
        layoutHorizontal.setLayoutParams(paramsWrap);

        edit.setLayoutParams(paramsWeight);
        edit.setTextSize(14);
        layoutHorizontal.addView(edit);

        ImageButton btnScan = new ImageButton(activity);
        btnScan.setImageResource(R.drawable.barcode);
        btnScan.setBackgroundResource(R.drawable.alamat_bg3);
        LinearLayout.LayoutParams params_scan = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        params_scan.width = (int) activity.getResources().getDimension(R.dimen.empatpuluhdp);
        btnScan.setLayoutParams(params_scan);
        btnScan.setPadding((int) activity.getResources().getDimension(R.dimen.bawah_atas), (int) activity.getResources().getDimension(R.dimen.bawah_atas), (int) activity.getResources().getDimension(R.dimen.bawah_atas), (int) activity.getResources().getDimension(R.dimen.bawah_atas));
        btnScan.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        layoutHorizontal.addView(btnScan);

        // Scanning fills this row's own field, since the callback captures the field created in
        // this call.
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogScanner fragment = new DialogScanner();
                fragment.setJsKontakCallback(new JsKontakCallback() {
                    @Override
                    public void onKontakSelected(String callback_id, String angka) {
                        edit.setText(angka);
                    }
                });
                fragment.setTipe_scan("scan_all");
                if (activity instanceof Dashboard_New) {
                    fragment.show(((Dashboard_New) activity).getSupportFragmentManager(), "scan");
                } else if (activity instanceof KostumPage) {
                    fragment.show(((KostumPage) activity).getSupportFragmentManager(), "scan");
                } else if (activity instanceof Detail_Barang) {
                    fragment.show(((Detail_Barang) activity).getSupportFragmentManager(), "scan");
                } else if (activity instanceof KostumDetailProduk) {
                    fragment.show(((KostumDetailProduk) activity).getSupportFragmentManager(), "scan");
                }
            }
        });

        linier_bulk_multi.addView(layoutHorizontal);

        // Pressing Enter in a bulk field adds the next field instead of inserting a newline, and
        // the event is consumed.
        edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                        && (i == KeyEvent.KEYCODE_ENTER)) {
                    add_bulk_button.performClick();
                    return true;
                }
                return false;
            }
        });
        // The field is registered before it takes focus so the buy handler sees it even if the
        // user never types into it.
        list_bulk.add(edit);

        edit.requestFocus();
    }

    /**
     * Colour and size mode: shows the single-variant block, fills both chip groups with one
     * selectable chip each, and hides a row whose list is null or empty.
     */
    private void setSingleVarianMode() {
        linier_single_varian.setVisibility(View.VISIBLE);

        // At most one colour and one size can be checked, which pesananSingle() relies on by
        // reading a single checked id per group.
        chip_grup_warna.setSingleSelection(true);
        chip_grup_ukuran.setSingleSelection(true);

        if (chip_ukuran != null && !chip_ukuran.isEmpty()) {
            for (int j = 0; j < chip_ukuran.size(); j++) {
                String s = chip_ukuran.get(j);
                Chip chip = (Chip) activity.getLayoutInflater().inflate(R.layout.chip_layout, chip_grup_ukuran, false);
                chip.setText(s);
                chip_grup_ukuran.addView(chip);
            }
            linier_ukuran.setVisibility(View.VISIBLE);
        } else {
            linier_ukuran.setVisibility(View.GONE);
        }

        if (chip_warna != null && !chip_warna.isEmpty()) {
            for (int j = 0; j < chip_warna.size(); j++) {
                String s = chip_warna.get(j);
                Chip chip = (Chip) activity.getLayoutInflater().inflate(R.layout.chip_layout, chip_grup_warna, false);
                chip.setText(s);
                chip_grup_warna.addView(chip);
            }
            linier_warna.setVisibility(View.VISIBLE);
            chip_grup_warna.setVisibility(View.VISIBLE);
        } else {
            linier_warna.setVisibility(View.GONE);
        }

        // With zero or negative stock the dialog is closed right away after a warning, so
        // showDialog() must have created it first.
        if (stok <= 0) {
            Toasty.warning(activity, "Stok produk ini sedang kosong", Toasty.LENGTH_SHORT).show();
            dialogBuy.dismiss();
        }
    }

    /**
     * Updates the range summary from the start and end codes; it does nothing until both fields
     * hold text.
     */
    private void updateDataInject() {
        if (edit_inject_awal.getText().toString().isEmpty() || edit_inject_akhir.getText().toString().isEmpty()) {
            return;
        }

        String val_awal = edit_inject_awal.getText().toString();
        String val_akhir = edit_inject_akhir.getText().toString();

        // Codes shorter than nine characters are compared as whole integers: start 1000 and end
        // 1050 give 51 orders, and a range above 100 shows the limit message.
        if (val_awal.length() < 9 && val_akhir.length() < 9) {
            // An end below the start shows 0 orders rather than an error, and equal values count
            // as one.
            if (Integer.parseInt(val_akhir) > Integer.parseInt(val_awal)) {
                int numberOfTickets = Integer.parseInt(val_akhir) - Integer.parseInt(val_awal) + 1;
                if (numberOfTickets > 100) {
                    text_inject_hasil.setText("Maksimal 100 pesanan");
                } else {
                    text_inject_hasil.setText("Total Pesanan : " + String.valueOf(numberOfTickets));
                }
            } else if (Integer.parseInt(val_akhir) == Integer.parseInt(val_awal)) {
                text_inject_hasil.setText("Total Pesanan : 1");
            } else {
                text_inject_hasil.setText("Total Pesanan : 0");
            }
        } else {
            // Once either code reaches nine characters, identical codes still count as one order
            // before any prefix checks.
            if (val_akhir.equals(val_awal)) {
                text_inject_hasil.setText("Total Pesanan : 1");
            } else {
                // long codes: same prefix required, range counted on the last 5 digits
                if (val_awal.length() > 8 && val_akhir.length() > 8) {
                    // With codes 123456700010 and 123456700025, the prefix is "1234567" for both
                    // and the counted parts are 10 and 25, giving 16 orders.
                    String substramAwal = val_awal.substring(0, val_awal.length() - 5);
                    String substramAkhir = val_akhir.substring(0, val_akhir.length() - 5);
                    if (substramAwal.equals(substramAkhir)) {
                        String nextAwal = val_awal.substring(val_awal.length() - 5);
                        String nextAkhir = val_akhir.substring(val_akhir.length() - 5);
                        // Here the end must be strictly higher; an equal or lower last part shows
                        // the ordering message instead of a count.
                        if (Integer.parseInt(nextAkhir) > Integer.parseInt(nextAwal)) {
                            int numberOfTickets = Integer.parseInt(nextAkhir) - Integer.parseInt(nextAwal) + 1;
                            if (numberOfTickets > 100) {
                                text_inject_hasil.setText("Maksimal 100 pesanan");
                            } else {
                                text_inject_hasil.setText("Total Pesanan : " + String.valueOf(numberOfTickets));
                            }
                        } else {
                            text_inject_hasil.setText("5 angka terakhir pada barcode akhir harus lebih tinggi dibanding barcode awal");
                        }
                    } else {
                        text_inject_hasil.setText("Pastikan code awal dan akhir memiliki kesamaan");
                    }
                } else {
                    text_inject_hasil.setText("Pastikan code awal dan akhir memiliki kesamaan");
                }
            }
        }

    }

    /**
     * Sets the product title and attaches the minus, plus and buy handlers that read the quantity
     * and option views filled earlier.
     */
    private void init() {
        nama_barang.setText(judul_detail);
        // Minus lowers the quantity only while it is above 1 and never below the minimum: with a
        // minimum of 3 and a quantity of 3, the result 2 is refused with a notice and the field
        // stays 3.
        kurang.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (jumlah.getText().toString().isEmpty()) {
                    return;
                }
                int val_beli = Integer.parseInt(jumlah.getText().toString()) - 1;
                if (Integer.parseInt(jumlah.getText().toString()) > 1) {
                    if (min_beli != null && min_beli > 1 && val_beli < min_beli) {
                        Toasty.info(activity, "Minimal jumlah pembelian yaitu " + min_beli + " item.", Toasty.LENGTH_LONG).show();
                    } else {
                        int jum = Integer.parseInt(jumlah.getText().toString()) - 1;
                        jumlah.setText(String.valueOf(jum));
                    }
                }
            }
        }));

        // Plus treats an empty field as 0 and refuses any value above the current stock: with
        // stock 5 and a quantity of 5, the 6 is refused with a warning.
        tambah.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int val_beli = (jumlah.getText().toString().isEmpty() ? 0 : Integer.parseInt(jumlah.getText().toString())) + 1;
                if (val_beli > stok) {
                    Toasty.warning(activity, "Jumlah pesanan anda melebih stok produk", Toasty.LENGTH_SHORT).show();
                } else {
                    jumlah.setText(String.valueOf(val_beli));
                }
            }
        }));

        // Bulk mode is checked first and has its own two paths; the note requirement, status
        // checks, dismissal and single-order callback below apply only when bulk mode is off or
        // there is no digital info.
        beli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (infoDigital != null && switch_bulk_transaksi.isChecked()) {
                        // List mode keeps only non-empty fields in their on-screen order, so if
                        // every field is blank the callback gets an empty list.
                        if (radio_grup_bulk.getCheckedRadioButtonId() == R.id.radio_bulk) {
                            ArrayList<String> list_catatan = new ArrayList<>();
                            for (EditText text : list_bulk) {
                                if (!text.getText().toString().isEmpty()) {
                                    list_catatan.add(text.getText().toString());
                                }
                            }
                            onBuyConfirm.OnBuyConfirmedBulk(id_barang, list_catatan);
                        } else {
                            // The range helper's result is read as a code: -1 shows the limit
                            // error, -2 the ordering error, -3 the prefix error, a positive value
                            // is a count, and null or zero does nothing.
                            Integer jumlah = GueUtils.getDataInject(edit_inject_awal.getText().toString(), edit_inject_akhir.getText().toString());
                            if (jumlah != null) {
                                if (jumlah == -1) {
                                    edit_inject_akhir.setError("Maksimal 100 pesanan");
                                    edit_inject_akhir.requestFocus();
                                } else if (jumlah == -2) {
                                    edit_inject_akhir.setError("5 angka terakhir pada barcode akhir harus lebih tinggi dibanding barcode awal");
                                    edit_inject_akhir.requestFocus();
                                } else if (jumlah == -3) {
                                    edit_inject_akhir.setError("Pastikan code awal dan akhir memiliki kesamaan");
                                    edit_inject_akhir.requestFocus();
                                } else if (jumlah > 0) {
                                    ArrayList<String> list_catatan = new ArrayList<>();
                                    String val_awal = edit_inject_awal.getText().toString();
                                    // The range is rebuilt from the start code alone: its prefix
                                    // is everything before the last five characters, and the
                                    // counter starts from those five characters as a number.
                                    String substramPrefix = val_awal.substring(0, val_awal.length() - 5);
                                    Integer nextAwal = Integer.parseInt(val_awal.substring(val_awal.length() - 5));

                                    for (int i = 0; i < jumlah.intValue(); i++) {
                                        // Each code is the prefix plus the counter padded to five
                                        // digits: a start of 123456700010 with a count of 3 yields
                                        // 123456700010, 123456700011 and 123456700012.
                                        list_catatan.add(substramPrefix + String.format(Locale.US, "%05d", nextAwal + i));
                                    }

                                    onBuyConfirm.OnBuyConfirmedBulk(id_barang, list_catatan);

                                }
                            }
                        }
                    } else {
                        if (infoDigital != null) {
                            // A digital product marked as requiring a note blocks the order while
                            // the note is empty and puts the error on that field.
                            if (infoDigital.getWajib_isi() && TextUtils.isEmpty(catatan_tambahan.getText().toString())) {
                                catatan_tambahan.setError("Catatan wajib di isi");
                                catatan_tambahan.requestFocus();
                                return;
                            }
                        }

                        // Status 8 or 9 blocks with the verification message; any other value
                        // above 6, such as 7 or 10, falls to the deactivated message below.
                        if (getStatusVerified(activity, 0) == 8 || getStatusVerified(activity, 0) == 9) {
                            new AlertDialog.Builder(activity).setMessage(
                                    "Maaf, Pemilik aplikasi ini sedang dalam proses verifikasi identitas, saat ini anda tidak bisa melakukan transaksi apapun pada aplikasi ini."
                            ).setPositiveButton("Tutup", null).setCancelable(false).show();
                            return;
                        }

                        if (getStatusVerified(activity, 0) > 6) {
                            new AlertDialog.Builder(activity).setMessage(
                                    "Maaf, Aplikasi ini telah di nonaktifkan."
                            ).setPositiveButton("Tutup", null).setCancelable(false).show();
                            return;
                        }

                        // The dialog closes before the callback runs, so the callback works
                        // without the dialog on screen.
                        dialogBuy.dismiss();

                        // Single mode sends no variant id; variant mode sends the id of the
                        // variant at the spinner's current position.
                        if (tipePesanan == TipePesanan.SINGLE_VARIAN) {
                            onBuyConfirm.OnBuyConfirmed(id_barang, jumlah.getText().toString(), catatan_tambahan.getText().toString(), pesananSingle(), null);
                        } else if (tipePesanan == TipePesanan.MULTI_VARIAN) {
                            onBuyConfirm.OnBuyConfirmed(id_barang, jumlah.getText().toString(), catatan_tambahan.getText().toString(), pesananVarian(), listVarian.get(spinner_varian.getSelectedItemPosition()).getId_varian());
                        }
                    }
                } catch (Exception e) {
                    logTryError(activity, e);
                }
            }
        });
    }

    /**
     * Builds the variant order details: variant name and id always, plus an "opsi" array of
     * checked option texts only when the variant has options and at least one is checked. An
     * exception is logged and the object is returned with whatever keys were already set.
     */
    private JSONObject pesananVarian() {
        JSONObject data_pesanan = new JSONObject();
        try {
            data_pesanan.put("nama_var", listVarian.get(spinner_varian.getSelectedItemPosition()).getJudul());
            data_pesanan.put("id_var", listVarian.get(spinner_varian.getSelectedItemPosition()).getId_varian());

            if (!listVarian.get(spinner_varian.getSelectedItemPosition()).getList_pilhan().isEmpty()) {
                if (chip_grup_opsi.getChildCount() > 0) {
                    JSONArray array_opsi = new JSONArray();
                    for (int k = 0; k < chip_grup_opsi.getChildCount(); k++) {
                        Chip chip = (Chip) chip_grup_opsi.getChildAt(k);
                        if (chip.isChecked()) {
                            array_opsi.put(chip.getText().toString());
                        }
                    }
                    if (array_opsi.length() > 0) {
                        data_pesanan.put("opsi", array_opsi);
                    }
                }
            }
        } catch (Exception e) {
            logTryError(activity, e);
        }
        return data_pesanan;
    }

    /**
     * Registers the callback that the buy button calls; it replaces any earlier one.
     */
    public void onBuyConfirmed(OnBuyConfirm onBuyConfirm) {
        this.onBuyConfirm = onBuyConfirm;
    }

    /**
     * Builds the colour and size details from the checked chip of each group; a group with nothing
     * checked gives no chip here, so its key is left out and an empty object means no choice was
     * made.
     */
    private JSONObject pesananSingle() {
        JSONObject data_pesanan = new JSONObject();
        try {
            Chip chipWarna = chip_grup_warna.findViewById(chip_grup_warna.getCheckedChipId());
            Chip chipUkuran = chip_grup_ukuran.findViewById(chip_grup_ukuran.getCheckedChipId());
            if (chipWarna != null) {
                data_pesanan.put("warna", chipWarna.getText().toString());
            }
            if (chipUkuran != null) {
                data_pesanan.put("ukuran", chipUkuran.getText().toString());
            }
        } catch (Exception e) {
            logTryError(activity, e);
        }
        return data_pesanan;
    }
}
