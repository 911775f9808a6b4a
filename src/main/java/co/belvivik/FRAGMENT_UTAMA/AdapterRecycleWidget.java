/*
 * Shows digital items as selectable cards in a RecyclerView and keeps one card highlighted at a
 * time. The card layout is picked by orientasi. Binding fills in each item's name and price,
 * records the holder in list_card and sets a click handler. A click writes the item's price to
 * totalharga, stores its id on the DialogWidgetDigital and restyles every recorded card. When an
 * item's id equals id_barang, binding clicks it, which preselects that item.
 */
package co.belvivik.FRAGMENT_UTAMA;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN.ListDigital;
import co.belvivik.GueUtils;
import co.belvivik.R;

import java.util.ArrayList;

class AdapterRecycleWidget extends RecyclerView.Adapter<AdapterRecycleWidget.ViewHolder> {
    ArrayList<ListDigital> listDigital;
    Activity activity;
    TextView totalharga;
    /**
     * Every holder bound so far, each at most once, so unsetAllButton can restyle cards that were
     * bound earlier as well as the clicked one.
     */
    private final ArrayList<ViewHolder> list_card = new ArrayList<>();

    @Override
    public int getItemViewType(int position) {
        // There is one view type; the layout depends on orientasi, not on position.
        return 0;
    }
    DialogWidgetDigital digital;
    Integer orientasi;
    String id_barang;

    public AdapterRecycleWidget(Activity activity, ArrayList<ListDigital> listDigital, TextView totalharga, DialogWidgetDigital digital, Integer orientasi, String id_barang) {
        this.activity = activity;
        this.listDigital = listDigital;
        this.totalharga = totalharga;
        this.digital = digital;
        this.orientasi = orientasi;
        this.id_barang = id_barang;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // A value of 0 inflates cardview_widgetdigital, and any other value inflates the list
        // layout.
        if (orientasi==0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_widgetdigital, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_widgetdigital_list, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.txt_digital_judul.setText(GueUtils.getDigitalWidget(listDigital.get(position).getNama_barang(),30));
        // A price of "0" shows "Pascabayar" only when GueUtils.checkIfPascaCart also passes for
        // that id; otherwise even "0" goes through GueUtils.getAngkaHarga.
        if (listDigital.get(position).getHarga_barang().equals("0") && GueUtils.checkIfPascaCart(activity, listDigital.get(position).getId_barang())) {
            holder.txt_digital_harga.setText("Pascabayar");
        } else {
            holder.txt_digital_harga.setText(GueUtils.getAngkaHarga(listDigital.get(position).getHarga_barang()));
        }
        // Holders are recycled and bound again, so this check keeps one entry per holder.
        if (!list_card.contains(holder)) {
            list_card.add(holder);
        }
        holder.txt_digital_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is read at the holder's adapter position when the click happens, not at
                // the position captured during binding.
                totalharga.setText(GueUtils.getAngkaHarga(listDigital.get(holder.getAdapterPosition()).getHarga_barang()));
                digital.setSelectedId(listDigital.get(holder.getAdapterPosition()).getId_barang());
                unsetAllButton(holder);
            }
        });
        // Puts the text back to unselected colors, since a recycled holder may still have the
        // white text of a highlighted card.
        holder.txt_digital_judul.setTextColor(GueUtils.checkValidColor(digital.getWarnaBack()));
        holder.txt_digital_harga.setTextColor(Color.parseColor("#454545"));
        // Each time the matching item is bound, for example after scrolling back to it, the card
        // is clicked again, which selects it and rewrites totalharga.
        if (id_barang!=null && !TextUtils.isEmpty(id_barang) && id_barang.equals(listDigital.get(position).getId_barang())) {
            holder.txt_digital_card.performClick();
        }
    }


    /**
     * Sets every recorded card to a white background, unselected text colors and full scale. It
     * then gives the chosen card the dialog's colour, white text and 0.98 scale, with each
     * animation lasting 135 ms.
     */
    private void unsetAllButton(ViewHolder holder) {
        for (ViewHolder item : list_card) {
            item.txt_digital_card.setCardBackgroundColor(Color.parseColor("#ffffff"));
            item.txt_digital_judul.setTextColor(GueUtils.checkValidColor(digital.getWarnaBack()));
            item.txt_digital_harga.setTextColor(Color.parseColor("#454545"));
            item.txt_digital_card.animate().scaleX(1f).scaleY(1f).setDuration(135);
        }
        holder.txt_digital_card.setCardBackgroundColor(GueUtils.checkValidColor(digital.getWarnaBack()));
        holder.txt_digital_judul.setTextColor(Color.parseColor("#ffffff"));
        holder.txt_digital_harga.setTextColor(Color.parseColor("#ffffff"));
        holder.txt_digital_card.animate().scaleX(0.98f).scaleY(0.98f).setDuration(135);
    }

    @Override
    public int getItemCount() {
        return listDigital.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView txt_digital_card;
        TextView txt_digital_judul, txt_digital_harga;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_digital_card = itemView.findViewById(R.id.txt_digital_card);
            txt_digital_judul = itemView.findViewById(R.id.txt_digital_judul);
            txt_digital_harga = itemView.findViewById(R.id.txt_digital_harga);
        }
    }
}
