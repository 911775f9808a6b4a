/*
 * Feeds a RecyclerView with testimonials plus an optional loading row, all held in one list that
 * binding only reads and that addNullData, removeNull and addData change. Each item's getTipe_view
 * picks the layout: 1 inflates the loading row, and any other value inflates a testimonial card
 * showing the author's photo or initial, the text, the date and an attached image. The card's
 * report control opens a popup menu whose actions, after a confirmation dialog, call back into the
 * owning TestimoniActivity to delete the viewer's own testimonial or report another user's.
 * removeNull assumes the loading row is the last item, so it belongs between addNullData and the
 * next addData.
 */
package co.belvivik.ULASAN;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AKUN.CHAT.ImageViewerActivity;
import co.belvivik.GueUtils;
import co.belvivik.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class RecycleTestimoni extends RecyclerView.Adapter<RecycleTestimoni.ViewHolder> {
    /**
     * Context used for Picasso loads, dialogs, GueUtils lookups and starting the image viewer.
     */
    Activity activity;
    /**
     * The constructor stores the caller's list itself, so changes here and in the caller's list
     * are shared.
     */
    ArrayList<ListTestimoni> listTestimoni;
    /**
     * Owning screen, used as the popup menu's context and as the target of the delete and report
     * actions.
     */
    TestimoniActivity testimoniToko;

    public RecycleTestimoni(Activity activity, ArrayList<ListTestimoni> listTestimoni, TestimoniActivity testimoniToko) {
        this.activity = activity;
        this.listTestimoni = listTestimoni;
        this.testimoniToko = testimoniToko;
    }

    @NonNull
    @Override
    public RecycleTestimoni.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        ViewHolder holder;
        // The number 1 is the loading-row type from getItemViewType; every other value, such as 0,
        // gets a testimonial card.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);
            holder = new UlasanLoading(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.cardview_testimoni, parent, false);
            holder = new TestimoniView(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecycleTestimoni.ViewHolder holder, final int position) {

        // Only cards have views to fill; the loading row is left as inflated.
        if (holder instanceof TestimoniView) {

            // An empty photo URL or the literal text "null" both mean no photo, and the author's
            // initial is shown instead.
            if (!listTestimoni.get(position).getFoto_user().equals("") && !listTestimoni.get(position).getFoto_user().equals("null")) {
                RequestCreator creator = Picasso.with(activity).
                        load(listTestimoni.get(position).getFoto_user()).placeholder(R.drawable.progress_image);
                creator.into(((TestimoniView) holder).img_testimoni_user);
                ((TestimoniView) holder).inisial.setText("");
            } else {
                // Recycled holders may still have a pending load from an earlier row, so it is
                // cancelled and the image cleared; otherwise another user's photo could appear
                // here. Example: a name of "budi" shows "B".
                Picasso.with(activity).cancelRequest(((TestimoniView) holder).img_testimoni_user);
                ((TestimoniView) holder).img_testimoni_user.setImageResource(0);
                ((TestimoniView) holder).inisial.setText(String.valueOf(listTestimoni.
                        get(position).getNama_user().charAt(0)).toUpperCase());
            }


            // Hiding the text view with GONE lets the card shrink when the testimonial has no
            // text.
            if (!listTestimoni.get(position).getIsi_testimoni().equals("") && !listTestimoni.get(position).getIsi_testimoni().equals("null")) {
                ((TestimoniView) holder).txt_isi_testimoni.setText(listTestimoni.get(position).getIsi_testimoni());
                ((TestimoniView) holder).txt_isi_testimoni.setVisibility(View.VISIBLE);
            } else {
                ((TestimoniView) holder).txt_isi_testimoni.setVisibility(View.GONE);
            }

            ((TestimoniView) holder).txt_nama_user.setText(listTestimoni.get(position).getNama_user());
            ((TestimoniView) holder).txt_tanggal.setText(listTestimoni.get(position).getTanggal_testimoni());

            // The attached image is shown only for a real URL; the same empty or "null" test
            // decides.
            if (!listTestimoni.get(position).getUrl_gambar_testimoni().equals("") && !listTestimoni.get(position).getUrl_gambar_testimoni().equals("null")) {
                ((TestimoniView) holder).gambar_testimoni.setVisibility(View.VISIBLE);
                Picasso.with(activity).load(listTestimoni.get(position).getUrl_gambar_testimoni())
                        .placeholder(R.drawable.progress_image).into(((TestimoniView) holder).gambar_testimoni);
            } else {
                ((TestimoniView) holder).gambar_testimoni.setVisibility(View.GONE);
            }

            ((TestimoniView) holder).gambar_testimoni.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is set on every bind, but a GONE image cannot be tapped, so
                    // only cards with an image reach this.
                    Intent intent = new Intent(activity, ImageViewerActivity.class);
                    // position is the value captured when this row was bound, and it indexes the
                    // shared list at click time.
                    intent.putExtra("url", listTestimoni.get(position).getUrl_gambar_testimoni());
                    activity.startActivity(intent);
                }
            });

            ((TestimoniView) holder).txt_testimoni_report.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public void onClick(View v) {
                    // The popup is rebuilt on each tap so its titles reflect whoever is signed in
                    // at that moment.
                    PopupMenu popupMenu = new PopupMenu(testimoniToko, v);
                    popupMenu.inflate(R.menu.report_testimoni);

                    // The viewer owns this testimonial when GueUtils.id_user is not "none" and
                    // equals the author's id; then the first item becomes a delete action and the
                    // second is hidden.
                    if (!GueUtils.id_user(activity).equals("none") && listTestimoni.get(position).getId_user().equals(GueUtils.id_user(activity))) {
                        popupMenu.getMenu().getItem(0).setTitle("Hapus testimoni saya");
                        popupMenu.getMenu().getItem(1).setVisible(false);
                    } else {
                        // For other people's testimonials both items are shown, the first titled
                        // as a spam report.
                        popupMenu.getMenu().getItem(0).setTitle("Report / Laporkan Spam");
                        popupMenu.getMenu().getItem(1).setVisible(true);
                    }

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Nothing happens unless GueUtils.onStatusAkunCheck returns true; the
                            // click is consumed either way.
                            if (item.getItemId() == R.id.spam_flag) {
                                if (GueUtils.onStatusAkunCheck(activity)) {

                                    // The ownership test is repeated here, so this one menu item
                                    // either deletes or reports depending on the author.
                                    if (!GueUtils.id_user(activity).equals("none") && listTestimoni.get(position).getId_user().equals(GueUtils.id_user(activity))) {
                                        new AlertDialog.Builder(activity)
                                                .setMessage("Apakah Anda yakin ingin menghapus testimoni Anda?")
                                                .setPositiveButton("Hapus testimoni", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // deleteTestioni takes no argument, so the owning
                                                        // activity decides which testimonial to remove.
                                                        testimoniToko.deleteTestioni();
                                                    }
                                                })
                                                .setNegativeButton("Batal", null)
                                                .setCancelable(false)
                                                .show();

                                    } else {
                                        new AlertDialog.Builder(activity)
                                                .setMessage("Apakah anda yakin ingin melaporkan testimoni ini sebagai spam?\n" +
                                                        "Testimoni ini tidak akan dimunculkan lagi pada anda.")
                                                .setPositiveButton("Ya, laporkan", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The report passes the author's user id, not a
                                                        // testimonial id.
                                                        testimoniToko.reportTestimoni(listTestimoni.get(position).getId_user());

                                                    }
                                                })
                                                .setTitle("Konfirmasi Laporan")
                                                .setIcon(R.drawable.ic_info_black_24dp)
                                                .setNegativeButton("Batal", null)
                                                .setCancelable(false)
                                                .show();
                                    }

                                }
                                return true;
                            } else if (item.getItemId() == R.id.spam_user) {
                                if (GueUtils.onStatusAkunCheck(activity)) {
                                    // Reporting is refused when the author id equals the viewer's
                                    // id, and a warning toast is shown instead of the dialog.
                                    if (!listTestimoni.get(position).getId_user().equals(GueUtils.id_user(activity))) {

                                        new AlertDialog.Builder(activity)
                                                .setMessage("Apakah anda yakin ingin melaporkan testimoni ini sebagai spam?\n" +
                                                        "Testimoni ini tidak akan dimunculkan lagi pada anda.")
                                                .setPositiveButton("Ya, laporkan", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        testimoniToko.reportTestimoni(listTestimoni.get(position).getId_user());

                                                    }
                                                })
                                                .setTitle("Konfirmasi Laporan")
                                                .setIcon(R.drawable.ic_info_black_24dp)
                                                .setNegativeButton("Batal", null)
                                                .setCancelable(false)
                                                .show();
                                    } else {
                                        Toasty.warning(activity, "Tidak bisa melaporkan ulasan sendiri", Toasty.LENGTH_LONG).show();
                                    }
                                }
                            }
                            // Returning true marks every menu click as handled, including items
                            // with no branch here.
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            });
        }else if (holder instanceof UlasanLoading){

        }
    }

    @Override
    public int getItemViewType(int position) {
        // The stored tipe_view value drives which layout onCreateViewHolder inflates.
        return listTestimoni.get(position).getTipe_view();
    }

    @Override
    public int getItemCount() {
        // The count includes the loading row while it is present.
        return listTestimoni.size();
    }

    /**
     * Common base type so the adapter can hold both row kinds; onBindViewHolder tells them apart
     * with instanceof.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the card's views once per inflated layout so each bind only sets values.
     */
    private class TestimoniView extends ViewHolder {

        ImageView gambar_testimoni;
        TextView txt_nama_user;
        TextView txt_isi_testimoni;
        TextView txt_tanggal;
        CardView card_testimoni;
        ImageView img_testimoni_user;
        /**
         * inisial shows the author's first letter when no photo is available; txt_testimoni_report
         * opens the popup menu.
         */
        TextView inisial, txt_testimoni_report;

        public TestimoniView(@NonNull View itemView) {
            super(itemView);

            gambar_testimoni = (ImageView) itemView.findViewById(R.id.gambar_testimoni);
            txt_nama_user = (TextView) itemView.findViewById(R.id.txt_nama_user);
            txt_isi_testimoni = (TextView) itemView.findViewById(R.id.txt_isi_testimoni);
            txt_tanggal = (TextView) itemView.findViewById(R.id.txt_tanggal);
            card_testimoni = (CardView) itemView.findViewById(R.id.card_testimoni);
            img_testimoni_user = (ImageView) itemView.findViewById(R.id.img_testimoni_user);
            inisial = itemView.findViewById(R.id.inisial);
            txt_testimoni_report = itemView.findViewById(R.id.txt_testimoni_report);
        }
    }

    /**
     * Carries no views because the loading row needs no binding.
     */
    private class UlasanLoading extends ViewHolder {
        public UlasanLoading(@NonNull View itemView) {
            super(itemView);
        }
    }

    public void addNullData() {
        // Appends a placeholder at the end; the 1 passed here is the view type that
        // onCreateViewHolder checks for. Example: with 10 items the placeholder lands at index 10
        // and index 10 is reported.
        listTestimoni.add(new ListTestimoni(1));
        notifyItemInserted(listTestimoni.size() - 1);
    }

    public void removeNull() {
        // Removes the last item, assumed to be the placeholder. Example: size 11 drops to 10, and
        // notifyItemRemoved gets 10, the index the placeholder had before removal.
        listTestimoni.remove(listTestimoni.size() - 1);
        notifyItemRemoved(listTestimoni.size());
    }

    public void addData(ArrayList<ListTestimoni> listTestimonis) {
        // Appends a whole page and redraws every row, since the inserted range is not reported.
        this.listTestimoni.addAll(listTestimonis);
        notifyDataSetChanged();
    }
}
