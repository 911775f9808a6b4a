/*
 * Shows the shopping-cart rows in a RecyclerView and keeps each row's list_keranjang entry in step
 * with what the card displays. Each bind fills the card from its entry and wires the plus and
 * minus buttons, the delete dialog, variant selection and the buy-now button. Variant selection
 * uses a spinner for type 2 entries and colour and size chips for type 1. The handlers write
 * quantity, unit price and stock back into the shared rvData entries and then call
 * invalidateTotalKeranjang, which pushes the summed total and a button state to the hosting
 * KeranjangBelanja activity. The buy-now dialog reports back through OnBuyConfirm, which launches
 * checkout.
 */
package co.belvivik.RECYCLE_OLAH;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.DATA_OBJEK.RepeatListener;
import co.belvivik.DATA_OBJEK.list_keranjang;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.ItemSingleBuy;
import co.belvivik.KONFIRMASI.KeranjangBelanja;
import co.belvivik.ListVarian;
import co.belvivik.OnBuyConfirm;
import co.belvivik.R;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements OnBuyConfirm so the ItemSingleBuy dialog opened from a row can hand the confirmed
 * purchase back here to start checkout.
 */
public class Recycler_Keranjang extends RecyclerView.Adapter<Recycler_Keranjang.ViewHolder> implements OnBuyConfirm{
 
    /**
     * Entries shared with the caller and mutated in place by the row handlers (quantity, unit
     * price, stock, loaded flag, stored view holder); every total is recomputed from this list.
     */
    private final ArrayList<list_keranjang> rvData;
    private final Activity activity;
    /**
     * The same object as activity, cast once, so the constructor fails with ClassCastException
     * unless the activity is a KeranjangBelanja.
     */
    private final KeranjangBelanja keranjangBelanja;
    @Override
    public void OnBuyConfirmed(String id_barang,String jumlah_item,String catatanProduk, JSONObject catatan_tambahan, String varian) {
        Intent checkout = GueUtils.getIntentCheckout(activity, true);
        checkout.putExtra("id_barang", id_barang);
        checkout.putExtra("jumlah_item", jumlah_item);
        checkout.putExtra("catatan", catatanProduk);
        checkout.putExtra("catatan_tambahan", catatan_tambahan.toString());
        if (varian != null) {
            checkout.putExtra("varian", varian);
        }
        activity.startActivity(checkout);
    }
    @Override
    public void OnBuyConfirmedBulk(String id_barang, ArrayList<String> list_bulk) {
        // Unlike the single-item path, the bulk path sends only the product id and the list, with
        // no note or variant extras.
        Intent checkout = GueUtils.getIntentCheckout(activity, true);
        checkout.putExtra("id_barang", id_barang);
        checkout.putStringArrayListExtra("list_bulk", list_bulk);
        activity.startActivity(checkout);
    }
    public Recycler_Keranjang(final Activity activity, final ArrayList<list_keranjang> rvData){
        this.rvData = rvData;
        this.activity = activity;
        this.keranjangBelanja = (KeranjangBelanja) activity;
        // Computing totals at construction lets the activity show the cart sum before any row has
        // been bound.
        invalidateTotalKeranjang();
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the inflated card itself.
        final View  v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_kerajang_belanja,parent,false);
        return new ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The image is loaded only when the URL is neither empty nor the literal text "null";
        // otherwise no request is made for this row.
        if(!rvData.get(position).getUrl_gambar_barang().equals("") && !rvData.get(position).getUrl_gambar_barang().equals("null")) {
            Picasso.with(activity).load(rvData.get(position).getUrl_gambar_barang()).fit().placeholder(R.drawable.progress_image).into(holder.gambar_cart);
        }
        if(!rvData.get(position).getCatatan().equals("null") && !rvData.get(position).getCatatan().equals("")){
            holder.catatan_tambahan.setText(rvData.get(position).getCatatan());
        }
        holder.judul_cart.setText(rvData.get(position).getNama_barang());
        holder.harga_barang.setText(rvData.get(position).getTotalItemString());
        // When a minimum purchase above 1 exists and the stored quantity is below it, the minimum
        // is shown instead, e.g. minimum 5 and stored 2 displays 5; the shown value is written
        // back to the entry near the end of this method.
        if(rvData.get(position).getMin_beli() != null &&
                rvData.get(position).getMin_beli() > 1 && rvData.get(position).getJumlah_barang() < rvData.get(position).getMin_beli()){
            holder.jumlah.setText(String.valueOf(rvData.get(position).getMin_beli()));
        }else{
            holder.jumlah.setText(String.valueOf(rvData.get(position).getJumlah_barang()));
        }
        // The holder is stored on the entry so checkVarianIsChosed can read other rows' spinners.
        rvData.get(position).setViewHolder(holder);
        holder.tambah.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The quantity is read from the text field rather than the entry, and unparsable
                // text counts as 0.
                int xp = bacaJumlah(holder.jumlah);
                xp += 1;
                // Stock bounds the increment: with stock 3 and 3 shown, xp becomes 4, the warning
                // appears and neither the field nor the entry changes.
                if(xp > rvData.get(position).getStok_barang()){
                    Toasty.warning(activity, "Jumlah pesanan anda melebih stok produk", Toast.LENGTH_SHORT).show();
                    return;
                }
                holder.jumlah.setText(String.valueOf(xp));
                rvData.get(position).setJumlah_barang(xp);
                // A positive wholesale price from hitungGrosir replaces the unit price; zero or
                // less keeps the current price.
                int hargaGrosir = GueUtils.hitungGrosir(rvData.get(position).getHargaGrosir(), xp);
                if(hargaGrosir > 0){
                    rvData.get(position).setHarga_barang(hargaGrosir);
                }
                holder.harga_barang.setText(rvData.get(position).getTotalItemString());
                invalidateTotalKeranjang();
            }
        }));
        holder.kurang.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tempXP = bacaJumlah(holder.jumlah);
                int xp = bacaJumlah(holder.jumlah);
                xp -= 1;
                // The minimum check runs first: with a minimum of 3 and 3 shown, xp becomes 2 and
                // only the info toast appears.
                if(rvData.get(position).getMin_beli() != null &&
                        rvData.get(position).getMin_beli() > 1 && xp < rvData.get(position).getMin_beli()){
                    Toasty.info(activity,"Minimal jumlah pembelian yaitu " + rvData.get(position).getMin_beli() + " item.", Toast.LENGTH_SHORT).show();
                }else{
                    // Both reads come from the same field, so this only lets the count fall to 1;
                    // at 1 shown, xp becomes 0 and nothing changes.
                    if(tempXP > 0 && xp > 0) {
                        holder.jumlah.setText(String.valueOf(xp));
                        rvData.get(position).setJumlah_barang(xp);
                        int hargaGrosir = GueUtils.hitungGrosir(rvData.get(position).getHargaGrosir(), xp);
                        if(hargaGrosir > 0){
                            rvData.get(position).setHarga_barang(hargaGrosir);
                        }
                        holder.harga_barang.setText(rvData.get(position).getTotalItemString());
                        invalidateTotalKeranjang();
                    }
                }
            }
        }));
        holder.hapus_keranjang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion goes through a confirmation dialog; the negative button only dismisses
                // it.
                final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                alertDialog.setMessage("Hapus item dari keranjang?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Hapus", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        HashMap<String, String> dataPost = new HashMap<>();
                        dataPost.put("url", activity.getString(R.string.endpoint) + "akun/hapus_cart.php");
                        dataPost.put("id_cart", rvData.get(position).getId_cart());
                        // The request passes 4 and the activity as callback; this adapter does not
                        // remove the entry from rvData itself, so the row stays until the activity
                        // acts on the response.
                        new HttpRequesterNew(activity, dataPost, 4, (KeranjangBelanja) activity);
                        GueUtils.showSimpleProgressDialog(activity, "Silahkan tunggu", "Menghapus item", false);
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Batal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
        // Type 2 rows choose a variant from a spinner with optional chip options, type 1 rows show
        // colour and size chips, and type 0 rows have neither.
        if(rvData.get(position).getTipe_keranjang() == 2){
            holder.varian_multi.setVisibility(View.VISIBLE);
            holder.linier_opsi.setVisibility(View.VISIBLE);
            final ArrayList<ListVarian> listVarian = rvData.get(position).getListVarian();
            holder.spinner_varian.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Before rebuilding the chips, the newly picked variant is checked against
                    // other rows of the same product.
                    checkVarianIsChosed(holder.spinner_varian, position, i);
                    holder.chip_grup_opsi.removeAllViews();
                    if(!listVarian.get(i).getList_pilhan().isEmpty()){
                        holder.linier_opsi.setVisibility(View.VISIBLE);
                        // Chips allow a single choice unless the variant is marked multi_varian.
                        holder.chip_grup_opsi.setSingleSelection(!listVarian.get(i).getMulti_varian());
                        for(int ii = 0; ii < listVarian.get(i).getList_pilhan().size(); ii++){
                            String kata = listVarian.get(i).getList_pilhan().get(ii);
                            final Chip chip = (Chip) activity.getLayoutInflater().inflate(R.layout.chip_layout, holder.varian_multi, false);
                            // Each chip's id is its index inside the group.
                            chip.setId(ii);
                            // Group selector 1 marks chips saved as the entry's option data.
                            setChipChecked(position, chip, kata, 1);
                            chip.setText(kata);

                            holder.chip_grup_opsi.addView(chip);
                        }
                        holder.chip_grup_opsi.invalidate();
                    }else{
                        holder.linier_opsi.setVisibility(View.GONE);
                    }
                    // The variant's own stock replaces the entry's stock, then the shown quantity
                    // is clamped to it: 7 shown with stock 5 becomes 5, 0 shown with stock 4
                    // becomes 1, and stock 0 leaves 0.
                    int stokProduk = listVarian.get(i).getStok();
                    rvData.get(position).setStok_barang(stokProduk);
                    if(stokProduk <= 0){
                        Toasty.warning(activity, "Stok produk ini sedang kosong", Toast.LENGTH_SHORT).show();
                        holder.jumlah.setText("0");
                        holder.stok_kosong.setVisibility(View.VISIBLE);
                    }else{
                        holder.stok_kosong.setVisibility(View.GONE);
                    }
                    if(bacaJumlah(holder.jumlah) >= stokProduk){
                        holder.jumlah.setText(String.valueOf(stokProduk));
                    }else if(holder.jumlah.getText().toString().equals("0") && stokProduk > 0){
                        holder.jumlah.setText("1");
                    }
                    rvData.get(position).setJumlah_barang(bacaJumlah(holder.jumlah));
                    // The unit price becomes the variant price directly, without a wholesale
                    // recalculation.
                    rvData.get(position).setHarga_barang(listVarian.get(i).getHarga_produk());
                    holder.harga_barang.setText(rvData.get(position).getTotalItemString());
                    invalidateTotalKeranjang();

                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Spinner labels show title and price, plus a discount when the original price is
            // higher; the percentage is floored before rounding, so 9.7 shows as 9.
            ArrayList<String> judulVarian = new ArrayList<>();
            for(ListVarian varian : listVarian) {
                if(varian.getHarga_asli_varian() != null &&
                        varian.getHarga_asli_varian() > varian.getHarga_produk()) {
                    double diskonHarga = GueUtils.getDiskonProduk(varian.getHarga_asli_varian(), varian.getHarga_produk());
                    judulVarian.add(varian.getJudul() + " (" + GueUtils.getAngkaHarga(varian.getHarga_produk().toString()) + ") (-" + Math.round(Math.floor(diskonHarga)) + "%)");
                }else {
                    judulVarian.add(varian.getJudul() + " (" + GueUtils.getAngkaHarga(varian.getHarga_produk().toString())+")");
                }
            }
            ArrayAdapter<String> adapter_varian = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, judulVarian);
            adapter_varian.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            holder.spinner_varian.setAdapter(adapter_varian);
            try{
                // select the variant already stored in the cart once the spinner is laid out
                for(int i = 0; i < listVarian.size(); i++){
                    // Every variant whose id matches the stored one schedules a selection; if none
                    // match, the spinner keeps its default and the loaded flag stays false, so
                    // checkVarianIsChosed skips this row.
                    if(listVarian.get(i).getId_varian().equals(rvData.get(position).getId_varian())){
                        final int finalI = i;
                        holder.spinner_varian.post(new Runnable() {
                            @Override public void run() {
                                holder.spinner_varian.setSelection(finalI, true);
                                // The flag is set only after the stored variant is restored, which
                                // keeps the restoring selection of other rows from raising the
                                // duplicate warning too early.
                                rvData.get(position).setSetLoaded(true);
                            }});
                    }
                }
            }catch (Exception ignored){}

        }else if(rvData.get(position).getTipe_keranjang() == 1){
            holder.varian_single.setVisibility(View.VISIBLE);
            // Both groups are emptied first so a rebind of the same holder does not add duplicate
            // chips.
            holder.chip_grup_warna.removeAllViews();
            holder.chip_grup_ukuran.removeAllViews();
            if(rvData.get(position).getChipWarna() != null && !rvData.get(position).getChipWarna().isEmpty()){
                for(int wa = 0; wa < rvData.get(position).getChipWarna().size(); wa++){
                    String kata = rvData.get(position).getChipWarna().get(wa);
                    final Chip chip = (Chip) activity.getLayoutInflater().inflate(R.layout.chip_layout, holder.linier_warna, false);
                    chip.setId(wa);
                    // Group selector 2 matches saved colour choices; 3 below matches sizes.
                    setChipChecked(position, chip, kata, 2);
                    chip.setText(kata);
                    holder.chip_grup_warna.addView(chip);
                }
                holder.linier_warna.setVisibility(View.VISIBLE);
            }
            if(rvData.get(position).getChipUkuran() != null && !rvData.get(position).getChipUkuran().isEmpty()){
                for(int uk = 0; uk < rvData.get(position).getChipUkuran().size(); uk++){
                    String kata = rvData.get(position).getChipUkuran().get(uk);
                    final Chip chip = (Chip) activity.getLayoutInflater().inflate(R.layout.chip_layout, holder.linier_ukuran, false);
                    chip.setId(uk);
                    setChipChecked(position, chip, kata, 3);
                    chip.setText(kata);
                    holder.chip_grup_ukuran.addView(chip);
                }
                holder.linier_ukuran.setVisibility(View.VISIBLE);
            }

        }
        // Types 0 and 1 clamp against the entry's stock here, while type 2 clamps inside the
        // spinner listener using the variant's stock.
        if(rvData.get(position).getTipe_keranjang() == 0 || rvData.get(position).getTipe_keranjang() == 1) {
            if (rvData.get(position).getStok_barang() <= 0) {
                Toasty.warning(activity, "Stok produk ini sedang kosong", Toast.LENGTH_SHORT).show();
                holder.jumlah.setText("0");
                holder.stok_kosong.setVisibility(View.VISIBLE);
            } else {
                holder.stok_kosong.setVisibility(View.GONE);
            }
            // For example, stock 2 with 5 shown sets 2, and 0 shown with stock above 0 sets 1; a
            // value equal to the stock is rewritten unchanged.
            if (Integer.parseInt(holder.jumlah.getText().toString()) >= rvData.get(position).getStok_barang()) {
                holder.jumlah.setText(String.valueOf(rvData.get(position).getStok_barang()));
            } else if (holder.jumlah.getText().toString().equals("0") && rvData.get(position).getStok_barang() > 0) {
                holder.jumlah.setText("1");
            }
        }
        // Rows with digital info get that info's caption and input type: "angka" gives a phone
        // keypad. The required-note flag comes from the same info, an only_one item hides the
        // quantity controls and forces 1, and the shipping notice is hidden. Any exception stops
        // the remaining steps of this block and is only printed.
        if(rvData.get(position).getInfoDigital() != null) {
            try {
                if(!rvData.get(position).getInfoDigital().getCaption().equals("")){
                    holder.txt_caption_tagihan.setText(rvData.get(position).getInfoDigital().getCaption());
                    holder.catatan_tambahan.setHint(rvData.get(position).getInfoDigital().getCaption());
                }else{
                    holder.txt_caption_tagihan.setText("Catatan");
                    holder.catatan_tambahan.setHint("Catatan tambahan");
                }
                if(rvData.get(position).getInfoDigital().getTipe_input().equals("angka")){
                    holder.catatan_tambahan.setInputType(InputType.TYPE_CLASS_PHONE);
                }else{
                    holder.catatan_tambahan.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                rvData.get(position).setCatatanWajib(rvData.get(position).getInfoDigital().getWajib_isi());
                if(rvData.get(position).getInfoDigital().getOnly_one()){
                    holder.linier_jumlahproduk_ker.setVisibility(View.GONE);
                    holder.jumlah.setText("1");
                }
                holder.belum_termasuk_ongkir.setVisibility(View.GONE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            // Rows without digital info reset every field the digital branch may have changed, so
            // a holder never keeps another item's settings.
            rvData.get(position).setCatatanWajib(false);
            holder.txt_caption_tagihan.setText("Catatan");
            holder.catatan_tambahan.setHint("Catatan Tambahan");
            holder.catatan_tambahan.setInputType(InputType.TYPE_CLASS_TEXT);
            holder.belum_termasuk_ongkir.setVisibility(View.VISIBLE);
        }
        // Writing the shown quantity back after all clamps keeps the entry equal to what the card
        // displays before totals are recomputed.
        rvData.get(position).setJumlah_barang(bacaJumlah(holder.jumlah));
        holder.harga_barang.setText(rvData.get(position).getTotalItemString());
        invalidateTotalKeranjang();
        holder.bayar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buy dialog opens only when the account check passes. It is configured with
                // the variant list when the entry has one, otherwise with the colour and size
                // chips, and this adapter is registered to receive the confirmation.
                if(GueUtils.onStatusAkunCheck(activity)){
                    ItemSingleBuy buyNow = new ItemSingleBuy(activity, rvData.get(position).getId_barang(), rvData.get(position).getNama_barang(), rvData.get(position).getStok_barang(), rvData.get(position).getInfoDigital(), rvData.get(position).getJumlah_preorder(), rvData.get(position).getMin_beli());
                    buyNow.showDialog();
                    if(rvData.get(position).getListVarian() != null && !rvData.get(position).getListVarian().isEmpty()){
                        buyNow.setVarianTipe(rvData.get(position).getListVarian(), rvData.get(position).getMin_beli());
                    }else{
                        buyNow.setVarianTipe(rvData.get(position).getChipWarna(), rvData.get(position).getChipUkuran());
                    }
                    buyNow.onBuyConfirmed(Recycler_Keranjang.this);
                }
            }
        });
    }
    /**
     * Scans every loaded row that has variants and a spinner, and warns when a row with a
     * different spinner has the same product id and its selected variant id equals the variant at
     * indeksSPVarian in row x. It only shows a dialog and leaves the selection in place, and any
     * exception ends the scan silently.
     */
    private void checkVarianIsChosed(Spinner spinner_varian, int x, int indeksSPVarian) {
        try{
            if(rvData.size() > 0) {
                for (list_keranjang sh : rvData) {
                    if(sh.getSetLoaded()){
                        if (sh.getListVarian() != null && sh.getListVarian().size() > 0) {
                            if (sh.getViewHolder().spinner_varian != null) {
                                if (
                                        sh.getViewHolder().spinner_varian != spinner_varian &&
                                                sh.getId_barang().equals(rvData.get(x).getId_barang()) &&
                                                rvData.get(x).getListVarian().get(indeksSPVarian).getId_varian().equals(
                                                        sh.getListVarian().get(sh.getViewHolder().spinner_varian.getSelectedItemPosition()).getId_varian()
                                                )
                                ) {
                                    new AlertDialog.Builder(activity).setMessage("Varian ini sudah ada di keranjang belanja. Silahkan periksa kembali keranjang belanja kamu.").setCancelable(false).setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception ignored){}
    }
    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift whenever items are removed or reordered.
        return position;
    }
    // one view type per position, so holders are never shared between items
    @Override
    public int getItemViewType(int position) {
        return position;
    }
    @Override
    public int getItemCount() {
        return rvData.size();
    }
    /**
     * Binds every view of cardview_kerajang_belanja once per holder; the public fields are also
     * read through the holder stored on each entry.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        CardView cardview_keranjang;
        TextView stok_kosong;
        LinearLayout linier_jumlahproduk_ker;
        TextView judul_cart, belum_termasuk_ongkir, txt_caption_tagihan;
        ImageView gambar_cart;
        Button delete_empty;
        Button bayar_btn;
        ImageButton hapus_keranjang;
        Button kurang, tambah;
        public EditText jumlah, catatan_tambahan;
        LinearLayout varian_single, linier_ukuran, linier_warna, varian_multi, linier_opsi;
        public ChipGroup chip_grup_ukuran, chip_grup_warna, chip_grup_opsi;
        public Spinner spinner_varian;
        TextView harga_barang;
        ViewHolder(View itemView){
            super(itemView);
            cardview_keranjang = itemView.findViewById(R.id.cardview_keranjang);
            stok_kosong = itemView.findViewById(R.id.stok_kosong);
            linier_jumlahproduk_ker = itemView.findViewById(R.id.linier_jumlahproduk_ker);
            judul_cart = itemView.findViewById(R.id.judul_cart);
            belum_termasuk_ongkir = itemView.findViewById(R.id.belum_termasuk_ongkir);
            txt_caption_tagihan = itemView.findViewById(R.id.txt_caption_tagihan);
            gambar_cart = itemView.findViewById(R.id.gambar_cart);
            delete_empty = itemView.findViewById(R.id.delete_empty);
            bayar_btn = itemView.findViewById(R.id.bayar_btn);
            hapus_keranjang = itemView.findViewById(R.id.hapus_keranjang);
            kurang = itemView.findViewById(R.id.kurang);
            tambah = itemView.findViewById(R.id.tambah);
            jumlah = itemView.findViewById(R.id.jumlah);
            catatan_tambahan = itemView.findViewById(R.id.catatan_tambahan);
            varian_single = itemView.findViewById(R.id.varian_single);
            linier_ukuran = itemView.findViewById(R.id.linier_ukuran);
            linier_warna = itemView.findViewById(R.id.linier_warna);
            varian_multi = itemView.findViewById(R.id.varian_multi);
            linier_opsi = itemView.findViewById(R.id.linier_opsi);
            chip_grup_ukuran = itemView.findViewById(R.id.chip_grup_ukuran);
            chip_grup_warna = itemView.findViewById(R.id.chip_grup_warna);
            chip_grup_opsi = itemView.findViewById(R.id.chip_grup_opsi);
            spinner_varian = itemView.findViewById(R.id.spinner_varian);
            harga_barang = itemView.findViewById(R.id.harga_barang);
        }
    }
    /**
     * Sums getTotalItem over all entries, not just visible rows, and formats the sum with
     * getAngkaHarga. Any entry with stock at or below 0 sets button state 4, otherwise 0; e.g.
     * totals 15000 and 20000 with stocks 3 and 0 give the formatted 35000 and state 4.
     */
    private void invalidateTotalKeranjang() {
        int pay = 0;
        Boolean stokSeluruhItemAda = true;
        for(list_keranjang keranjang : rvData){
            pay +=  keranjang.getTotalItem();
            if(keranjang.getStok_barang() <= 0){
                stokSeluruhItemAda = false;
            }
        }
        this.keranjangBelanja.setPerhitunganKeranjang(GueUtils.getAngkaHarga(String.valueOf(pay)));
        if(!stokSeluruhItemAda) {
            this.keranjangBelanja.setLanjutButton(4);
        }else {
            this.keranjangBelanja.setLanjutButton(0);
        }
    }
    /**
     * Empty or non-numeric text returns 0 instead of throwing, so callers treat a blank field as
     * zero.
     */
    private int bacaJumlah(EditText jumlah) {
        try {
            return Integer.parseInt(jumlah.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    /**
     * Here y is the row index and the parameter named position selects the option group (1
     * options, 2 colours, 3 sizes). A chip is checked when any saved value equals its text and is
     * never unchecked here, and any exception leaves the chip unchanged.
     */
    private void setChipChecked(int y, Chip chip, String kata, int position) {
        try{
            if(rvData.get(y).getDataOpsi(position) != null){
                for(int x = 0; x < rvData.get(y).getDataOpsi(position).length(); x++){
                    if(kata.equals(rvData.get(y).getDataOpsi(position).get(x))){
                        chip.setChecked(true);
                    }
                }
            }
        }catch (Exception ignored){}
    }
}
