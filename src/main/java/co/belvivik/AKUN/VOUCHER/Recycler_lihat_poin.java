/*
 * Lists a user's point history for DialogLihatPoin, reading rows from the dialog's list on every
 * call rather than holding its own copy. A null entry in that list is drawn as a loading row. Any
 * other entry becomes a history card showing its source, add or subtract kind, amount, note, time
 * and running total. Tapping a card for a transaction-related entry opens the transaction detail
 * screen through the dialog's activity.
 */
package co.belvivik.AKUN.VOUCHER;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.GueUtils;
import co.belvivik.R;

public class Recycler_lihat_poin extends RecyclerView.Adapter<Recycler_lihat_poin.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and read back in onCreateViewHolder.
     */
    final private int VIEW_TYPE_ITEM = 0;
    final private int VIEW_TYPE_LOADING = 1;

    DialogLihatPoin dialogLihatPoin;
    String nama_poin, nama_saldo;

    /**
     * The point and balance names are taken from the dialog once here, so later reassignments on
     * the dialog do not reach this adapter.
     */
    public Recycler_lihat_poin(DialogLihatPoin dialogLihatPoin) {
        this.dialogLihatPoin = dialogLihatPoin;
        nama_poin = dialogLihatPoin.nama_poin;
        nama_saldo = dialogLihatPoin.nama_saldo;
    }

    @NonNull
    @Override
    public Recycler_lihat_poin.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_history_point, parent, false);
            return new DataViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new Recycler_lihat_poin.ProgressViewHolder(view);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Loading rows have no views to fill, so only data holders are bound.
        if (holder instanceof DataViewHolder) {
            DataViewHolder new_holder = (DataViewHolder) holder;
            new_holder.sumber_poin.setText(sumberPoin(dialogLihatPoin.getListdataArray().get(position).getTipe_aksi()));

            // Any value other than "tambah" is treated as a deduction and shown in the error
            // color.
            if (dialogLihatPoin.getListdataArray().get(position).getTipe_jumlah().equals("tambah")) {
                new_holder.tipe_tambah_poin.setText("PENAMBAHAN " + nama_poin);
                new_holder.jumlah_poin.setTextColor(dialogLihatPoin.getResources().getColor(R.color.green_trans));
                new_holder.tipe_tambah_poin.setTextColor(dialogLihatPoin.getResources().getColor(R.color.green_trans));
            } else {
                new_holder.tipe_tambah_poin.setTextColor(dialogLihatPoin.getResources().getColor(R.color.errorColor));
                new_holder.jumlah_poin.setTextColor(dialogLihatPoin.getResources().getColor(R.color.errorColor));
                new_holder.tipe_tambah_poin.setText("PENGURANGAN " + nama_poin);
            }
            new_holder.jumlah_poin.setText(dialogLihatPoin.getListdataArray().get(position).getJumlah_poin());

            // Font size shrinks with the character count of the amount string: "12500" (5
            // characters) gets 15sp, "1250" gets 24sp and "125" gets 32sp.
            if (dialogLihatPoin.getListdataArray().get(position).getJumlah_poin().length() > 4) {
                new_holder.jumlah_poin.setTextSize(Dimension.SP, 15);
            } else if (dialogLihatPoin.getListdataArray().get(position).getJumlah_poin().length() > 3) {
                new_holder.jumlah_poin.setTextSize(Dimension.SP, 24);
            } else {
                new_holder.jumlah_poin.setTextSize(Dimension.SP, 32);
            }

            // The raw extra info is checked against the text "null" and against empty, and "-" is
            // shown in either case. The text displayed otherwise comes from getInformasi_tambahan.
            if (!dialogLihatPoin.getListdataArray().get(position).getInforasiTambahanReal().equals("null") && !dialogLihatPoin.getListdataArray().get(position).getInforasiTambahanReal().equals("")) {
                new_holder.catatan_tambahan_poin.setText(dialogLihatPoin.getListdataArray().get(position).getInformasi_tambahan());
            } else {
                new_holder.catatan_tambahan_poin.setText("-");
            }

            new_holder.waktu_poin.setText(dialogLihatPoin.getListdataArray().get(position).getTanggal_poin());


            new_holder.total_poin.setText(dialogLihatPoin.getListdataArray().get(position).getTotal_poin_terakhir());

            new_holder.cardview_list_poin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read when clicked, so the action uses the row currently shown.
                    onClickCardPoin(holder.getAdapterPosition());
                }
            });
            new_holder.txt_nama_poin.setText(nama_poin);
        }
    }

    /**
     * Does nothing when the dialog has no activity. Only action codes "1" and "3" open a screen,
     * passing the raw extra info as "nomor_pembayaran"; other codes ignore the tap.
     */
    private void onClickCardPoin(int position) {
        Intent intent;
        if (dialogLihatPoin.getActivity() != null) {
            switch (dialogLihatPoin.getListdataArray().get(position).getTipe_aksi()) {
                case "1":
                case "3":
                    intent = GueUtils.getIntentDetailTransaksi(dialogLihatPoin.getActivity());
                    intent.putExtra("nomor_pembayaran", dialogLihatPoin.getListdataArray().get(position).getInforasiTambahanReal());
                    dialogLihatPoin.getActivity().startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Maps an action code to its source label, filling in the point and balance names for codes
     * "4" and "6". Unknown codes give an empty string.
     */
    private String sumberPoin(String value) {
        switch (value) {
            case "1":
                return "Transaksi Selesai";
            case "2":
                return "Pendaftaran Member";
            case "3":
                return "Transaksi Selesai\nKomisi untuk upline dari fitur referral";
            case "4":
                return "Perubahan " + nama_poin + " oleh Admin";
            case "5":
                return "Redeem Voucher";
            case "6":
                return "Convert " + nama_poin + " ke " + nama_saldo;
        }
        return "";
    }

    /**
     * Common base so that loading and data holders fit the adapter's single holder type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);

        }

    }

    class ProgressViewHolder extends Recycler_lihat_poin.ViewHolder {
        public ProgressViewHolder(@NonNull View itemView) {
            super(itemView);


        }

    }

    @Override
    public int getItemViewType(int position) {
        // A null placeholder in the list marks where the loading row goes.
        return dialogLihatPoin.getListdataArray().get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }


    @Override
    public int getItemCount() {
        // Counts placeholders too, so the loading row takes up a position.
        return dialogLihatPoin.getListdataArray().size();
    }

    private class DataViewHolder extends Recycler_lihat_poin.ViewHolder {
        TextView sumber_poin, catatan_tambahan_poin, waktu_poin, jumlah_poin, total_poin, tipe_tambah_poin, txt_nama_poin;
        CardView cardview_list_poin;

        public DataViewHolder(@NonNull View itemView) {
            super(itemView);

            tipe_tambah_poin = itemView.findViewById(R.id.tipe_tambah_poin);
            sumber_poin = itemView.findViewById(R.id.sumber_poin);
            catatan_tambahan_poin = itemView.findViewById(R.id.catatan_tambahan_poin);
            waktu_poin = itemView.findViewById(R.id.waktu_poin);
            jumlah_poin = itemView.findViewById(R.id.jumlah_poin);
            cardview_list_poin = itemView.findViewById(R.id.cardview_list_poin);
            total_poin = itemView.findViewById(R.id.total_poin);
            txt_nama_poin = itemView.findViewById(R.id.txt_nama_poin);
        }
    }
}
