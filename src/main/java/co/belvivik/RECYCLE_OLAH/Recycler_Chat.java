/*
 * Shows a chat conversation that mixes date header rows with message bubbles. getItemViewType
 * returns 0 for items with no message identifier, which get the date layout, and 1 for the rest,
 * which become bubbles. Messages sent by the current user are aligned to the end, tinted and show
 * a read-status tick. Text that looks like an image link on one specific host is shown as a
 * picture. A long press stores the message text and its kind in shared fields, which the context
 * menu registered on every row reads to offer copying or downloading. The first header row can ask
 * the ChatActivity for more messages.
 */
package co.belvivik.RECYCLE_OLAH;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.util.Linkify;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AKUN.CHAT.ChatActivity;
import co.belvivik.AKUN.CHAT.ImageViewerActivity;
import co.belvivik.DATA_OBJEK.list_chat;
import co.belvivik.GueUtils;
import co.belvivik.R;

import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class Recycler_Chat extends RecyclerView.Adapter<Recycler_Chat.ViewHolder> implements View.OnCreateContextMenuListener{

    private final ArrayList<list_chat> rvData;
    private final Activity activity;
    /**
     * Despite its name this holds the long-pressed message's text or image URL, not an index; tipe
     * is 0 for text and 1 for an image. The long-click handler sets both before the context menu
     * is built.
     */
    private String position;
    private int tipe;
    /**
     * Same object as activity, cast once so that the load-more code can reach endofline and
     * getNewData.
     */
    ChatActivity chatActivity;

    public class ViewHolder extends RecyclerView.ViewHolder{

        ViewHolder(View v) {
            super(v);
            // Every row, date headers included, opens its context menu through this adapter.
            v.setOnCreateContextMenuListener(Recycler_Chat.this);
        }
    }

    public Recycler_Chat(Activity activity, ArrayList<list_chat> rvData) {

        this.rvData = rvData;
        this.activity = activity;
        // The constructor needs a ChatActivity; any other Activity fails this cast.
        chatActivity = (ChatActivity) activity;
    }

    // Setter methods
    private void setPosition(String position, int tipe) {
        // Called only from the bubble long-click handler, just before the system builds the
        // context menu.
        this.position = position;
        this.tipe = tipe;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        menu.setHeaderTitle("Pilih Aksi");

        // The menu holds one item: "Copy teks" for text (tipe 0), or "Download Gambar" for
        // anything else.
        if(tipe == 0)
        menu.add(0, 1, 0, "Copy teks").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the stored message text to the clipboard.
                ClipData clip = ClipData.newPlainText("Copied Text", position);
                clipboard.setPrimaryClip(clip);
                Toasty.success(activity,"Teks telah disalin",Toast.LENGTH_LONG,true).show();
                // Returning false does not consume the click, so the menu's normal handling still
                // runs after the toast.
                return false;
            }
        });
        else menu.add(0, 1, 0, "Download Gambar").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {


                Intent intent=new Intent(activity, ImageViewerActivity.class);
                // Opens the image viewer with the stored URL and a download flag of true;
                // openImage uses the same screen without the flag.
                intent.putExtra("download", true);
                intent.putExtra("url",position);
                activity.startActivity(intent);


                return false;
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        // View type 0 means a date header; any other value gets the message bubble.
        if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_chat_tanggal, parent, false);
            return new DataViewTanggal(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_chat, parent, false);
            return new DataViewHolder(v);
        }

    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the adapter position.
        return position;
    }

    @Override
    public void onBindViewHolder(final ViewHolder view, final int position) {


        if (view instanceof DataViewHolder){
            // The sender is compared with "u" followed by the current user's id; a match marks the
            // message as the user's own.
            if (rvData.get(position).getDari().equals("u"+GueUtils.id_user(activity))){
                ((DataViewHolder)view).linier_chat.setGravity(Gravity.END);
                ((DataViewHolder)view).cardview_chat.
                        setCardBackgroundColor(Color.parseColor("#E3FCD5"));

                // Three status strings are handled: "dibaca" gives a tinted sent tick, "loading" a
                // grey loading tick and "dikirim" a grey sent tick.
                if (rvData.get(position).getStatus_baca().equals("dibaca")) {
                    ((DataViewHolder)view).status_pesan.setImageResource(R.drawable.tick_sended);
                    ((DataViewHolder)view).status_pesan.setColorFilter(Color.parseColor("#5c95ff"));
                } else if (rvData.get(position).getStatus_baca().equals("loading")) {
                    ((DataViewHolder)view).status_pesan.setImageResource(R.drawable.tick_load);
                    ((DataViewHolder)view).status_pesan.setColorFilter(Color.parseColor("#3d3d3d"));
                } else if (rvData.get(position).getStatus_baca().equals("dikirim")) {
                    ((DataViewHolder)view).status_pesan.setImageResource(R.drawable.tick_sended);
                    ((DataViewHolder)view).status_pesan.setColorFilter(Color.parseColor("#3d3d3d"));
                }
                ((DataViewHolder)view).status_pesan.setVisibility(View.VISIBLE);
            }else{
                ((DataViewHolder)view).linier_chat.setGravity(Gravity.START);
                ((DataViewHolder)view).cardview_chat.setCardBackgroundColor(Color.parseColor("#FFFFFF"));

                ((DataViewHolder)view).status_pesan.setVisibility(View.GONE);
            }

            // A message counts as an image when its text contains both ".jpg" and the host string;
            // the text view is then hidden.
            if (rvData.get(position).getPesan_teks().contains(".jpg")&&rvData.get(position).getPesan_teks().contains("bukaolshop.com")) {
                ((DataViewHolder)view).gambar_chat.setVisibility(View.VISIBLE);
                Picasso.with(activity)
                        .load(rvData.get(position).getPesan_teks())
                        .resize(0,600)
                        .placeholder(R.drawable.progress_image)
                        .error(R.drawable.ic_image_dark)
                        .into(((DataViewHolder)view).gambar_chat);

                ((DataViewHolder)view).txt_chat.setVisibility(View.GONE);
            } else {
                ((DataViewHolder)view).gambar_chat.setVisibility(View.GONE);
                ((DataViewHolder)view).txt_chat.setVisibility(View.VISIBLE);
                ((DataViewHolder)view).txt_chat.setText(rvData.get(position).getPesan_teks());
                if (rvData.get(position).getPesan_teks().contains("https://")) {
                    Linkify.addLinks(((DataViewHolder)view).txt_chat, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
                }
            }
            ((DataViewHolder)view).cardview_chat.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // The image check here also needs URLUtil.isValidUrl, so a malformed
                    // image-like text is treated as text (tipe 0). Returning false leaves the long
                    // click unconsumed, so the view goes on to show the context menu.
                    if(URLUtil.isValidUrl(rvData.get(position).getPesan_teks())&&rvData.get(position).getPesan_teks().contains(".jpg")&&rvData.get(position).getPesan_teks().contains("bukaolshop.com"))setPosition(rvData.get(position).getPesan_teks(),1);
                    else setPosition(rvData.get(position).getPesan_teks(),0);

                    return false;
                }
            });
            ((DataViewHolder)view).cardview_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Text that is not a valid URL does nothing on tap; image links open the
                    // viewer, and other URLs open with ACTION_VIEW.
                    if (URLUtil.isValidUrl(rvData.get(position).getPesan_teks())){
                        if (rvData.get(position).getPesan_teks().contains(".jpg")&&rvData.get(position).getPesan_teks().contains("bukaolshop.com")) {
                             openImage(position);
                        } else {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(rvData.get(position).getPesan_teks()));
                            activity.startActivity(browserIntent);
                        }
                    }
                }
            });

            ((DataViewHolder)view).txt_waktu.setText(getJam(rvData.get(position).getWaktu()));
        } else if (view instanceof DataViewTanggal){


            ((DataViewTanggal)view).txt_tanggal_lengkap.setText(rvData.get(position).getWaktu());
            // Load-more shows only on the first row, only when the list holds at least 30 items
            // (size > 29) and only while the activity has not reached endofline.
            if (position == 0 && rvData.size() > 29 && chatActivity != null && !chatActivity.endofline) {
                ((DataViewTanggal)view).btn_load_more_chat.setVisibility(View.VISIBLE);
                ((DataViewTanggal)view).btn_load_more_chat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chatActivity.getNewData();
                    }
                });
            } else {
                ((DataViewTanggal)view).btn_load_more_chat.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the image viewer with the message text as the URL and no download flag.
     */
    private void openImage(int position){
        Intent intent=new Intent(activity, ImageViewerActivity.class);
        intent.putExtra("url",rvData.get(position).getPesan_teks());
        activity.startActivity(intent);
    }
    /**
     * Takes characters 11 to 15 as the time, so a value shaped like "YYYY-MM-DD HH:MM:SS" gives
     * "HH:MM wib". A value of 12 to 15 characters passes the length check but makes substring
     * throw, so it returns "". A value of 11 characters or fewer also returns "".
     */
    public String getJam(String waktu){
        if(waktu.length()>11){
            try {
                return waktu.substring(11,16)+" wib";
            } catch (Exception e) {
                return "";
            }
        }else return "";
    }

    @Override
    public int getItemCount() {
        return rvData.size();

    }

    /**
     * Holder for message bubbles; linier_chat is bound to the R.id.linier_chat_admin view and its
     * gravity sets the alignment.
     */
    class DataViewHolder extends ViewHolder {
        CardView cardview_chat;
        LinearLayout linier_chat;
        TextView txt_waktu;
        ImageView gambar_chat;
        TextView txt_chat;
        ImageView status_pesan;
        public DataViewHolder(View itemView) {
            super(itemView);
            cardview_chat = itemView.findViewById(R.id.cardview_chat);
            linier_chat = itemView.findViewById(R.id.linier_chat_admin);
            txt_waktu = itemView.findViewById(R.id.txt_waktu);
            gambar_chat = itemView.findViewById(R.id.gambar_chat);
            txt_chat = itemView.findViewById(R.id.txt_chat);
            status_pesan = itemView.findViewById(R.id.status_pesan);
        }
    }

    /**
     * Holder for date rows, holding the full date text and the load-more button.
     */
    class DataViewTanggal extends ViewHolder {
        TextView txt_tanggal_lengkap;
        Button btn_load_more_chat;
        public DataViewTanggal(View itemView) {
            super(itemView);
            txt_tanggal_lengkap = itemView.findViewById(R.id.txt_tanggal_lengkap);
            btn_load_more_chat = itemView.findViewById(R.id.btn_load_more_chat);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null message identifier marks a date header row (type 0); any non-null value marks a
        // message (type 1).
        if (rvData.get(position).getNo_identifikasi_pesan() == null) {
            return 0;
        } else
            return 1;
    }

}
