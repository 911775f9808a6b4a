/*
 * Shows a menu list in which each row is either a clickable entry with an icon and a label or a
 * plain heading. getItemViewType hands each item's display type to onCreateViewHolder, which picks
 * the entry or heading layout and holder class, and onBindViewHolder then branches on that class.
 * An entry loads its icon with Picasso, from a URL or from a default resource id, and tints it if
 * asked. A tap passes the item's target and id to GueUtils.aksiKlik with the activity.
 */
package co.belvivik.RECYCLE_OLAH;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.DATA_OBJEK.list_listmenu;
import co.belvivik.GueUtils;
import co.belvivik.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Recycler_Akun extends RecyclerView.Adapter<Recycler_Akun.ViewHolder> {

    private final Activity activity;
    private final ArrayList<list_listmenu> list_listmenu;
    /**
     * Only icons loaded from a URL are tinted; icons loaded from the default id are never tinted.
     */
    private Boolean shouldTint;

    public Recycler_Akun(Activity activity, ArrayList<list_listmenu> list_listmenu, Boolean tintIcon) {

        this.activity = activity;
        this.list_listmenu = list_listmenu;
        shouldTint = tintIcon;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        // Types 0 and 1 share the entry layout and differ only in whether id_viewakun is shown;
        // any other value, such as 2, gets the heading layout.
        if (viewType == 0||viewType==1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_akun, parent, false);
            return new ViewAkun(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_judul, parent, false);
            return new ViewJudul(v);
        }

    }

    @Override
    public void onBindViewHolder(final ViewHolder view, final int position) {
        // Checking the holder class works because onCreateViewHolder chose the class from the same
        // type value that getItemViewType returns.
        if(view instanceof ViewAkun)
            try{
            ((ViewAkun)view).txt_list.setText(list_listmenu.get(position).getJudul_menu());
                // An empty path means there is no remote icon, so the else branch loads the item's
                // default resource id instead.
                if (!list_listmenu.get(position).getPath_url().equals("")){
                    Picasso.with(activity)
                            .load(list_listmenu.get(position).getPath_url())
                            .into(((ViewAkun)view).icon_list);
                    try{
                        if (shouldTint)
                        ImageViewCompat.setImageTintList(((ViewAkun)view).icon_list, ColorStateList
                                .valueOf(ContextCompat.getColor(activity, R.color.colorPrimary)));
                    }catch (Exception e){}
                }else{
                    Picasso.with(activity)
                            .load(list_listmenu.get(position).getDefault_id())
                            .into(((ViewAkun)view).icon_list);
                }

                // Type 1 hides id_viewakun and type 0 shows it; recycled rows need the VISIBLE
                // branch so that a row hidden for a type 1 item does not stay hidden.
                if (list_listmenu.get(position).getTipe_tampilan().intValue()==1){
                    ((ViewAkun)view).id_viewakun.setVisibility(View.GONE);
                }else{
                    ((ViewAkun)view).id_viewakun.setVisibility(View.VISIBLE);
                }

            ((ViewAkun)view).linier_list .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener uses the position captured when this row was bound.
                    GueUtils.aksiKlik(list_listmenu.get(position).getTujuan(),list_listmenu.get(position).getId(),activity);
                }
            });
            }catch (Exception e){}
        else if(view instanceof ViewJudul){
            ((ViewJudul)view).txt_akun.setText(list_listmenu.get(position).getJudul_menu());
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The item's own display type is the view type, so its value decides both the layout and
        // the holder class.
        return list_listmenu.get(position).getTipe_tampilan();
    }

    @Override
    public int getItemCount() {
        return list_listmenu.size();
    }

    /**
     * A common base lets both row holders pass through the single adapter type parameter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Holder for entry rows; it binds the clickable container, icon, label and the view that type
     * 1 hides.
     */
    private class ViewAkun extends ViewHolder {
        LinearLayout linier_list;
        ImageView icon_list;
        TextView txt_list;
        View id_viewakun;
        public ViewAkun(View itemView){
            super(itemView);

            linier_list = itemView.findViewById(R.id.linier_list);
            icon_list = itemView.findViewById(R.id.icon_list);
            txt_list = itemView.findViewById(R.id.txt_list);
            id_viewakun=itemView.findViewById(R.id.id_viewakun);
        }


    }

    /**
     * Holder for heading rows; only the title text is bound.
     */
    private class ViewJudul extends ViewHolder {
        TextView txt_akun;

        public ViewJudul(View itemView){
            super(itemView);

            txt_akun = itemView.findViewById(R.id.txt_akun);
        }

    }
}
