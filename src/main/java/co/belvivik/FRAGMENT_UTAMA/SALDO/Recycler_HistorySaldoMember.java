/*
 * Binds balance-mutation rows into a RecyclerView, turning each list_historysaldomember into a
 * card. Each card has an icon, a capitalised mutation type, a label, a signed amount coloured
 * green for "tambah" and red otherwise, and a before-and-after balance sum. The backing list is
 * shared with the caller and may end in a null, which getItemViewType maps to a loading row.
 * addNullData and removeNull append and drop that placeholder, and addData appends a page of rows.
 * Each card's "more" button expands a hidden panel and fills it when opened, from the row at the
 * holder's current adapter position.
 */
package co.belvivik.FRAGMENT_UTAMA.SALDO;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.GueUtils;
import co.belvivik.R;

import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Recycler_HistorySaldoMember extends RecyclerView.Adapter<Recycler_HistorySaldoMember.ViewHolder> {
    Context context;
    ArrayList<list_historysaldomember> list_historysaldomember;
    /**
     * German locale groups thousands with dots, so 1500000 formats as "1.500.000"; it is used only
     * for the two operands in getPerhitunganPerubahan, while the total goes through
     * GueUtils.getAngkaHarga.
     */
    NumberFormat formatter = NumberFormat.getNumberInstance(Locale.GERMAN);

    /**
     * Keeps the given list itself rather than copying it, so addData, addNullData and removeNull
     * also change the caller's list.
     */
    public Recycler_HistorySaldoMember(Context context, ArrayList<list_historysaldomember> list_historysaldomember){
        this.context = context;
        this.list_historysaldomember = list_historysaldomember;
    }

    @NonNull
    @Override
    public Recycler_HistorySaldoMember.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // Only type 0 gets the mutation card; every other value from getItemViewType, both 1 and
        // 2, inflates item_loading into a ProgressViewHolder.
        if (viewType == 0){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_saldo_mutasi, parent, false);
            return new Recycler_HistorySaldoMember.DataViewHolder(v);
        }else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new Recycler_HistorySaldoMember.ProgressViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final Recycler_HistorySaldoMember.ViewHolder holder, int position) {
        // Progress holders fail this check and are left exactly as inflated.
        if (holder instanceof  Recycler_HistorySaldoMember.DataViewHolder){
            final DataViewHolder dataViewHolder = (DataViewHolder) holder;

            // A non-empty URL loads through Picasso, with progress_image shown until the image
            // arrives.
            if (!getListFromPosition(position).loadUrl().equals("")){
                Picasso.with(context)
                        .load(getListFromPosition(position).loadUrl())
                        .placeholder(R.drawable.progress_image)
                        .into(dataViewHolder.img_historysaldo);
            }else {
                // Cancelling first stops a Picasso load started for this recycled view's previous
                // row from replacing the fallback drawable later.
                Picasso.with(context).cancelRequest(dataViewHolder.img_historysaldo);
                dataViewHolder.img_historysaldo.setImageResource(R.drawable.drawal);
            }

            // capitalize upper-cases only the first character, so "topup" becomes "Topup"; an
            // empty tipe_mutasi would throw here.
            dataViewHolder.txt_historysaldo_tipemutasi.setText(capitalize(getListFromPosition(position).getTipe_mutasi()));
            dataViewHolder.txt_historysaldo_tanggal.setText(getListFromPosition(position).getTanggal_compact());
            // The literal text "null" counts as no note and only the label from getInfoMutasi is
            // shown; otherwise the note follows on a second line, e.g. "Pencairan Dana\n<note>".
            if (getListFromPosition(position).getCatatan_saldo().equals("null")) {
                dataViewHolder.txt_historysaldo_infomutasi.setText(getInfoMutasi(getListFromPosition(position).getTipe_jumlah(), getListFromPosition(position).getTipe_mutasi()));
            }else {
                dataViewHolder.txt_historysaldo_infomutasi.setText(getInfoMutasi(getListFromPosition(position).getTipe_jumlah(), getListFromPosition(position).getTipe_mutasi()) + "\n" + getListFromPosition(position).getCatatan_saldo());
            }

            // Any tipe_jumlah other than "tambah" is treated as a deduction with a "- " prefix and
            // red colours; both branches set every colour, so a recycled card never keeps the
            // other branch's styling.
            if (getListFromPosition(position).getTipe_jumlah().equals("tambah")){
                dataViewHolder.txt_historysaldo_dana.setText("+ " + GueUtils.getAngkaHarga(getListFromPosition(position).getJumlah_dana()));
                dataViewHolder.txt_historysaldo_dana.setTextColor(Color.parseColor("#1FAA80"));

                dataViewHolder.txt_historysaldo_tipemutasi.setTextColor(Color.parseColor("#38b08c"));
                dataViewHolder.txt_historysaldo_tipemutasi.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorhistorygreen));
            }else {
                dataViewHolder.txt_historysaldo_dana.setText("- " + GueUtils.getAngkaHarga(getListFromPosition(position).getJumlah_dana()));
                dataViewHolder.txt_historysaldo_dana.setTextColor(Color.parseColor("#D65046"));

                dataViewHolder.txt_historysaldo_tipemutasi.setTextColor(Color.parseColor("#db4b6a"));
                dataViewHolder.txt_historysaldo_tipemutasi.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorhistoryred));
            }
            dataViewHolder.txt_historysaldo_perubahansaldo.setText(getPerhitunganPerubahan(getListFromPosition(position).getJumlah_dana(),getListFromPosition(position).getSaldo_terakhir(), getListFromPosition(position).getTipe_jumlah()));

            // Collapsing on every bind keeps a recycled holder from showing a panel expanded for
            // its previous row; the click listener is also replaced on each bind.
            dataViewHolder.linier_riwyatsaldo_more.setVisibility(View.GONE);
            dataViewHolder.btn_more_riwayatsaldo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dataViewHolder.linier_riwyatsaldo_more.getVisibility() == View.VISIBLE){
                        dataViewHolder.linier_riwyatsaldo_more.setVisibility(View.GONE);
                    }else {
                        dataViewHolder.linier_riwyatsaldo_more.setVisibility(View.VISIBLE);
                        // The listener reads the row through holder.getAdapterPosition() instead
                        // of the bound position, so rows inserted or removed after binding still
                        // resolve to this card's current item.
                        if (!getListFromPosition(holder.getAdapterPosition()).getCatatan_saldo().equals("null")) {
                            dataViewHolder.txt_historysaldo_next_catatanadmin.setText(getListFromPosition(holder.getAdapterPosition()).getCatatan_saldo());
                        }else {
                            dataViewHolder.txt_historysaldo_next_catatanadmin.setText("-");
                        }
                        dataViewHolder.txt_historysaldo_next_catatan.setText(getListFromPosition(holder.getAdapterPosition()).getInformasi_catatan());
                        dataViewHolder.txt_historysaldo_next_tanggal.setText(getListFromPosition(holder.getAdapterPosition()).getTanggal());
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the balance before the mutation from the balance after it. For "tambah" with
     * saldo_terakhir 150000 and jumlah_dana 50000 it returns "100.000 + 50.000 = " followed by
     * getAngkaHarga(150000). For a deduction it adds instead, so the same numbers give "200.000 -
     * 50.000 = ...". A saldo_terakhir of 0 is treated as unrecorded and yields "Belum terdata".
     */
    private String getPerhitunganPerubahan(int jumlah_dana, int saldo_terakhir, String tipe_jumlah) {
        if (saldo_terakhir == 0){
            return "Belum terdata";
        }else {
            if (tipe_jumlah.equals("tambah")){
                return formatter.format((saldo_terakhir-jumlah_dana)) + " + " + formatter.format(jumlah_dana) + " = " + GueUtils.getAngkaHarga(saldo_terakhir);
            }else {
                return formatter.format((saldo_terakhir+jumlah_dana)) + " - " + formatter.format(jumlah_dana) + " = " + GueUtils.getAngkaHarga(saldo_terakhir);
            }
        }
    }

    // 0 = data row, 1 = "nodata" entry, 2 = null placeholder for the loading row
    @Override
    public int getItemViewType(int position) {
        // The null test must come first, since calling getInformasi_catatan on the placeholder
        // would throw.
        if (getListFromPosition(position) != null){
            if (getListFromPosition(position).getInformasi_catatan().equals("nodata")) {
                return 1;
            }else {
                return 0;
            }
        }else {
            return 2;
        }
    }

    /**
     * Appends the placeholder and notifies its index, size - 1, so a loading row appears below the
     * current items.
     */
    public void addNullData(){
        list_historysaldomember.add(null);
        notifyItemInserted(list_historysaldomember.size()-1);
    }

    /**
     * Removes whatever entry is last, assuming it is the placeholder; after removal size() equals
     * the removed index, e.g. 11 entries drop to 10 and index 10 is reported removed. On an empty
     * list ArrayList.remove(-1) throws.
     */
    public void removeNull(){
        list_historysaldomember.remove(list_historysaldomember.size()-1);
        notifyItemRemoved(list_historysaldomember.size());
    }

    /**
     * Adds to the end as given, so a placeholder still present stays between the old and the new
     * rows.
     */
    public void addData(ArrayList<list_historysaldomember> data) {
        list_historysaldomember.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Shared base type so one adapter can hold both card holders and loading holders.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public ViewHolder (View itemView){
            super(itemView);
        }
    }

    class DataViewHolder extends Recycler_HistorySaldoMember.ViewHolder {
        TextView txt_historysaldo_tanggal, txt_historysaldo_tipemutasi, txt_historysaldo_infomutasi, txt_historysaldo_dana, txt_historysaldo_perubahansaldo, btn_more_riwayatsaldo, txt_historysaldo_next_catatanadmin, txt_historysaldo_next_catatan, txt_historysaldo_next_tanggal;
        ImageView img_historysaldo;
        LinearLayout linier_riwyatsaldo_more;

        public DataViewHolder(View itemView){
            super(itemView);
            txt_historysaldo_tanggal = itemView.findViewById(R.id.txt_historysaldo_tanggal);
            txt_historysaldo_tipemutasi = itemView.findViewById(R.id.txt_historysaldo_tipemutasi);
            txt_historysaldo_infomutasi = itemView.findViewById(R.id.txt_historysaldo_infomutasi);
            txt_historysaldo_dana = itemView.findViewById(R.id.txt_historysaldo_dana);
            img_historysaldo = itemView.findViewById(R.id.img_historysaldo);
            txt_historysaldo_perubahansaldo = itemView.findViewById(R.id.txt_historysaldo_perubahansaldo);
            btn_more_riwayatsaldo = itemView.findViewById(R.id.btn_more_riwayatsaldo);
            linier_riwyatsaldo_more = itemView.findViewById(R.id.linier_riwyatsaldo_more);
            txt_historysaldo_next_catatanadmin = itemView.findViewById(R.id.txt_historysaldo_next_catatanadmin);
            txt_historysaldo_next_catatan = itemView.findViewById(R.id.txt_historysaldo_next_catatan);
            txt_historysaldo_next_tanggal = itemView.findViewById(R.id.txt_historysaldo_next_tanggal);

        }
    }

    class ProgressViewHolder extends Recycler_HistorySaldoMember.ViewHolder {
        public ProgressViewHolder(View itemview){
            super(itemview);
        }
    }

    /**
     * Expects a non-empty string; only the first character changes.
     */
    private String capitalize(String string){
        return string.substring(0, 1).toUpperCase() + string.substring(1);
    }

    private list_historysaldomember getListFromPosition(int position){
        return list_historysaldomember.get(position);
    }

    @Override
    public int getItemCount() {
        return list_historysaldomember.size();
    }

    /**
     * Picks a label from the pair: "tambah" uses the addition table and any other tipe_jumlah uses
     * the deduction table. An unknown tipe_mutasi gives an empty string, so a non-"tambah" row
     * with "withdraw" gives "Pencairan Dana", while ("tambah", "withdraw") gives "".
     */
    private String getInfoMutasi(String tipe_jumlah, String tipe_mutasi) {
        if (tipe_jumlah.equals("tambah")){
            switch (tipe_mutasi) {
                case "manual":
                    return "Penambahan Saldo";
                case "poin":
                    return "Convert Poin ke Saldo";
                case "referral":
                    return "Komisi Referral";
                case "topup":
                    return "TopUp dikonfirmasi";
                case "transaksi":
                    return "Transaksi gagal/dibatalkan";
                default:
                    return "";
            }
        }else {
            switch (tipe_mutasi) {
                case "manual":
                    return "Pengurangan Saldo";
                case "transaksi":
                    return "Transaksi dengan saldo";
                case "withdraw":
                    return "Pencairan Dana";
                default:
                    return "";
            }
        }
    }
}
