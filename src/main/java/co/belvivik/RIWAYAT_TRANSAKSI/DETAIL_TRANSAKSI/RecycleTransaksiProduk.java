/*
 * RecyclerView adapter that draws each product line of a transaction detail screen: name, image,
 * quantity, price, notes, cashback, variant or inquiry extras and membership text, plus an
 * optional tracking-number row and payment/shipping status badges. onBindViewHolder reads the
 * list_produk entry at the position and switches sections on or off using two inputs: the
 * showResiTransaksi flag, which is set from outside through its setter before binding, and
 * DetailTransaksi.showAllStatus(). DetailTransaksi also serves as the Context for the clipboard,
 * Toasty messages and Picasso. Binding hands off to setCashbackInfo, setStatusBackground and
 * dataTambahan for the parts that need parsing or lookup.
 */
package co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.GueUtils;
import co.belvivik.R;

import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class RecycleTransaksiProduk extends RecyclerView.Adapter<RecycleTransaksiProduk.ViewHolder> {

    ArrayList<list_produk> list_produk;
    DetailTransaksi detailTransaksi;
    /**
     * Read by onBindViewHolder through getShowResiTransaksi() inside an if, so it is unboxed
     * there; it must not be set to null.
     */
    Boolean showResiTransaksi = false;
    /**
     * Parallel to list_warna_bayar: the status found at index i gets the drawable at index i, so
     * both arrays must keep the same length and order. For example "Lunas" is at index 2 and maps
     * to diterima_text_background.
     */
    private final String[] list_bayar = {"pending", "Di Konfirmasi", "Lunas", "Di Batalkan"};
    /**
     * Parallel to list_warna_kirim, where "dikirim" and "diterima" share one drawable. Matching
     * uses equals, so the case must be exact.
     */
    private final String[] list_kirim = {"belum diproses", "diproses", "dikirim", "diterima", "selesai", "Di Batalkan"};
    private final int[] list_warna_bayar = {R.drawable.pending_text_background,
            R.drawable.proses_text_background,
            R.drawable.diterima_text_background,
            R.drawable.return_text_background};

    private final int[] list_warna_kirim = {R.drawable.pending_text_background,
            R.drawable.proses_text_background,
            R.drawable.diterima_text_background,
            R.drawable.diterima_text_background,
            R.drawable.selesai_text_background,
            R.drawable.return_text_background};

    public RecycleTransaksiProduk(ArrayList<list_produk> list_produkArrayList, DetailTransaksi detailTransaksi) {
        list_produk = list_produkArrayList;
        this.detailTransaksi = detailTransaksi;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_transaksi_produk, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // Long names are cut to 87 characters plus "..." so the text is 90 characters at most. A
        // 120-character name shows 87 characters and the ellipsis, while a name of exactly 90
        // characters is shown whole.
        if (list_produk.get(position).getNama_barang().length() > 90) {
            holder.txt_trans_produk.setText(list_produk.get(position).getNama_barang().substring(0, 87) + "...");
        } else {
            holder.txt_trans_produk.setText(list_produk.get(position).getNama_barang());
        }
        if (getShowResiTransaksi()) {
            // Both the literal text "null" and an empty string count as no tracking number.
            // getNomor_resi() must not return null, because equals is called on it.
            if (!list_produk.get(position).getNomor_resi().equals("null") && !list_produk.get(position).getNomor_resi().equals("")) {
                holder.serial_number_text.setVisibility(View.VISIBLE);
                holder.linier_nomor_resi.setVisibility(View.VISIBLE);
                holder.resi_txt.setText(list_produk.get(position).getNomor_resi());
                holder.copy_resi.setVisibility(View.VISIBLE);
                // The listener is attached again on every bind and reads resi_txt when clicked, so
                // it copies whatever number the recycled holder currently shows.
                holder.copy_resi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager clipboard = (ClipboardManager) detailTransaksi.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Copied resi", holder.resi_txt.getText().toString());
                        clipboard.setPrimaryClip(clip);
                        Toasty.success(detailTransaksi, "Nomor resi telah dicopy", Toast.LENGTH_LONG, true).show();
                    }
                });
            } else {
                holder.serial_number_text.setVisibility(View.GONE);
                holder.linier_nomor_resi.setVisibility(View.GONE);
            }
        } else {
            // With tracking numbers turned off, the status row is hidden as well; the next block
            // may show it again.
            holder.linier_nomor_resi.setVisibility(View.GONE);
            holder.linier_status_digital.setVisibility(View.GONE);
        }

        // Badge text is shown in upper case, while the raw strings are passed on for background
        // lookup because the tables contain mixed-case entries such as "Di Konfirmasi".
        if (detailTransaksi.showAllStatus()) {
            holder.linier_status_digital.setVisibility(View.VISIBLE);
            holder.txt_status_bayar_digital.setText(list_produk.get(position).getStatus_bayar().toUpperCase());
            holder.txt_status_kirim_digital.setText(list_produk.get(position).getStatus_pengiriman().toUpperCase());
            setStatusBackground(holder, list_produk.get(position).getStatus_bayar(), list_produk.get(position).getStatus_pengiriman());
        }

        // An empty or literal "null" URL cancels any pending Picasso load for this recycled
        // ImageView before clearing it. Without the cancel, an earlier row's image could arrive
        // later and overwrite the cleared view.
        if (!list_produk.get(position).getUrl_gambar_barang().equals("") && !list_produk.get(position).getUrl_gambar_barang().equals("null")) {
            Picasso.with(detailTransaksi)
                    .load(list_produk.get(position).getUrl_gambar_barang())
                    .into(holder.gambar_produk_transaksi);
        } else {
            Picasso.with(detailTransaksi).cancelRequest(holder.gambar_produk_transaksi);
            holder.gambar_produk_transaksi.setImageDrawable(null);
        }
        holder.txt_trans_qty.setText(list_produk.get(position).getJumlah_barang());
        holder.txt_trans_harga.setText(GueUtils.getAngkaHarga(String.valueOf(list_produk.get(position).getTotal_harga())));
        if (list_produk.get(position).getCatatan().equals("null") || list_produk.get(position).getCatatan().equals("")) {
            holder.txt_trans_produknote.setText("-");
        } else {
            holder.txt_trans_produknote.setText(list_produk.get(position).getCatatan());
        }
        // A null cashback hides the text. Otherwise setCashbackInfo makes the text visible and
        // fills it.
        if (list_produk.get(position).getCashback() != null && !list_produk.get(position).getCashback().equals("")) {
            setCashbackInfo(holder.txt_trans_cashback, list_produk.get(position).getCashback());
        } else {
            holder.txt_trans_cashback.setVisibility(View.GONE);
        }

        // dataTambahan runs once for this check and again for the text. An empty result, which
        // includes any parse failure, hides the field.
        if (list_produk.get(position).getCatatan_tambahan().equals("null") || dataTambahan(list_produk.get(position).getCatatan_tambahan()).equals("")) {
            holder.txt_trans_produknote_tambahan.setVisibility(View.GONE);
        } else {
            holder.txt_trans_produknote_tambahan.setText(dataTambahan(list_produk.get(position).getCatatan_tambahan()));
            holder.txt_trans_produknote_tambahan.setVisibility(View.VISIBLE);
        }
        // The membership row appears whenever a membership string exists, even an empty one.
        if (list_produk.get(position).getStringMembership() != null) {
            holder.linier_trans_produkship.setVisibility(View.VISIBLE);
            holder.txt_trans_produkship.setText(list_produk.get(position).getStringMembership());
        } else {
            holder.linier_trans_produkship.setVisibility(View.GONE);
        }

    }

    /**
     * A status of "belum_terima" gives the "will be added after the transaction completes"
     * message. Any other status, including a missing one (optString returns ""), gives the
     * "already added" message. Both messages format hasil_cashback with GueUtils.getAngkaHarga.
     */
    private void setCashbackInfo(TextView txt_trans_cashback, JSONObject cashback) {
        txt_trans_cashback.setVisibility(View.VISIBLE);
        if (cashback.optString("status").equals("belum_terima")) {
            txt_trans_cashback.setText("Pembelian produk ini mendapatkan cashback senilai " + GueUtils.getAngkaHarga(cashback.optString("hasil_cashback")) + "\nCashback akan ditambahkan ke saldo anda setelah transaksi selesai.");
        } else {
            txt_trans_cashback.setText("Cashback senilai " + GueUtils.getAngkaHarga(cashback.optString("hasil_cashback")) + " telah ditambahkan ke saldo anda.");
        }
    }

    /**
     * Scans both tables and applies the drawable for each exact match. A status that is not in a
     * table leaves that view's background as it was, which may be the background from the row
     * previously bound to this holder.
     */
    private void setStatusBackground(ViewHolder holder, String status_bayar, String status_pengiriman) {

        for (int i = 0; i < list_bayar.length; i++) {
            if (list_bayar[i].equals(status_bayar)) {
                holder.txt_status_bayar_digital.setBackgroundResource(list_warna_bayar[i]);
            }
        }
        for (int i = 0; i < list_kirim.length; i++) {
            if (list_kirim[i].equals(status_pengiriman)) {
                holder.txt_status_kirim_digital.setBackgroundResource(list_warna_kirim[i]);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list_produk.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The adapter has only one layout, so every row reports view type 1.
        return 1;
    }

    /**
     * Builds readable extra-detail text from a JSON string. A variant object gives "nama_var.
     * opt1, opt2.", for example {"nama_var":"Paket","opsi":["A","B"]} becomes "Paket. A, B.".
     * Otherwise warna and ukuran become "Warna : x" and "Ukuran : y" on separate lines. An inquery
     * object then adds "Key : value" lines and a comma-joined detail list. Any exception returns
     * "", and callers treat that as no extra text.
     */
    private String dataTambahan(String detailProduk) {
        try {
            JSONObject json = new JSONObject(detailProduk);
            StringBuilder produkSub = new StringBuilder();
            if (json.has("nama_var")) {
                produkSub.append(json.optString("nama_var") + ". ");
                if (json.has("opsi")) {

                    for (int i = 0; i < json.getJSONArray("opsi").length(); i++) {
                        if (i == json.getJSONArray("opsi").length() - 1) {
                            produkSub.append(json.getJSONArray("opsi").optString(i) + ".");
                        } else {
                            produkSub.append(json.getJSONArray("opsi").optString(i) + ", ");
                        }
                    }
                }
            } else if (json.has("warna") || json.has("ukuran")) {
                if (json.has("warna")) {
                    produkSub.append("Warna : " + json.optString("warna"));
                }
                if (json.has("warna") && json.has("ukuran")) produkSub.append("\n");
                if (json.has("ukuran")) {
                    produkSub.append("Ukuran : " + json.optString("ukuran"));
                }
            }
            if (json.has("inquery")) {
                JSONObject inquery = json.getJSONObject("inquery");
                // A line break is added only when variant text already exists, so the inquery
                // lines never start with an empty line.
                if (!TextUtils.isEmpty(produkSub.toString())) produkSub.append("\n");
                Iterator<String> iter = inquery.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    // Only String and Integer values are printed, so nested objects, arrays,
                    // booleans and doubles are skipped; the detail array is handled separately
                    // below. The key's first letter is upper-cased, then "Name" becomes "Nama" and
                    // underscores become spaces, so "name" gives "Nama" and "no_pelanggan" gives
                    // "No pelanggan". An empty key makes substring throw, and the whole method
                    // then returns "".
                    if (inquery.get(key) instanceof String || inquery.get(key) instanceof Integer) {
                        produkSub.append(((key.substring(0, 1).toUpperCase() + key.substring(1)).replace("Name", "Nama").replace("_", " ")));
                        produkSub.append(" : ");
                        produkSub.append(inquery.get(key));
                        produkSub.append("\n");
                    }
                }
                // optJSONArray returns null when detail is not an array, so a non-array detail
                // value is skipped instead of reaching the getJSONArray calls.
                if (inquery.has("detail") && inquery.optJSONArray("detail") != null && inquery.getJSONArray("detail").length() > 0) {
                    for (int i = 0; i < inquery.getJSONArray("detail").length(); i++) {
                        if (i == inquery.getJSONArray("detail").length() - 1) {
                            produkSub.append(inquery.getJSONArray("detail").optString(i));
                        } else {
                            produkSub.append(inquery.getJSONArray("detail").optString(i));
                            produkSub.append(", ");
                        }
                    }
                }
            }
            return produkSub.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public Boolean getShowResiTransaksi() {
        return showResiTransaksi;
    }

    public void setShowResiTransaksi(Boolean showResiTransaksi) {
        this.showResiTransaksi = showResiTransaksi;
    }

    /**
     * Looks up every child view of cardview_transaksi_produk once per holder, so rebinding reuses
     * these references.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        TextView txt_trans_produk, txt_trans_qty, txt_trans_harga, txt_trans_produkship, txt_trans_produknote, txt_trans_produknote_tambahan, txt_trans_cashback, resi_txt, txt_status_bayar_digital, txt_status_kirim_digital, serial_number_text;
        ImageView gambar_produk_transaksi;
        LinearLayout linier_nomor_resi, linier_trans_produkship, linier_status_digital;
        ImageButton copy_resi;

        public ViewHolder(View view){
            super(view);
            txt_trans_produk = view.findViewById(R.id.txt_trans_produk);
            linier_nomor_resi = view.findViewById(R.id.linier_nomor_resi);
            gambar_produk_transaksi = view.findViewById(R.id.gambar_produk_transaksi);
            txt_trans_qty = view.findViewById(R.id.txt_trans_qty);
            txt_trans_harga = view.findViewById(R.id.txt_trans_harga);
            linier_trans_produkship = view.findViewById(R.id.linier_trans_produkship);
            txt_trans_produkship = view.findViewById(R.id.txt_trans_produkship);
            txt_trans_produknote = view.findViewById(R.id.txt_trans_produknote);
            txt_trans_produknote_tambahan = view.findViewById(R.id.txt_trans_produknote_tambahan);
            txt_trans_cashback = view.findViewById(R.id.txt_trans_cashback);
            resi_txt = view.findViewById(R.id.resi_txt);
            copy_resi = view.findViewById(R.id.copy_resi);
            linier_status_digital = view.findViewById(R.id.linier_status_digital);
            txt_status_bayar_digital = view.findViewById(R.id.txt_status_bayar_digital);
            txt_status_kirim_digital = view.findViewById(R.id.txt_status_kirim_digital);
            serial_number_text = view.findViewById(R.id.serial_number_text);
        }
    }
}
