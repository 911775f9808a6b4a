/*
 * Full-screen dialog for adjusting a receipt before printing: one editable price and one
 * keep-checkbox per product, four extra-cost toggles, a shop name and a shop logo. The caller must
 * pass the order with setTransaksiClass and a listener with setOnEditPrintFinish before the dialog
 * is shown. When the view is built, setViewEdit fills two parallel lists, one price field and one
 * checkbox per product, in cart-then-product order. The first onStart restores saved options from
 * SharedPreferences. The apply button saves the options and then either sends a JSON summary, when
 * custom receipts are on, or edits the order in place and returns it with the shop name and logo
 * path.
 */
package co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import co.belvivik.GueUtils;
import co.belvivik.ImagePicker;
import co.belvivik.OnImageUriSelected;
import co.belvivik.R;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.OnEditPrintFinish;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.TransaksiClass;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.list_keranjang;
import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.list_produk;

import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import id.costum.EditTextCurrency;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogSetHargaPrint extends DialogFragment {
    ImageButton batal_edit_struk;
    Button terapkan_set_harga_struk;
    CheckBox check_biayatambahan_struk_lanjutan,check_membership_struk_lanjutan,check_ongkir_struk_lanjutan,check_potongan_struk_lanjutan;
    ImageView img_logotoko_struk_lanjutan;
    EditText txt_namatoko_struk_lanjutan;
    LinearLayout linier_edit_struk_lanjutan,linier_list_struk;
    TransaksiClass transaksiClass;
    ImagePicker imagePicker;
    /**
     * Logo file path. It is null until an image is picked, or until a saved path is restored whose
     * file still exists.
     */
    String path;
    /**
     * daftar_harga and checked_data are parallel: index i of both belongs to the same product row.
     * Both are used up from the front when the dialog is applied.
     */
    ArrayList<EditTextCurrency> daftar_harga;
    ArrayList<CheckBox> checked_data;
    OnEditPrintFinish onEditPrintFinish;
    /**
     * Makes saved settings load only on the first onStart, so returning from the image picker does
     * not overwrite the user's edits with stored values.
     */
    Boolean isloaded=false;

    public void setOnEditPrintFinish(OnEditPrintFinish onEditPrintFinish) {
        this.onEditPrintFinish = onEditPrintFinish;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (transaksiClass == null) { // restored by the system without the order it was given: close it
            dismiss();
            return null;
        }
        View tampilan_pengaturan_lanjutan = inflater.inflate(R.layout.dialog_edit_struk, container, false);
        linier_list_struk = tampilan_pengaturan_lanjutan.findViewById(R.id.linier_list_struk);
        terapkan_set_harga_struk = tampilan_pengaturan_lanjutan.findViewById(R.id.terapkan_set_harga_struk);
        batal_edit_struk = tampilan_pengaturan_lanjutan.findViewById(R.id.button_close);
        check_biayatambahan_struk_lanjutan=tampilan_pengaturan_lanjutan.findViewById(R.id.check_biayatambahan_struk_lanjutan);
        linier_edit_struk_lanjutan=tampilan_pengaturan_lanjutan.findViewById(R.id.linier_edit_struk_lanjutan);
        img_logotoko_struk_lanjutan = tampilan_pengaturan_lanjutan.findViewById(R.id.img_logotoko_struk_lanjutan);
        txt_namatoko_struk_lanjutan = tampilan_pengaturan_lanjutan.findViewById(R.id.txt_namatoko_struk_lanjutan);
        check_membership_struk_lanjutan = tampilan_pengaturan_lanjutan.findViewById(R.id.check_membership_struk_lanjutan);
        check_ongkir_struk_lanjutan = tampilan_pengaturan_lanjutan.findViewById(R.id.check_ongkir_struk_lanjutan);
        check_potongan_struk_lanjutan = tampilan_pengaturan_lanjutan.findViewById(R.id.check_potongan_struk_lanjutan);

        // Must run after the lookups above, because setViewEdit adds rows into linier_list_struk
        // and setAction attaches listeners to these views.
        setViewEdit();
        setAction();

        return tampilan_pengaturan_lanjutan;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style has to be set in onCreate, before the dialog is created, or the full-screen
        // theme is not applied.
        int style = DialogFragment.STYLE_NORMAL, theme = R.style.AppTheme_FullScreenDialog;
        setStyle(style, theme);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Set here rather than in onCreateView because the dialog window is only laid out by
            // the time onStart runs.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            if (!isloaded){
                getSetting();
                isloaded=true;
            }
        }
    }

    private void setAction() {
        batal_edit_struk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        terapkan_set_harga_struk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null){
                    // The options are saved first. If commit fails, nothing is applied and the
                    // dialog stays open.
                    if (saveSetting()) {
                        // An order with no products leaves both lists empty, so pressing apply
                        // then does nothing and the dialog stays open.
                        if (daftar_harga!=null && !daftar_harga.isEmpty()) {
                            if (checked_data!=null && !checked_data.isEmpty()) {
                                try {
                                    if (GueUtils.getKostumStrukStatus(getActivity())) {
                                        onEditPrintFinish.onEditKostumStrukFinish(getMembershipStrukKostum());
                                        dismiss();
                                    } else {
                                        // The four flags are passed in the order extra cost,
                                        // membership, shipping, discount.
                                        transaksiClass.setBlock_biaya_tambahan(check_biayatambahan_struk_lanjutan.isChecked(),check_membership_struk_lanjutan.isChecked(),check_ongkir_struk_lanjutan.isChecked(),check_potongan_struk_lanjutan.isChecked());
                                        // Prices and checkboxes are consumed from the front, in the same order the products were listed
                                        for (int a = 0; a < transaksiClass.getList_keranjang().size(); a++) {
                                            // Unchecked products are gathered here and removed
                                            // after the inner loop, because removing them during
                                            // the index loop would shift later products and skip
                                            // them. Example: carts of 2 and 1 products take rows 0
                                            // and 1, then row 2.
                                            ArrayList<list_produk> produkHapus = new ArrayList<>();
                                            for (int b = 0; b < transaksiClass.getList_keranjang().get(a).getProdukArrayList().size(); b++) {
                                                if (checked_data.get(0).isChecked()) {
                                                    transaksiClass.getList_keranjang().get(a).getProdukArrayList().get(b).setTotal_harga(daftar_harga.get(0).getCleanIntValue());
                                                } else {
                                                    produkHapus.add(transaksiClass.getList_keranjang().get(a).getProdukArrayList().get(b));
                                                }
                                                daftar_harga.remove(0);
                                                checked_data.remove(0);
                                            }
                                            if (produkHapus.size() > 0){
                                                transaksiClass.getList_keranjang().get(a).getProdukArrayList().removeAll(produkHapus);
                                            }

                                        }
                                        // Falls back to the app's default shop name when the name
                                        // field is blank.
                                        String name_toko = getActivity().getString(R.string.toko_name);
                                        if (!TextUtils.isEmpty(txt_namatoko_struk_lanjutan.getText().toString())) {
                                            name_toko = txt_namatoko_struk_lanjutan.getText().toString();
                                        }
                                        onEditPrintFinish.onEditPrintFinish(transaksiClass, name_toko, path);
                                        dismiss();
                                    }
                                }catch (Exception ex){
                                    // Any exception shows its message and closes the dialog.
                                    // Prices already set and products already removed from the
                                    // order are kept.
                                    Toasty.error(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                                    dismiss();
                                }
                            }
                        }
                    }
                }
            }
        });
        setButtonPengaturanLanjutan();
    }

    /**
     * Stores all four flags, the logo path and the shop name as one JSON string under
     * "print_struk". It returns the result of the synchronous commit, or false if anything throws.
     * Android's JSONObject drops a key whose value is null, so a null path leaves "path_img" out
     * of the saved JSON.
     */
    private boolean saveSetting() {
        SharedPreferences prefs = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("membership", check_membership_struk_lanjutan.isChecked());
            jsonObject.put("potongan", check_potongan_struk_lanjutan.isChecked());
            jsonObject.put("ongkir", check_ongkir_struk_lanjutan.isChecked());
            jsonObject.put("biaya_tambahan", check_biayatambahan_struk_lanjutan.isChecked());
            jsonObject.put("path_img", path);
            jsonObject.put("nama_toko", txt_namatoko_struk_lanjutan.getText().toString());
            editor.putString("print_struk", jsonObject.toString());
            return editor.commit();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * When nothing is stored, "{}" is parsed, so every checkbox defaults to checked and the name
     * field is set to the empty string from optString. A parse error is swallowed and leaves the
     * remaining views as they were.
     */
    private void getSetting() {
        if (getActivity() != null && isAdded()) {
            SharedPreferences prefs = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
            try {
                JSONObject jsonObject = new JSONObject(prefs.getString("print_struk", "{}"));
                check_membership_struk_lanjutan.setChecked(jsonObject.optBoolean("membership", true));
                check_biayatambahan_struk_lanjutan.setChecked(jsonObject.optBoolean("biaya_tambahan", true));
                check_potongan_struk_lanjutan.setChecked(jsonObject.optBoolean("potongan", true));
                check_ongkir_struk_lanjutan.setChecked(jsonObject.optBoolean("ongkir", true));
                // A saved logo is used only if its file still exists. Otherwise path stays null
                // and the placeholder image remains.
                if (jsonObject.has("path_img")) {
                    File checkFile = new File(jsonObject.optString("path_img"));
                    if (checkFile.exists()) {
                        path = jsonObject.optString("path_img");
                        Picasso.with(getActivity()).load(checkFile).centerInside().resize(312, 312).placeholder(R.drawable.image).into(img_logotoko_struk_lanjutan);
                    }
                }
                txt_namatoko_struk_lanjutan.setText(jsonObject.optString("nama_toko"));
            } catch (Exception e) {

            }
        }
    }

    private void setButtonPengaturanLanjutan() {
        img_logotoko_struk_lanjutan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is made for each tap and kept in the field, so the permission and
                // activity results below can reach it.
                imagePicker = new ImagePicker(getActivity());
                imagePicker.setOnImageUriSelected(new OnImageUriSelected() {
                    @Override
                    public void OnImageUriSelected(Uri uri, String path) {
                        // A null uri means no image was chosen, so the previous logo and path are
                        // kept.
                        if (uri != null) {
                            DialogSetHargaPrint.this.path = path;
                            Picasso.with(getActivity()).load(uri).centerInside().resize(312, 312).placeholder(R.drawable.image).into(img_logotoko_struk_lanjutan);
                        }
                    }
                });
                imagePicker.startPicker();
            }
        });
    }

    public void setTransaksiClass(TransaksiClass transaksiClass){
        this.transaksiClass=transaksiClass;
    }

    /**
     * Builds one row per product and records its price field and checkbox at the same index. Names
     * longer than 50 characters show their first 49 plus "...". For example, a 60-character name
     * becomes 52 characters, while a 50-character name is shown whole. Prices are truncated with
     * intValue. Example: if the first product is 10000 and the reseller margin is 2000, its field
     * shows 12000, and a second product at 5000 shows 5000.
     */
    public void setViewEdit(){
        daftar_harga = new ArrayList<>();
        checked_data = new ArrayList<>();
       for (list_keranjang data_keranjang : transaksiClass.getList_keranjang()){
           for (list_produk data_produk : data_keranjang.getProdukArrayList()){
               View parentView = getLayoutInflater().inflate(R.layout.card_setprint, null);
               TextView txt_edit_struk_print = parentView.findViewById(R.id.txt_edit_struk_print);
               EditTextCurrency edit_struk_print = parentView.findViewById(R.id.edit_struk_print);
               CheckBox check_edit_print = parentView.findViewById(R.id.check_edit_print);
               checked_data.add(check_edit_print);
               if (data_produk.getNama_barang().length() > 50){
                   txt_edit_struk_print.setText(data_produk.getNama_barang().substring(0,49)+"...");
               }else {
                   txt_edit_struk_print.setText(data_produk.getNama_barang());
               }
               // the reseller's margin is one sum for the whole order: it goes on the first product only
               edit_struk_print.setText(String.valueOf(data_produk.getTotal_harga().intValue()+(daftar_harga.isEmpty() ? transaksiClass.totalKeuntunganReseller().intValue() : 0)));
               daftar_harga.add(edit_struk_print);
               linier_list_struk.addView(parentView);
           }
       }
    }

    /**
     * Custom-receipt result. The name and path are added only when set, together with three flags;
     * the extra-cost flag is not included. Then comes one entry per product, in row order, with
     * its id, price and enable flag. Unchecked products stay in the array with enable false rather
     * than being removed. The price and checkbox lists are used up as it goes. On any exception it
     * prints the trace and returns null, and the listener then receives that null.
     */
    private String getMembershipStrukKostum(){
       try{
           JSONObject jsonObject = new JSONObject();
           if (!txt_namatoko_struk_lanjutan.getText().toString().isEmpty()){
               jsonObject.put("nama_toko",txt_namatoko_struk_lanjutan.getText().toString());
           }
           if (path!=null){
               jsonObject.put("path",path);
           }
           jsonObject.put("membership_count",check_membership_struk_lanjutan.isChecked());
           jsonObject.put("potongan_count",check_potongan_struk_lanjutan.isChecked());
           jsonObject.put("ongkir_count",check_ongkir_struk_lanjutan.isChecked());
           JSONArray list_produk = new JSONArray();
           for (int a = 0; a < transaksiClass.getList_keranjang().size(); a++) {
               for (int b = 0; b < transaksiClass.getList_keranjang().get(a).getProdukArrayList().size(); b++) {
                   JSONObject object = new JSONObject();
                   object.put("id_barang",transaksiClass.getList_keranjang().get(a).getProdukArrayList().get(b).getId_barang());
                   // daftar_harga and checked_data are always read at index 0 and then trimmed,
                   // which keeps them in step with the product loop because setViewEdit added the
                   // rows in the same order.
                   object.put("harga",daftar_harga.get(0).getCleanIntValue());
                   object.put("enable",checked_data.get(0).isChecked());
                   list_produk.put(object);
                   daftar_harga.remove(0);
                   checked_data.remove(0);
               }
           }
           jsonObject.put("list_produk",list_produk);
           return jsonObject.toString();
       }catch (Exception e){
           e.printStackTrace();
           return null;
       }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission result so a picker waiting on storage or camera access can
        // continue. It is ignored when no picker has been opened yet.
        if (imagePicker!=null){
            imagePicker.handlePermission(requestCode,permissions,grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the returned image to the picker, which then calls the callback set in
        // setButtonPengaturanLanjutan. It is ignored when no picker exists.
        if (imagePicker!=null){
            imagePicker.handleActivityResult(requestCode,resultCode,data);
        }
    }


}
