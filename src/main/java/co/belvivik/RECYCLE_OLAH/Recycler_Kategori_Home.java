/*
 * Shows product categories as image cards and opens KategoriActivity for the tapped category,
 * passing along the lokasi flag given to the constructor. Each bind clears the previous image
 * before loading a new one, so a recycled card never shows the picture of another category.
 */
package co.belvivik.RECYCLE_OLAH;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.DATA_OBJEK.item_kategori_home;
import co.belvivik.KategoriActivity;
import co.belvivik.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Recycler_Kategori_Home extends RecyclerView.Adapter<Recycler_Kategori_Home.ViewHolder> {
    private final ArrayList<item_kategori_home> rvData;
    private final Activity activity;
    /**
     * Forwarded unchanged as the "lokasi" extra of every category intent.
     */
    private final Boolean lokasi;
    int cek = 0;
    private Context context;

    public Recycler_Kategori_Home(Activity act, ArrayList<item_kategori_home> data, Boolean lokasi) {
        rvData = data;
        activity = act;
        this.lokasi = lokasi;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_kategori_home, parent, false);
        return new DataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.txt_kategori_home.setText(rvData.get(position).getNama_kategori());
        // Cancelling the pending load and clearing the drawable stops a recycled card from
        // showing, or later receiving, the image of the item it was previously bound to.
        Picasso.with(activity).cancelRequest(holder.img_kategori_home);
        holder.img_kategori_home.setImageDrawable(null);
        // Skips both the literal "null" string and an empty value, which leaves the card without
        // an image.
        if (!rvData.get(position).getGambar_kategori().equals("null")) {
            if (!rvData.get(position).getGambar_kategori().equals("")) {
                // Crops the image to fill a 190 by 100 pixel bitmap before display.
                Picasso.with(activity).load(rvData.get(position).getGambar_kategori()).centerCrop().resize(190, 100).into(holder.img_kategori_home);
            }
        }
        holder.cardview_kategori_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time, not the holder's current adapter
                // position.
                Intent intent = new Intent(activity, KategoriActivity.class);
                intent.putExtra("id_kategori", rvData.get(position).getId_kategori());
                intent.putExtra("lokasi", lokasi);
                activity.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return rvData.size();
    }

    class DataViewHolder extends ViewHolder {
        DataViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_kategori_home;
        ImageView img_kategori_home;
        CardView cardview_kategori_home;

        ViewHolder(View itemView) {
            super(itemView);
            txt_kategori_home = itemView.findViewById(R.id.txt_kategori_home);
            img_kategori_home = itemView.findViewById(R.id.img_kategori_home);
            cardview_kategori_home = itemView.findViewById(R.id.cardview_kategori_home);
        }
    }
}
