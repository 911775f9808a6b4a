package co.belvivik.RECYCLE_OLAH;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AKUN.CHAT.ChatActivity;
import co.belvivik.AKUN.CHAT.SemuaChatActivity;
import co.belvivik.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ru.nikartm.support.ImageBadgeView;

public class Recycler_Chat_Barang extends RecyclerView.Adapter<Recycler_Chat_Barang.ViewHolder> {

    private final ArrayList<SemuaChatActivity.list_chat_barang> rvData;
    private final Activity activity;
    private Context context;
    int posisi;

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView judul_chat;
        CardView cardview_chat_barang;
        ImageView chat_gambar;
        ImageBadgeView dot_dikirim;
        Button lihat_diskusi;
        ViewHolder(View v) {
            super(v);
            judul_chat = v.findViewById(R.id.judul_cart);
            cardview_chat_barang = v.findViewById(R.id.cardview_chat_barang);
            chat_gambar = v.findViewById(R.id.gambar_cart);
            dot_dikirim = v.findViewById(R.id.dot_dikirim);
            lihat_diskusi = v.findViewById(R.id.bayar_btn);
        }
    }

    public Recycler_Chat_Barang(Activity activity, ArrayList<SemuaChatActivity.list_chat_barang> rvData) {

        this.rvData = rvData;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_list_chat_barang, parent, false);
        return new DataViewHolder(v);


    }

    @Override
    public void onBindViewHolder(final ViewHolder view, final int position) {
        view.judul_chat.setText(rvData.get(position).getNama_barang());
        Picasso.with(activity).load(rvData.get(position).getUrl_gambar_barang()).fit()
                .into(view.chat_gambar);

        view.cardview_chat_barang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtra("id_barang",rvData.get(position).getId_barang());
                intent.putExtra("nama_barang",rvData.get(position).getNama_barang());
                intent.putExtra("stok",rvData.get(position).getStok());
                activity.startActivity(intent);

            }
        });
        if (rvData.get(position).getCek_notif() != 0) {
            view.dot_dikirim.setVisibility(View.VISIBLE);
            view.dot_dikirim.setBadgeValue(rvData.get(position).getCek_notif());
        }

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

}
