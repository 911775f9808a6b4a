/*
 * Binds each list_tagihan entry into a transaction card and wires its two click actions. For each
 * row it builds a title that counts the extra items, shows upper-cased shipping and payment status
 * badges with backgrounds chosen from those strings, shows the payment number and an optional
 * thumbnail, and shows or hides a review button. The review button's visibility depends on the
 * statuses and on the JSON from BrandUtls.getUlasan. A card click opens the intent from
 * GueUtils.getIntentDetailTransaksi, and a review click opens a DialogUlasan. Both clicks pass
 * "nomor_pembayaran" for the row found at click time.
 */
package co.belvivik.RIWAYAT_TRANSAKSI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.BrandUtls;
import co.belvivik.DASHBOARD.Dashboard_New;
import co.belvivik.DATA_OBJEK.list_tagihan;
import co.belvivik.GueUtils;
import co.belvivik.R;
import co.belvivik.ULASAN.DialogUlasan;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

public class Recycler_ListTransaksi extends RecyclerView.Adapter<Recycler_ListTransaksi.ViewHolder> {

    /**
     * Kept by reference, not copied, so changes the caller makes to this list appear after a
     * notify call, and getItemCount follows its size.
     */
    private final ArrayList<list_tagihan> rvData;
    /**
     * Used for the review config lookup, Picasso, starting the detail screen, and reaching a
     * fragment manager through a cast.
     */
    private final Activity activity;

    public Recycler_ListTransaksi (Activity activity, ArrayList<list_tagihan> rvData) {
        this.rvData = rvData;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.cardview_transaksi, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Upper-casing makes the comparisons below match regardless of the case the data arrives
        // in, and the badges also display the upper-cased text.
        String status_pengiriman = rvData.get(position).getStatus_pengiriman().toUpperCase();
        String status_bayar = rvData.get(position).getStatus_bayar().toUpperCase();
        // The total arrives as a string, and one is subtracted so the title counts only the other
        // items: total "3" gives qty 2 and the title "name + (2) item lainnya", while total "1"
        // gives qty 0 and just the name. A non-numeric total makes parseInt throw
        // NumberFormatException.
        int qty = Integer.parseInt(rvData.get(position).getTotal())- 1;

        if(qty==0){
            holder.p_judul.setText(rvData.get(position).getNama_barang());
        }else{
            holder.p_judul.setText(rvData.get(position).getNama_barang()+" + (" +qty +") item lainnya");
        }
        holder.status_pengiriman.setText(status_pengiriman);

        //untuk membedakan status pengiriman
        holder.status_bayar.setText(status_bayar);
        // Reset both badges to the layout's own backgrounds first, because a recycled holder still
        // carries the previous row's colour, and a status matching none of the checks below would
        // otherwise keep it.
        holder.status_pengiriman.setBackground(holder.bg_pengiriman);
        holder.status_bayar.setBackground(holder.bg_bayar);
        if(status_pengiriman.equals("SELESAI")){
            holder.status_pengiriman.setBackgroundResource(R.drawable.selesai_text_background);
        }
        // The checks run in order and the last matching setBackgroundResource wins. The shipping
        // checks below still compare the original status_pengiriman, not the "DI BATALKAN" text
        // set here, so for example "DIKIRIM" can replace this background.
        if(status_bayar.equals("DI BATALKAN")){
            holder.status_bayar.setBackgroundResource(R.drawable.return_text_background);
            holder.status_pengiriman.setBackgroundResource(R.drawable.return_text_background);
            holder.status_pengiriman.setText("DI BATALKAN");
        }
        if (status_pengiriman.equals("DIPROSES")) {
            holder.status_pengiriman.setBackgroundResource(R.drawable.proses_text_background);
        }
        if (status_pengiriman.equals("DIKIRIM")) {
            holder.status_pengiriman.setBackgroundResource(R.drawable.dikirim_text_background);
        }
        if (status_pengiriman.equals("DITERIMA")) {
            holder.status_pengiriman.setBackgroundResource(R.drawable.diterima_text_background);
        }
        if(status_bayar.equals("DI KONFIRMASI")){
            holder.status_bayar.setBackgroundResource(R.drawable.proses_text_background);
        }
        if(status_bayar.equals("LUNAS")){
            holder.status_bayar.setBackgroundResource(R.drawable.diterima_text_background);
        }

        // Rows that are "DITERIMA" or "SELESAI" get a review button only when the payment is not
        // "DI BATALKAN". Every other row hides it.
        if((status_pengiriman.equals("DITERIMA")|| status_pengiriman.equals("SELESAI")) && !status_bayar.equals("DI BATALKAN")){
            // With a config present, both "ulasan_aktif" and "riwayat" must be true; optBoolean
            // reads a missing key as false. With no config (null), the else branch shows the
            // button unconditionally.
            if(BrandUtls.getUlasan(activity,"ulasan")!=null){
                JSONObject ulasan = BrandUtls.getUlasan(activity,"ulasan");
                if(ulasan.optBoolean("ulasan_aktif") && ulasan.optBoolean("riwayat")){
                    // Visibility is set on every bind because a recycled holder may have been
                    // hidden for an earlier row.
                    holder.btn_beri_ulasan.setVisibility(View.VISIBLE);
                    holder.btn_beri_ulasan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogUlasan dialogUlasan = new DialogUlasan();
                            Bundle bundle = new Bundle();
                            // The position is read when the click happens, since the row may have
                            // moved since binding. NO_POSITION means the holder is no longer tied
                            // to a row, so nothing opens.
                            int pos = holder.getAdapterPosition();
                            if (pos == RecyclerView.NO_POSITION) return;
                            bundle.putString("nomor_pembayaran",rvData.get(pos).getNomor_pembayaran());
                            dialogUlasan.setArguments(bundle);
                            // The dialog needs a fragment manager, which is taken from the host
                            // cast to one of two known types. With any other host, the click does
                            // nothing.
                            if(activity instanceof Dashboard_New){
                                dialogUlasan.show(((Dashboard_New)activity).getSupportFragmentManager(),"ulasan");
                            }else if(activity instanceof  ListTransaksiActivity){
                                dialogUlasan.show(((ListTransaksiActivity)activity).getSupportFragmentManager(),"ulasan");
                            }

                        }
                    });
                }else{
                    holder.btn_beri_ulasan.setVisibility(View.GONE);
                }
            }else{
                holder.btn_beri_ulasan.setVisibility(View.VISIBLE);
                holder.btn_beri_ulasan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUlasan dialogUlasan = new DialogUlasan();
                        Bundle bundle = new Bundle();
                        int pos = holder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) return;
                        bundle.putString("nomor_pembayaran",rvData.get(pos).getNomor_pembayaran());
                        dialogUlasan.setArguments(bundle);
                        if(activity instanceof Dashboard_New){
                            dialogUlasan.show(((Dashboard_New)activity).getSupportFragmentManager(),"ulasan");
                        }else if(activity instanceof ListTransaksiActivity){
                            dialogUlasan.show(((ListTransaksiActivity)activity).getSupportFragmentManager(),"ulasan");
                        }
                    }
                });
            }

        }else{
            holder.btn_beri_ulasan.setVisibility(View.GONE);
        }


        holder.p_nomor_pembayaran.setText("#"+rvData.get(position).getNomor_pembayaran());
        // An empty URL skips loading. It cancels any earlier Picasso request on this recycled view
        // so that a late result cannot land here, and clears the image.
        if(!rvData.get(position).getUrl_gambar_barang().equals("")){
            // Each image is resized to 150×150 and center-cropped to fill that square.
            Picasso.with(activity)
                    .load(rvData.get(position).getUrl_gambar_barang())
                    .centerCrop()
                    .resize(150,150)
                    .into(holder.p_gambar);
        }else{
            Picasso.with(activity).cancelRequest(holder.p_gambar);
            holder.p_gambar.setImageDrawable(null);
        }


        // The listener is set again on every bind, so it always reaches the current holder.
        holder.cardview_transaksi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                Intent intentDetailTransaksi = GueUtils.getIntentDetailTransaksi(activity);
                intentDetailTransaksi.putExtra("nomor_pembayaran",rvData.get(pos).getNomor_pembayaran());
                activity.startActivity(intentDetailTransaksi);
            }
        });





    }

    @Override
    public int getItemCount() {
        return rvData.size();
    }

    /**
     * Caches the card's child views once per holder so binding avoids repeated lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView p_judul, p_nomor_pembayaran, status_pengiriman, status_bayar;
        Drawable bg_pengiriman, bg_bayar;
        ImageView p_gambar;
        Button btn_beri_ulasan;
        CardView cardview_transaksi;
        ViewHolder (View itemview) {
            super(itemview);

            p_judul = itemview.findViewById(R.id.r_judul);
            p_nomor_pembayaran = itemview.findViewById(R.id.nomor_pembayaran);
            cardview_transaksi = itemview.findViewById(R.id.cardview_transaksi);
            status_pengiriman = itemview.findViewById(R.id.status_pengiriman);
            status_bayar = itemview.findViewById(R.id.status_bayar);
            // Captured at creation, before any status background is applied, so these stay the
            // layout defaults that onBindViewHolder restores on every bind.
            bg_pengiriman = status_pengiriman.getBackground();
            bg_bayar = status_bayar.getBackground();
            p_gambar = itemview.findViewById(R.id.gambar_brg);
            btn_beri_ulasan = itemview.findViewById(R.id.btn_beri_ulasan);
        }
    }
}
