/*
 * Shows an add-to-cart dialog for a product that has variants. A spinner lists each variant with
 * its formatted price and stock. Picking one rebuilds the option chips, the discount row and the
 * enabled state of the add button. Pressing the button sends the chosen variant id and the checked
 * option texts as a cart request with code 2. The result goes to the hosting Activity, which must
 * therefore implement AsyncTaskCompleteListener.
 */
package co.belvivik;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

// tambah ke keranjang untuk produk yang memiliki varian: pilih varian dan opsinya
public class ItemMultiBuy {
    private final Activity activity;
    private final String id_barang, nama_barang;
    /**
     * Spinner positions map one-to-one onto this list, because the labels are built from it in the
     * same order.
     */
    private final ArrayList<ListVarian> listVarian;

    /**
     * These views are created in showDialog(), so setVarianTerpilih() and tambahKeranjang() must
     * only run after it.
     */
    private Dialog dialogBuy;
    private Spinner spinner_varian;
    private ChipGroup chip_multi;
    private LinearLayout linier_opsi, linier_diskon_buy_mult;
    private TextView harga_asli_buy_mult, diskon_buy_mult;
    private Button add_keranjang;

    public ItemMultiBuy(Activity activity, String id_barang, String nama_barang, ArrayList<ListVarian> listVarian) {
        this.activity = activity;
        this.id_barang = id_barang;
        this.nama_barang = nama_barang;
        this.listVarian = listVarian;
    }

    public void showDialog() {
        dialogBuy = new Dialog(activity);
        // Android requires window features to be requested before content is set, so this has to
        // precede setContentView.
        dialogBuy.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = activity.getLayoutInflater().inflate(R.layout.add_multitrans_dialog, null);
        dialogBuy.setContentView(view);
        dialogBuy.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView nama_barang_add3 = view.findViewById(R.id.nama_barang_add3);
        spinner_varian = view.findViewById(R.id.spinner_varian);
        chip_multi = view.findViewById(R.id.chip_multi);
        linier_opsi = view.findViewById(R.id.linier_opsi);
        linier_diskon_buy_mult = view.findViewById(R.id.linier_diskon_buy_mult);
        harga_asli_buy_mult = view.findViewById(R.id.harga_asli_buy_mult);
        diskon_buy_mult = view.findViewById(R.id.diskon_buy_mult);
        add_keranjang = view.findViewById(R.id.add_keranjang);
        nama_barang_add3.setText(nama_barang);

        ArrayList<String> varian = new ArrayList<>();
        for (ListVarian item : listVarian) {
            // Each label reads as title, the formatted price in parentheses, then the stock count.
            varian.add(item.getJudul() + " (" + GueUtils.getAngkaHarga(item.getHarga_produk().toString()) + ") (Stok " + item.getStok() + ")");
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, varian);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_varian.setAdapter(arrayAdapter);
        spinner_varian.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View v, int i, long l) {
                // The spinner index indexes straight into listVarian, so the chips and price shown
                // always belong to the highlighted label.
                setVarianTerpilih(listVarian.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        add_keranjang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tambahKeranjang();
            }
        });
        dialogBuy.show();
    }

    private void setVarianTerpilih(ListVarian varian) {
        // Chips from the previously selected variant are cleared first, so that switching variants
        // never mixes options.
        chip_multi.removeAllViews();
        if (!varian.getList_pilhan().isEmpty()) {
            linier_opsi.setVisibility(View.VISIBLE);
            for (String s : varian.getList_pilhan()) {
                Chip chip = (Chip) activity.getLayoutInflater().inflate(R.layout.chip_layout, chip_multi, false);
                chip.setText(s);
                chip_multi.addView(chip);
            }
            // When the variant does not allow multiple options, the group permits only one checked
            // chip. Otherwise any number can be checked.
            chip_multi.setSingleSelection(!varian.getMulti_varian());
        } else {
            linier_opsi.setVisibility(View.GONE);
        }
        // The discount row appears only when an original price exists and is strictly higher than
        // the current price. An equal or lower original price hides it.
        if (varian.getHarga_asli_varian() != null && varian.getHarga_asli_varian() > varian.getHarga_produk()) {
            double persen = GueUtils.getDiskonProduk(varian.getHarga_asli_varian(), varian.getHarga_produk());
            // The percentage is floored to a whole number before display, so a computed 33.9 shows
            // as "33% OFF".
            diskon_buy_mult.setText(Math.round(Math.floor(persen)) + "% OFF");
            harga_asli_buy_mult.setText(GueUtils.getAngkaHarga(String.valueOf(varian.getHarga_asli_varian())));
            harga_asli_buy_mult.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            linier_diskon_buy_mult.setVisibility(View.VISIBLE);
        } else {
            linier_diskon_buy_mult.setVisibility(View.GONE);
        }
        // A stock of zero or below disables the button and shows a warning. Re-enabling on the
        // next variant matters because the button state carries over between selections.
        if (varian.getStok() <= 0) {
            Toasty.warning(activity, "Stok produk ini sedang kosong", Toasty.LENGTH_SHORT).show();
            add_keranjang.setEnabled(false);
        } else {
            add_keranjang.setEnabled(true);
        }
    }

    // hasil akun/add_cart.php (kode 2) diterima oleh halaman produk yang membuka dialog ini
    private void tambahKeranjang() {
        try {
            // The variant is read again from the spinner position at click time, rather than kept
            // from the last selection callback.
            ListVarian varian = listVarian.get(spinner_varian.getSelectedItemPosition());
            JSONArray opsi = new JSONArray();
            // Only checked chips are sent. If none is checked, or the variant has no options, the
            // payload is {"opsi":[]}.
            for (int k = 0; k < chip_multi.getChildCount(); k++) {
                Chip chip = (Chip) chip_multi.getChildAt(k);
                if (chip.isChecked()) {
                    opsi.put(chip.getText().toString());
                }
            }
            JSONObject data_opsi = new JSONObject();
            data_opsi.put("opsi", opsi);

            HashMap<String, String> params = new HashMap<>();
            params.put("url", activity.getString(R.string.endpoint) + "akun/add_cart.php");
            params.put("id_barang", id_barang);
            params.put("id_varian", varian.getId_varian());
            params.put("data_opsi", data_opsi.toString());
            // The cast means the Activity passed in must implement AsyncTaskCompleteListener. Any
            // exception here, including that cast, skips the progress dialog and dismissal and is
            // only logged.
            new HttpRequesterNew(activity, params, 2, (AsyncTaskCompleteListener) activity);
            GueUtils.showSimpleProgressDialog(activity, "Tunggu sebentar", "Sedang menambahkan item ke keranjang", false);
            // The dialog closes as soon as the request is queued. The add itself is not confirmed
            // here.
            dialogBuy.dismiss();
        } catch (Exception e) {
            GueUtils.logTryError(activity, e);
        }
    }
}
