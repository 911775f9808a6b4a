/*
 * Shows the bank accounts of one payment method as a nested list inside a row of
 * RecyclePilihMetodeBayar. Each entry is a JSON object read by the keys nama_bank, logo and
 * id_rekening. The chosen account id is not kept here but on the parent adapter, which this
 * adapter both reads while binding and writes on click. A click calls the parent's freeclick,
 * whose full refresh rebinds the parent rows and builds fresh instances of this adapter, and that
 * is how the account highlight moves.
 */
package co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.R;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecycleListRekening extends RecyclerView.Adapter<RecycleListRekening.ViewHolder> {
    /**
     * Raw account array; its length is the item count, and each position is read with
     * optJSONObject at bind time.
     */
    JSONArray list_rekening;
    /**
     * Parent adapter that owns the selected account id and supplies the Activity for Picasso.
     */
    RecyclePilihMetodeBayar recyclePilihMetodeBayar;

    public RecycleListRekening(JSONArray list_rekening, RecyclePilihMetodeBayar recyclePilihMetodeBayar){
        this.list_rekening = list_rekening;
        this.recyclePilihMetodeBayar = recyclePilihMetodeBayar;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_list_rekening, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Guards against a position past the array; optJSONObject gives null for a non-object
        // entry, and such rows are skipped with no view touched.
        if (position < list_rekening.length()){
            final JSONObject jsonObject = list_rekening.optJSONObject(position);
            if (jsonObject != null){
                holder.judul_rekeninglist_select.setText(jsonObject.optString("nama_bank"));

                // The logo is only requested for a non-empty https URL, with a placeholder
                // drawable shown while it loads.
                if (!jsonObject.optString("logo").isEmpty() && URLUtil.isHttpsUrl(jsonObject.optString("logo"))){
                    Picasso.with(recyclePilihMetodeBayar.getActivity()).load(jsonObject.optString("logo")).placeholder(R.drawable.progress_image).into(holder.img_rekeninglist_select);
                }

                // The null check means no account is highlighted while nothing is chosen, for
                // example right after a non-"rekening" method was picked, which sets the id to
                // null.
                if (recyclePilihMetodeBayar.getId_rekening_selected() != null && jsonObject.optString("id_rekening").equals(recyclePilihMetodeBayar.getId_rekening_selected())){
                    holder.cardview_rekeninglist_select.setCardBackgroundColor(Color.parseColor("#EEFAE5"));
                    holder.check_rekeninglist_select.setVisibility(View.VISIBLE);
                } else {
                    holder.cardview_rekeninglist_select.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    holder.check_rekeninglist_select.setVisibility(View.INVISIBLE);
                }

                // Order matters: the checkout button is shown, the id is stored on the parent,
                // then freeclick clears all method flags and refreshes the parent so every nested
                // list is rebuilt against the new id.
                holder.cardview_rekeninglist_select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recyclePilihMetodeBayar.dialogPilihMetodeBayar.btn_pilih_checkout.setVisibility(View.VISIBLE);
                        recyclePilihMetodeBayar.setId_rekening_selected(jsonObject.optString("id_rekening"));
                        recyclePilihMetodeBayar.freeclick();
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return list_rekening.length();
    }

    /**
     * Caches the card, logo, check mark and bank name views so findViewById runs once per inflated
     * row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        CardView cardview_rekeninglist_select;
        ImageView img_rekeninglist_select, check_rekeninglist_select;
        TextView judul_rekeninglist_select;
        ViewHolder(View itemView) {
            super(itemView);
            cardview_rekeninglist_select = (CardView) itemView.findViewById(R.id.cardview_rekeninglist_select);
            img_rekeninglist_select = (ImageView) itemView.findViewById(R.id.img_rekeninglist_select);
            judul_rekeninglist_select = (TextView) itemView.findViewById(R.id.judul_rekeninglist_select);
            check_rekeninglist_select = (ImageView) itemView.findViewById(R.id.check_rekeninglist_select);
        }
    }
}
