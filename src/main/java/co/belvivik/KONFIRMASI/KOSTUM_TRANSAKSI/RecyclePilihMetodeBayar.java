/*
 * Lists payment methods for DialogPilihMetodeBayar, reading the list through the dialog on every
 * call, so the dialog and this adapter share one list and its selected flags. Each row shows a
 * title, an optional icon, an optional override image and, when the method has an account array, a
 * nested RecycleListRekening. Selection is two-level and mutually exclusive. A method whose
 * metode_bayar is not "rekening" is picked by clicking its card, which sets its flag and clears
 * the account id. An account is picked in the nested list, which stores id_rekening_selected and
 * clears every method flag through freeclick. Both paths make the dialog's checkout button
 * visible.
 */
package co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecyclePilihMetodeBayar extends RecyclerView.Adapter<RecyclePilihMetodeBayar.ViewHolder>{
    /**
     * Source of the method list, the Activity and the btn_pilih_checkout button.
     */
    DialogPilihMetodeBayar dialogPilihMetodeBayar;
    /**
     * Holds the nested adapter most recently created in onBindViewHolder; it is replaced on each
     * bind of a row that has accounts.
     */
    RecycleListRekening recycleListRekening;
    /**
     * Id of the account chosen in a nested list; null when none is chosen or after a
     * non-"rekening" method is clicked.
     */
    String id_rekening_selected;

    public RecyclePilihMetodeBayar(DialogPilihMetodeBayar dialogPilihMetodeBayar){
        this.dialogPilihMetodeBayar = dialogPilihMetodeBayar;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_list_pilih_rekening, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final list_rekening listRekening = getListRekening().get(position);
        holder.judul_pilih_rekening.setText(listRekening.getJudul_bayar());

        // The icon is visible only for a non-null, non-empty https URL; otherwise it is set to
        // GONE so it takes no space.
        if (listRekening.getUrl_icon() != null && !listRekening.getUrl_icon().isEmpty() && URLUtil.isHttpsUrl(listRekening.getUrl_icon())){
            holder.img_pilih_rekening.setVisibility(View.VISIBLE);
            Picasso.with(dialogPilihMetodeBayar.getActivity()).load(listRekening.getUrl_icon()).into(holder.img_pilih_rekening);
        } else {
            holder.img_pilih_rekening.setVisibility(View.GONE);
        }

        // The override image follows the same rule but shows the progress placeholder while
        // loading.
        if (listRekening.getUrl_icon_override_transaksi() != null && URLUtil.isHttpsUrl(listRekening.getUrl_icon_override_transaksi())){
            holder.img_judul_overiide.setVisibility(View.VISIBLE);
            Picasso.with(dialogPilihMetodeBayar.getActivity()).load(listRekening.getUrl_icon_override_transaksi()).placeholder(R.drawable.progress_image).into(holder.img_judul_overiide);
        } else {
            holder.img_judul_overiide.setVisibility(View.GONE);
        }

        // Rows get a nested list only when an array was set through setList_rekening; passing this
        // lets the child rows read and write the shared selection.
        if (listRekening.getList_rekening() != null){
            holder.recycle_rekening_manual.setVisibility(View.VISIBLE);
            recycleListRekening = new RecycleListRekening(listRekening.getList_rekening(), this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(dialogPilihMetodeBayar.getActivity());
            holder.recycle_rekening_manual.setLayoutManager(layoutManager);
            holder.recycle_rekening_manual.setHasFixedSize(false);
            holder.recycle_rekening_manual.setAdapter(recycleListRekening);
        } else {
            holder.recycle_rekening_manual.setVisibility(View.GONE);
        }

        holder.cardview_rekening_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks on a "rekening" card do nothing here, since its choice is made in the
                // nested rows. Example with three methods, clicking the second: flags become
                // false, true, false, the account id becomes null, and the full refresh highlights
                // only the second card.
                if (!listRekening.getMetode_bayar().equals("rekening")){
                    dialogPilihMetodeBayar.btn_pilih_checkout.setVisibility(View.VISIBLE);
                    for (int x = 0; x < getListRekening().size(); x++){
                        getListRekening().get(x).setSelected(false);
                    }

                    id_rekening_selected = null;

                    // getAdapterPosition is read at click time, giving the row's current position.
                    getListRekening().get(holder.getAdapterPosition()).setSelected(true);
                    notifyDataSetChanged();
                }
            }
        });

        // The highlight is set on every bind from the item's flag, so a recycled card never keeps
        // a previous row's look.
        if (listRekening.isSelected()){
            holder.cardview_rekening_select.setCardBackgroundColor(Color.parseColor("#EEFAE5"));
            holder.check_rekening_select.setVisibility(View.VISIBLE);
        } else {
            holder.cardview_rekening_select.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.check_rekening_select.setVisibility(View.INVISIBLE);
        }
    }

    public String getId_rekening_selected() {
        return id_rekening_selected;
    }

    public void setId_rekening_selected(String id_rekening_selected) {
        this.id_rekening_selected = id_rekening_selected;
    }

    /**
     * Returns the dialog's list itself, so flag changes made here and in freeclick are seen by the
     * dialog.
     */
    public ArrayList<list_rekening> getListRekening(){
        return dialogPilihMetodeBayar.getList_rekening();
    }

    /**
     * Called from a nested account click: every method flag is cleared so only the account
     * highlight remains, and the full refresh also rebuilds the nested lists.
     */
    protected void freeclick() {
        for (int x = 0; x < getListRekening().size(); x++){
            getListRekening().get(x).setSelected(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return getListRekening().size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        CardView cardview_rekening_select;
        ImageView img_pilih_rekening, img_judul_overiide, check_rekening_select;
        TextView judul_pilih_rekening;
        RecyclerView recycle_rekening_manual;

        ViewHolder(View itemView) {
            super(itemView);

            cardview_rekening_select = (CardView) itemView.findViewById(R.id.cardview_rekening_select);
            img_pilih_rekening = (ImageView) itemView.findViewById(R.id.img_pilih_rekening);
            judul_pilih_rekening = (TextView) itemView.findViewById(R.id.judul_pilih_rekening);
            recycle_rekening_manual = (RecyclerView) itemView.findViewById(R.id.recycle_rekening_manual);
            check_rekening_select = (ImageView) itemView.findViewById(R.id.check_rekening_select);
            img_judul_overiide = (ImageView) itemView.findViewById(R.id.img_judul_overiide);
        }
    }

    /**
     * Lets the nested adapter reach the dialog's Activity for Picasso.
     */
    protected Activity getActivity(){
        return dialogPilihMetodeBayar.getActivity();
    }
}
