/*
 * Binds a list of list_promo vouchers into voucher cards, with the tipe passed to the constructor
 * picking one of three layouts. "publik" is for public promos, "poin" is for vouchers bought with
 * points, and any other value is for vouchers the user already owns. Each card shows the voucher
 * kind and amount, then lines for that layout such as minimum spend, expiry, stock or redeem date.
 * A copy icon puts the voucher code on the clipboard, and in "poin" mode tapping a card opens
 * DialogRedeemVoucher through the hosting PromoActivity.
 */
package co.belvivik.AKUN.VOUCHER;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.GueUtils;
import co.belvivik.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class Recycler_Promo extends RecyclerView.Adapter<Recycler_Promo.ViewHolder> {

    private final ArrayList<list_promo> rvData;
    private final Activity activity;
    /**
     * Layout mode for every row: compared against "publik" and "poin", with any other value
     * treated as the owned-voucher list.
     */
    private final String tipe;

    /**
     * The list is stored as given, not copied, so later changes to it show up on the next bind.
     */
    public Recycler_Promo(Activity activity, ArrayList<list_promo> itemList, String tipe) {
        this.rvData = itemList;
        this.activity = activity;
        this.tipe = tipe;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_voucher, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        holder.tipe_voucher.setText(rvData.get(position).getTipe().toUpperCase());
        // The amount badge depends on the voucher kind. "potongan" shows the value passed through
        // GueUtils.getAngkaHarga, "diskon" shows the raw number with a percent sign (e.g. "10"
        // becomes "10%"), and "gratis_ongkir" replaces the kind label and hides the amount.
        switch (rvData.get(position).getTipe()) {
            case "potongan":
                holder.potongan.setText(GueUtils.getAngkaHarga(rvData.get(position).getJumlah_potongan()));
                holder.potongan.setVisibility(View.VISIBLE);
                break;
            case "diskon":
                holder.potongan.setText(rvData.get(position).getJumlah_potongan() + "%");
                holder.potongan.setVisibility(View.VISIBLE);
                break;
            case "gratis_ongkir":
                holder.tipe_voucher.setText("GRATIS ONGKIR");
                holder.potongan.setVisibility(View.GONE);
                break;
        }
        // A cap of exactly the string "0" means no maximum, so the line is hidden.
        if (rvData.get(position).getMaksimal_potongan().equals("0")) {
            holder.maksimal_potongan.setVisibility(View.GONE);
        } else {
            holder.maksimal_potongan.setVisibility(View.VISIBLE);
            holder.maksimal_potongan.setText("Maksimal Potongan " + GueUtils.getAngkaHarga(rvData.get(position).getMaksimal_potongan()));
        }
        holder.kode_voucher.setText(rvData.get(position).getKode_voucher());
        // Visibility is set in each branch because recycled holders keep whatever a previous row
        // left visible or hidden.
        if (tipe.equals("publik")) {
            holder.copy_voucher.setVisibility(View.VISIBLE);
            holder.linier_voucher_poin.setVisibility(View.GONE);
            holder.minimal_belanja.setVisibility(View.VISIBLE);
            // A minimum spend of exactly "0" reads as no minimum.
            if (rvData.get(position).getMinimal_belanja().equals("0")) {
                holder.minimal_belanja.setText("Tanpa minimal belanja");
            } else {
                holder.minimal_belanja.setText("Minimal Belanja " + GueUtils.getAngkaHarga(rvData.get(position).getMinimal_belanja()));
            }
            holder.tanggal_berakhir.setVisibility(View.VISIBLE);
            holder.tanggal_berakhir.setText("Berlaku Sampai " + rvData.get(position).getTanggal_berakhir());
            holder.limit.setVisibility(View.VISIBLE);
            holder.limit.setText("Tersedia " + rvData.get(position).getLimit_voucher() + " voucher");
        } else if (tipe.equals("poin")) {
            holder.tanggal_berakhir.setVisibility(View.GONE);
            holder.minimal_belanja.setVisibility(View.GONE);
            holder.copy_voucher.setVisibility(View.GONE);
            holder.linier_voucher_poin.setVisibility(View.VISIBLE);
            // Shows the point price above the point name, on two lines.
            holder.redeem_poin_txt.setText(rvData.get(position).getJumlah_poin() + "\n" + GueUtils.getNamaPoin(activity));
            holder.limit.setVisibility(View.VISIBLE);
            holder.limit.setText("Tersedia " + rvData.get(position).getLimit_voucher() + " voucher");
        } else {
            holder.linier_voucher_poin.setVisibility(View.GONE);
            holder.tanggal_berakhir.setVisibility(View.VISIBLE);
            holder.tanggal_berakhir.setText("Di redeem pada : " + rvData.get(position).getTanggal_berakhir());
            if (rvData.get(position).getStatus_pakai().equals("sudah_dipakai")) {
                holder.limit.setVisibility(View.VISIBLE);
                holder.limit.setText("Voucher sudah dipakai");
                holder.copy_voucher.setVisibility(View.GONE);
                holder.background_vocher.setBackgroundResource(R.drawable.background_voucher_dipakai);
            } else {
                holder.limit.setVisibility(View.GONE);
                holder.copy_voucher.setVisibility(View.VISIBLE);
                holder.background_vocher.setBackgroundResource(R.drawable.background_transaksi_dibuat);
            }
        }

        // The extra settings text is shown only when it is present.
        if (rvData.get(position).getTextPengaturanVoucher() != null) {
            holder.pengaturan_voucher.setText(rvData.get(position).getTextPengaturanVoucher());
            holder.pengaturan_voucher.setVisibility(View.VISIBLE);
        } else {
            holder.pengaturan_voucher.setVisibility(View.GONE);
        }

        holder.copy_voucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The position is read at click time rather than captured at bind time, so the
                // code copied matches the row currently in this holder even after items shift.
                ClipData clip = ClipData.newPlainText("Copied Text", rvData.get(holder.getAdapterPosition()).getKode_voucher());
                clipboard.setPrimaryClip(clip);
                Toasty.success(activity, "Kode Voucher telah disalin", Toast.LENGTH_LONG, true).show();
            }
        });
        if (tipe.equals("poin")) {
            holder.cardview_voucher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The redeem dialog opens only if GueUtils.onStatusAkunCheck passes. The cast
                    // requires this adapter to run inside PromoActivity, whose fragment manager
                    // hosts the dialog.
                    if (GueUtils.onStatusAkunCheck(activity)) {
                        new DialogRedeemVoucher(rvData.get(holder.getAdapterPosition()).getId_voucher()).show(((PromoActivity) activity).getSupportFragmentManager(), "redeem");
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return rvData.size();
    }

    /**
     * Looks up every card view once per inflated layout, so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        CardView cardview_voucher;
        TextView kode_voucher, tanggal_berakhir, tipe_voucher, minimal_belanja, maksimal_potongan, potongan, limit, pengaturan_voucher, redeem_poin_txt;
        ImageView copy_voucher;
        LinearLayout linier_voucher_poin;
        ConstraintLayout background_vocher;

        ViewHolder(View itemView) {
            super(itemView);

            cardview_voucher = itemView.findViewById(R.id.cardview_voucher);
            kode_voucher = itemView.findViewById(R.id.kode_voucher);
            tanggal_berakhir = itemView.findViewById(R.id.tanggal_berakhir);
            copy_voucher = itemView.findViewById(R.id.copy_voucher);
            tipe_voucher = itemView.findViewById(R.id.tipe_voucher);
            minimal_belanja = itemView.findViewById(R.id.minimal_belanja);
            maksimal_potongan = itemView.findViewById(R.id.maksimal_potongan);
            potongan = itemView.findViewById(R.id.potongan);
            limit = itemView.findViewById(R.id.limit);
            pengaturan_voucher = itemView.findViewById(R.id.pengaturan_voucher);
            linier_voucher_poin = itemView.findViewById(R.id.linier_voucher_poin);
            redeem_poin_txt = itemView.findViewById(R.id.redeem_poin_txt);
            background_vocher = itemView.findViewById(R.id.background_vocher);
        }

    }
}
