/*
 * Adapter that lists the products of one checkout group, each with its image, unit and total
 * price, notes, cashback and membership details. Cashback is worked out once, in the constructor,
 * for each product. setCashback builds a CashbackClass from either the membership or the product
 * setting, feeds it the product total and stores it on the product. onBindViewHolder only reads
 * what is stored, showing the cashback line when its amount is above zero, along with the
 * membership info and points.
 */
package co.belvivik.KONFIRMASI.OBJEK_MULTI;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.GueUtils;
import co.belvivik.KONFIRMASI.CashbackClass;
import co.belvivik.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

// daftar produk dalam satu keranjang (satu origin) pada checkout keranjang
public class Recycler_Transkasi_2 extends RecyclerView.Adapter<Recycler_Transkasi_2.ViewHolder> {

    private final Activity activity;
    private final ArrayList<MultiProdukCheckout> rvData;

    public Recycler_Transkasi_2(Activity activity, ArrayList<MultiProdukCheckout> rvData) {
        this.activity = activity;
        this.rvData = rvData;
        // Done once here rather than in onBindViewHolder, so scrolling never recomputes cashback.
        // Later changes to a product's total are not reflected.
        for (MultiProdukCheckout produk : rvData) {
            setCashback(produk);
        }
    }

    // cashback dari membership atau dari setting produk, hanya jika fitur saldo aktif
    private void setCashback(MultiProdukCheckout produk) {
        JSONObject setting = produk.getSetting_produkjson();
        // Nothing is stored when the saldo feature is off or the product has no setting JSON, even
        // if the membership has cashback.
        if (!GueUtils.getStatusSaldo(activity) || setting == null) return;
        JSONObject cashback = null;
        // Membership cashback takes precedence. The product's own setting is used only when there
        // is no membership, or the membership has no cashback.
        if (produk.getMembershipClass() != null && produk.getMembershipClass().isMembershipHasCashback()) {
            cashback = produk.getMembershipClass().getMembershipCashback();
        } else if (setting.has("cashback")) {
            cashback = setting.optJSONObject("cashback");
        }
        // A cashback object without tipe_cashback is ignored.
        if (cashback == null || !cashback.has("tipe_cashback")) return;
        CashbackClass cashbackClass = new CashbackClass(activity,
                cashback.optString("tipe_cashback"),
                cashback.optString("caption"),
                cashback.optInt("jumlah_cashback"),
                cashback.optInt("minimum_pembelian"),
                cashback.optInt("maksimal_cashback"));
        // The product total passed here is the amount that getCashback, read during binding, is
        // based on.
        cashbackClass.setTotal_belanja(produk.totalHargaProduk(), new CashbackClass.CashbackReturn() {
            @Override
            public void isCashbackAvailable(String value, Boolean isAvailable) {
            }
        });
        produk.setCashbackClass(cashbackClass);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_konfirmasi_produk, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MultiProdukCheckout produk = rvData.get(position);
        // An empty value or the text null means no image. The pending Picasso request is cancelled
        // so a recycled row does not later receive another product's picture.
        if (!produk.getGambar_produk().equals("") && !produk.getGambar_produk().equals("null")) {
            Picasso.with(activity).load(produk.getGambar_produk()).fit().centerCrop().placeholder(R.drawable.progress_image).into(holder.gambar_cart);
        } else {
            Picasso.with(activity).cancelRequest(holder.gambar_cart);
            holder.gambar_cart.setImageDrawable(null);
        }
        holder.judul_cart.setText(produk.getNama_produk());
        holder.harga_barang.setText(produk.getHarga_produkString());
        holder.detail_jumlah.setText("x " + produk.getJumlah_produk());
        holder.harga_produk_total.setText(produk.totalHargaProdukString());

        if (produk.getCatatan_cart().isEmpty()) {
            holder.catatan_txt.setVisibility(View.GONE);
        } else {
            holder.catatan_txt.setVisibility(View.VISIBLE);
            holder.catatan_txt.setText("Catatan : " + produk.getCatatan_cart());
        }
        if (produk.getCatatan_tambahan() == null || produk.getCatatan_tambahan().isEmpty()) {
            holder.catatan_tambahan_txt.setVisibility(View.GONE);
        } else {
            holder.catatan_tambahan_txt.setVisibility(View.VISIBLE);
            holder.catatan_tambahan_txt.setText(produk.getCatatan_tambahan());
        }

        // Rows are recycled, so each optional line is hidden first and shown again only when this
        // product needs it.
        holder.cashback_txt.setVisibility(View.GONE);
        if (produk.getCashbackClass() != null && produk.getCashbackClass().getCashback() > 0) {
            // A saldo name equal to the default Saldo is blanked, so the text does not read "saldo
            // Saldo".
            String namaSaldo = GueUtils.getNamaSaldo(activity).equals("Saldo") ? "" : GueUtils.getNamaSaldo(activity);
            holder.cashback_txt.setVisibility(View.VISIBLE);
            holder.cashback_txt.setText(produk.getCashbackClass().getCaption() + "\n" +
                    "Anda mendapatkan cashback " + GueUtils.getAngkaHarga(String.valueOf(produk.getCashbackClass().getCashback())) + ".\n" +
                    "Cashback akan masuk ke saldo " + namaSaldo + " setelah transaksi selesai.");
        }

        holder.biaya_membership_multi.setVisibility(View.GONE);
        holder.poin_multi_txt.setVisibility(View.GONE);
        if (produk.getMembershipClass() != null) {
            holder.biaya_membership_multi.setVisibility(View.VISIBLE);
            // getInfoShip returns HTML, which is rendered through Html.fromHtml.
            holder.biaya_membership_multi.setText(Html.fromHtml(produk.getMembershipClass().getInfoShip()));
            // Points appear only when they are active and the count is not null.
            if (produk.getMembershipClass().isPoinActive() && produk.getMembershipClass().getJumlahPoin() != null) {
                holder.poin_multi_txt.setVisibility(View.VISIBLE);
                holder.poin_multi_txt.setText("Anda akan mendapatkan " + produk.getMembershipClass().getJumlahPoin() + " " + GueUtils.getNamaPoin(activity) + " setelah transaksi selesai.");
            }
        }
    }

    @Override
    public int getItemCount() {
        return rvData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView gambar_cart;
        TextView judul_cart, harga_barang, detail_jumlah, harga_produk_total, catatan_txt, catatan_tambahan_txt, cashback_txt, biaya_membership_multi, poin_multi_txt;

        ViewHolder(View itemView) {
            super(itemView);
            gambar_cart = itemView.findViewById(R.id.gambar_cart);
            judul_cart = itemView.findViewById(R.id.judul_cart);
            harga_barang = itemView.findViewById(R.id.harga_barang);
            detail_jumlah = itemView.findViewById(R.id.detail_jumlah);
            harga_produk_total = itemView.findViewById(R.id.harga_produk_total);
            catatan_txt = itemView.findViewById(R.id.catatan_txt);
            catatan_tambahan_txt = itemView.findViewById(R.id.catatan_tambahan_txt);
            cashback_txt = itemView.findViewById(R.id.cashback_txt);
            biaya_membership_multi = itemView.findViewById(R.id.biaya_membership_multi);
            poin_multi_txt = itemView.findViewById(R.id.poin_multi_txt);
        }
    }
}
