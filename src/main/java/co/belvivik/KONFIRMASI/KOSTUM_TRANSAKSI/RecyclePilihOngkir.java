/*
 * Shows the shipping options held by DialogPilihOngkir as one flat list that mixes courier header
 * entries with service entries. getItemViewType maps a header entry (is_judul true) to type 0 and
 * every other entry to 1, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills the views according to the holder's class. Service cards show code and service,
 * description, estimated days, formatted cost and a courier logo picked from the code. Clicking a
 * card passes its item to the dialog's onOngkirSelected.
 */
package co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.GueUtils;
import co.belvivik.R;

import java.util.ArrayList;

public class RecyclePilihOngkir extends RecyclerView.Adapter<RecyclePilihOngkir.MainViewHolder>{
    DialogPilihOngkir dialogPilihOngkir;

    public RecyclePilihOngkir(DialogPilihOngkir dialogPilihOngkir){
        this.dialogPilihOngkir = dialogPilihOngkir;
    }

    @NonNull
    @Override
    public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 comes only from header entries in getItemViewType; any other value gets the
        // service card layout.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_judul, parent, false);
            return new JudulHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_list_pilih_ongkir, parent, false);
            return new ViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MainViewHolder mholder, int position) {
        // The item is fetched before the branch because both holder kinds need it.
        final list_kostum_ongkir item = getDialogPilihOngkir().get(position);
        if (mholder instanceof ViewHolder){
            final ViewHolder holder = (ViewHolder)mholder;

            // Title joins code and service with a space, e.g. "JNE" and "REG" give "JNE REG".
            holder.judul_pilih_ongkir.setText(item.getCode() + " " + item.getService());
            holder.service_pilih_ongkir.setText(item.getDescription());
            holder.waktu_pilih_ongkir.setText(item.getEtd());

            // value is only set by the service constructor, and header entries never reach this
            // branch because they are bound to JudulHolder.
            holder.cost_pilih_ongkir.setText(GueUtils.getAngkaHarga(item.getValue().intValue()));

            final int drawableResourceId = getImageResource(item.getCode());
            holder.img_pilih_ongkir.setImageResource(drawableResourceId);
            holder.cardview_ongkir_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The whole item goes to the dialog, so it gets code, service, id and cost
                    // together.
                    dialogPilihOngkir.onOngkirSelected(item);
                }
            });
        } else {
            JudulHolder holder = (JudulHolder) mholder;
            // Header styling is applied in code on each bind: bold, a size taken in pixels from
            // the fab_margin dimension, and the colorPrimaryDark color.
            holder.txt_akun.setTypeface(null, Typeface.BOLD);
            holder.txt_akun.setTextSize(TypedValue.COMPLEX_UNIT_PX, dialogPilihOngkir.getResources().getDimensionPixelSize(R.dimen.fab_margin));
            holder.txt_akun.setTextColor(dialogPilihOngkir.getResources().getColor(R.color.colorPrimaryDark));
            holder.txt_akun.setText(item.getNama_ekspedisi());
        }
    }

    /**
     * Despite its name, this returns the dialog's shipping option list, read on every call.
     */
    public ArrayList<list_kostum_ongkir> getDialogPilihOngkir(){
        return dialogPilihOngkir.getListKostumOngkir();
    }

    // Fungsi untuk mendapatkan ID drawable berdasarkan item
    private int getImageResource(String item) {
        // The code is upper-cased before matching, so "j&t" and "J&T" both give the jnt drawable;
        // any code not listed falls back to the box drawable.
        switch (item.toUpperCase()) {
            case "COD MANUAL":
                return R.drawable.cod;
            case "JNE":
                return R.drawable.jne;
            case "TIKI":
                return R.drawable.tiki;
            case "POS":
                return R.drawable.pos;
            case "J&T":
                return R.drawable.jnt;
            case "WAHANA":
                return R.drawable.wahana;
            case "ANTERAJA":
                return R.drawable.anteraja;
            case "LION":
                return R.drawable.eks_4;
            case "NINJA":
                return R.drawable.eks_5;
            case "PAHALA":
                return R.drawable.eks_6;
            case "PANDU":
                return R.drawable.eks_7;
            case "SAP":
                return R.drawable.eks_8;
            case "JET":
                return R.drawable.eks_2;
            case "FIRST":
                return R.drawable.eks_1;
            default:
                return R.drawable.box;
        }
    }

    @Override
    public int getItemCount() {
        return getDialogPilihOngkir().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Header entries get view type 0, service entries 1, matching the check in
        // onCreateViewHolder.
        return getDialogPilihOngkir().get(position).isIs_judul() ? 0 : 1;
    }

    /**
     * Shared base so one adapter type can hold both header and service holders.
     */
    public static class MainViewHolder extends RecyclerView.ViewHolder {
        MainViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class JudulHolder extends MainViewHolder {
        TextView txt_akun;
        JudulHolder(View itemView) {
            super(itemView);
            txt_akun = (TextView) itemView.findViewById(R.id.txt_akun);
        }
    }

    public static class ViewHolder extends MainViewHolder{
        CardView cardview_ongkir_select;
        ImageView img_pilih_ongkir;
        TextView judul_pilih_ongkir, service_pilih_ongkir, waktu_pilih_ongkir, cost_pilih_ongkir;

        ViewHolder(View itemView) {
            super(itemView);

            cardview_ongkir_select = (CardView) itemView.findViewById(R.id.cardview_ongkir_select);
            img_pilih_ongkir = (ImageView) itemView.findViewById(R.id.img_pilih_ongkir);
            judul_pilih_ongkir = (TextView) itemView.findViewById(R.id.judul_pilih_ongkir);
            service_pilih_ongkir = (TextView) itemView.findViewById(R.id.service_pilih_ongkir);
            waktu_pilih_ongkir = (TextView) itemView.findViewById(R.id.waktu_pilih_ongkir);
            cost_pilih_ongkir = (TextView) itemView.findViewById(R.id.cost_pilih_ongkir);
        }
    }
}
