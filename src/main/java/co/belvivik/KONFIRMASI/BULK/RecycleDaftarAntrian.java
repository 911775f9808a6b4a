/*
 * Shows queued bulk transactions as cards and opens the detail screen for the card that is tapped.
 * The adapter reads rows from the list_antrian list given by its creator. It binds each row's
 * image, bulk code, product name and date into a ViewHolder built from the card layout. It uses
 * the owning DialogListBulkTransaksi's activity both as Picasso's context and to start
 * BulkTransaksiActivity, passing the row's bulk code as the "uuid" extra.
 */
package co.belvivik.KONFIRMASI.BULK;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecycleDaftarAntrian extends RecyclerView.Adapter<RecycleDaftarAntrian.ViewHolder> {
    /**
     * Holds the caller's list by reference, so changes made by the owner appear here only after
     * the adapter is notified of them.
     */
    ArrayList<list_antrian> listAntrian;
    DialogListBulkTransaksi dialogListBulkTransaksi;

    public RecycleDaftarAntrian(ArrayList<list_antrian> listAntrian, DialogListBulkTransaksi dialogListBulkTransaksi) {
        this.listAntrian = listAntrian;
        this.dialogListBulkTransaksi = dialogListBulkTransaksi;
    }

    @NonNull
    @Override
    public RecycleDaftarAntrian.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View v =  LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_daftar_antrian, parent, false);

        // Each holder looks up its views once, so binding a recycled holder only sets values.
        return new RecycleDaftarAntrian.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecycleDaftarAntrian.ViewHolder viewHolder, int position) {
        // The placeholder drawable shows until the image at the row's URL loads; getActivity()
        // must be non-null here because it supplies the context.
        Picasso.with(dialogListBulkTransaksi.getActivity())
                .load(listAntrian.get(position).getUrl_gambar_barang())
                .placeholder(R.drawable.progress_image)
                .into(viewHolder.antrian_gambar_brg);

        viewHolder.antrian_uuid_bulk_code.setText(listAntrian.get(position).getUuid_bulk_code());
        viewHolder.antrian_nama_produk.setText(listAntrian.get(position).getNama_barang());
        viewHolder.antrian_tanggal.setText(listAntrian.get(position).getTanggal());

        // A new listener replaces the old one on every bind, so a recycled card never opens the
        // entry it showed before.
        viewHolder.cardview_transaksi_antrian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time instead of the bound position, so a row that
                // moved after binding still opens its current entry; NO_POSITION means the holder
                // is no longer tied to a row, so the tap is ignored.
                int pos = viewHolder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                Intent intent = new Intent(dialogListBulkTransaksi.getActivity(), BulkTransaksiActivity.class);
                intent.putExtra("uuid", listAntrian.get(pos).getUuid_bulk_code());
                dialogListBulkTransaksi.getActivity().startActivity(intent);

            }
        });

    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so an empty list shows no cards.
        return listAntrian.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView antrian_uuid_bulk_code;
        ImageView antrian_gambar_brg;
        TextView antrian_nama_produk;
        TextView antrian_tanggal;
        CardView cardview_transaksi_antrian;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            antrian_uuid_bulk_code = (TextView) itemView.findViewById(R.id.antrian_uuid_bulk_code);
            antrian_gambar_brg = (ImageView) itemView.findViewById(R.id.antrian_gambar_brg);
            antrian_nama_produk = (TextView) itemView.findViewById(R.id.antrian_nama_produk);
            antrian_tanggal = (TextView) itemView.findViewById(R.id.antrian_tanggal);
            cardview_transaksi_antrian = (CardView) itemView.findViewById(R.id.cardview_transaksi_antrian);
        }
    }
}
