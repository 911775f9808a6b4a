/*
 * Fills a RecyclerView with a mixed list of product-review rows: a rating summary, single review
 * cards, and separator rows that show a heading, a no-reviews notice, a see-all button or a
 * loading spinner. Each List_SemuaUlasan item carries a view type number. getItemViewType returns
 * that number, onCreateViewHolder picks one of three layouts from it, and onBindViewHolder fills
 * the matching holder subclass by checking its class with instanceof. The adapter keeps the list
 * it is given rather than a copy, and addData, addNullData and removeNull change that list and
 * then notify the view. The edit, see-all and report actions hand off to Detail_Barang, so the
 * host activity is expected to be of that class.
 */
package co.belvivik.ULASAN;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AKUN.CHAT.ImageViewerActivity;
import co.belvivik.GueUtils;
import co.belvivik.PRODUK.Detail_Barang;
import co.belvivik.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecycleUlasan extends RecyclerView.Adapter<RecycleUlasan.ViewHolder> {

    /**
     * Used as the Context for Picasso, dialogs and intents. It is cast to Detail_Barang without a
     * check for the edit and see-all dialogs, and checked with instanceof only before reporting.
     */
    Activity activity;
    /**
     * Passed to the edit dialog and the see-all dialog as Bundle arguments. ulasan_title is sent
     * only to the see-all dialog.
     */
    String id_barang, ulasan_title;
    /**
     * Shared by reference with whoever built the adapter. A change made from either side needs a
     * matching notify call so the RecyclerView stays in step.
     */
    ArrayList<List_SemuaUlasan> list_semuaUlasan;

    public RecycleUlasan(Activity activity, ArrayList<List_SemuaUlasan> list_semuaUlasan, String id_barang, String ulasan_title) {
        this.activity = activity;
        this.list_semuaUlasan = list_semuaUlasan;
        this.id_barang = id_barang;
        this.ulasan_title = ulasan_title;
    }

    @NonNull
    @Override
    public RecycleUlasan.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 1 and 3 both use the review card, and binding tells them apart: type 1 gets the
        // edit link and any other type gets the report link. Type 2 is the rating summary. Every
        // other number, including 4 to 7, falls to the separator layout.
        if (viewType == 1 || viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_ulasan, parent, false);
            return new UlasanView(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_rating, parent, false);
            return new TotalRating(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ulasan_pemisah, parent, false);
            return new UlasanPemisah(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecycleUlasan.ViewHolder holder, final int position) {
        // Holders are recycled, so each optional view is set both visible and gone here. Otherwise
        // a row could keep the state of the row it last showed.
        if (holder instanceof UlasanView) {
            // The review text is hidden when it is empty or holds the literal text "null". Both
            // are treated as no text.
            if (list_semuaUlasan.get(position).getUlasan().getIsi_ulasan().equals("") || list_semuaUlasan.get(position).getUlasan().getIsi_ulasan().equals("null")) {
                ((UlasanView) holder).txt_isi_ulasan.setVisibility(View.GONE);
            } else {
                ((UlasanView) holder).txt_isi_ulasan.setText(list_semuaUlasan.get(position).getUlasan().getIsi_ulasan());
                ((UlasanView) holder).txt_isi_ulasan.setVisibility(View.VISIBLE);
            }

            // Anonymous reviews show only the first and last letter of the name
            if (list_semuaUlasan.get(position).getUlasan().getAnonim().equals("1")) {
                // When the anonim flag is "1", the name is masked before display. The masked text
                // also feeds the initial letter further down.
                String nama_user = list_semuaUlasan.get(position).getUlasan().getNama_user();
                // Names longer than three characters keep their first and last letters and turn
                // every middle letter into a star. For example, "Budi" (length 4) becomes "B" +
                // two stars + "i" = "B**i". Shorter names show the first letter and three stars,
                // so the name length is not revealed.
                if (nama_user.length() > 3) {
                    String nama = nama_user.charAt(0) + "";
                    // The loop runs length minus 2 times, which is exactly the number of letters
                    // between the first and the last.
                    for (int i = 0; i < nama_user.length()-2; i++) {
                        nama += "*";
                    }
                    nama += nama_user.charAt(nama_user.length()-1);
                    ((UlasanView) holder).txt_nama_user.setText(nama);
                } else {
                    ((UlasanView) holder).txt_nama_user.setText(nama_user.charAt(0) + "***");
                }
            } else {
                ((UlasanView) holder).txt_nama_user.setText(list_semuaUlasan.get(position).getUlasan().getNama_user());
            }
            ((UlasanView) holder).txt_tanggal.setText(list_semuaUlasan.get(position).getUlasan().getTanggal_ulasan());

            // The review photo is shown only when its URL is neither empty nor "null". A tap opens
            // ImageViewerActivity with the URL in the "url" extra.
            if (!list_semuaUlasan.get(position).getUlasan().getUrl_gambar_ulasan().equals("") && !list_semuaUlasan.get(position).getUlasan().getUrl_gambar_ulasan().equals("null")) {
                ((UlasanView) holder).gambar_ulasan.setVisibility(View.VISIBLE);
                Picasso.with(activity).load(list_semuaUlasan.get(position).getUlasan().getUrl_gambar_ulasan()).placeholder(R.drawable.progress_image).into(((UlasanView) holder).gambar_ulasan);
                ((UlasanView) holder).gambar_ulasan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ImageViewerActivity.class);
                        // The URL is read again from the list when the tap happens, using the
                        // position captured when the row was bound.
                        intent.putExtra("url", list_semuaUlasan.get(position).getUlasan().getUrl_gambar_ulasan());
                        activity.startActivity(intent);
                    }
                });
            } else {
                ((UlasanView) holder).gambar_ulasan.setVisibility(View.GONE);
            }
            // With a profile photo, the initial text is cleared so that no letter from a recycled
            // row sits over the picture.
            if (!list_semuaUlasan.get(position).getUlasan().getFoto_profil().equals("") && !list_semuaUlasan.get(position).getUlasan().getFoto_profil().equals("null")) {
                Picasso.with(activity).load(list_semuaUlasan.get(position).getUlasan().getFoto_profil()).placeholder(R.drawable.progress_image).into(((UlasanView) holder).i_foto_user);
                ((UlasanView) holder).txt_inisial_ulasan.setText("");
            } else {
                ((UlasanView) holder).i_foto_user.setImageResource(0);
                // The initial comes from the name text already set above, so an anonymous reviewer
                // shows the first letter of the masked name. For example, "B**i" gives "B".
                String nama = ((UlasanView) holder).txt_nama_user.getText().toString();
                ((UlasanView) holder).txt_inisial_ulasan.setText((nama.charAt(0) + "").toUpperCase());
            }

            ((UlasanView) holder).ratingBar_ulasan.setLayerType(LinearLayout.LAYER_TYPE_SOFTWARE, null);
            ((UlasanView) holder).ratingBar_ulasan.setRating(list_semuaUlasan.get(position).getUlasan().getRating());
            // Type 1 marks a review the current user can edit. It shows an underlined edit link
            // and hides the report link. All other review rows do the reverse.
            if (list_semuaUlasan.get(position).getTipe_view_ulasan() == 1) {
                ((UlasanView) holder).txt_ubah_ulasan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The edit dialog receives only id_barang. The host activity is registered
                        // as its UlasanListener after show has been called.
                        DialogUlasan dialogUlasan = new DialogUlasan();
                        Bundle bundle = new Bundle();
                        bundle.putString("id_barang", id_barang);
                        dialogUlasan.setArguments(bundle);
                        dialogUlasan.show(((Detail_Barang) activity).getSupportFragmentManager(), "ulasan");
                        dialogUlasan.setUlasanListener((Detail_Barang) activity);
                    }
                });
                ((UlasanView) holder).txt_ulasan_report.setVisibility(View.GONE);
                ((UlasanView) holder).txt_ubah_ulasan.setVisibility(View.VISIBLE);
                ((UlasanView) holder).txt_ubah_ulasan.setPaintFlags(((UlasanView) holder).txt_ubah_ulasan.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } else {
                ((UlasanView) holder).txt_ulasan_report.setVisibility(View.VISIBLE);
                ((UlasanView) holder).txt_ubah_ulasan.setVisibility(View.GONE);
            }

            // The admin reply card appears only when the reply is neither empty nor "null".
            if (!list_semuaUlasan.get(position).getUlasan().getBalasan_admin().equals("") && !list_semuaUlasan.get(position).getUlasan().getBalasan_admin().equals("null")) {
                ((UlasanView) holder).card_balasan_admin.setVisibility(View.VISIBLE);
                ((UlasanView) holder).txt_balasan_admin.setText(list_semuaUlasan.get(position).getUlasan().getBalasan_admin());
            } else {
                ((UlasanView) holder).card_balasan_admin.setVisibility(View.GONE);
            }

            ((UlasanView) holder).txt_ulasan_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup anchors to the tapped view and offers the entries of the
                    // report_testimoni menu.
                    PopupMenu popup = new PopupMenu(activity, v);
                    popup.inflate(R.menu.report_testimoni);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Both menu entries first require GueUtils.onStatusAkunCheck to return
                            // true. Each then asks for confirmation in a dialog that cannot be
                            // dismissed by tapping outside. Confirming either one ends in the same
                            // reportTestimoni call with this review's id.
                            if (item.getItemId() == R.id.spam_flag) {
                                if (GueUtils.onStatusAkunCheck(activity)) {
                                    new AlertDialog.Builder(activity)
                                            .setMessage("Apakah anda yakin ingin melaporkan ulasan ini sebagai spam?\nUlasan ini tidak akan dimunculkan lagi pada anda.")
                                            .setPositiveButton("Ya, laporkan", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    reportTestimoni(list_semuaUlasan.get(position).getUlasan().getId_ulasan());
                                                }
                                            })
                                            .setTitle("Konfirmasi Laporan")
                                            .setIcon(R.drawable.ic_info_black_24dp)
                                            .setNegativeButton("Batal", null)
                                            .setCancelable(false)
                                            .show();
                                }
                                // The spam_flag choice returns true, so it is reported as handled.
                                // The spam_user choice falls through to the false return below.
                                return true;
                            } else if (item.getItemId() == R.id.spam_user) {
                                if (GueUtils.onStatusAkunCheck(activity)) {
                                    new AlertDialog.Builder(activity)
                                            .setMessage("Apakah anda yakin ingin memblokir ulasan dari member ini?\nUlasan ini tidak akan dimunculkan lagi pada anda.")
                                            .setPositiveButton("Ya, Blokir", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    reportTestimoni(list_semuaUlasan.get(position).getUlasan().getId_ulasan());
                                                }
                                            })
                                            .setTitle("Konfirmasi Pemblokiran")
                                            .setIcon(R.drawable.ic_info_black_24dp)
                                            .setNegativeButton("Batal", null)
                                            .setCancelable(false)
                                            .show();
                                }
                            }
                            return false;
                        }
                    });
                    popup.show();
                }
            });
        } else if (holder instanceof TotalRating) {
            ((TotalRating) holder).txt_rating5.setText(list_semuaUlasan.get(position).getTotalUlasan().getRating5());
            ((TotalRating) holder).txt_rating4.setText(list_semuaUlasan.get(position).getTotalUlasan().getRating4());
            ((TotalRating) holder).txt_rating3.setText(list_semuaUlasan.get(position).getTotalUlasan().getRating3());
            ((TotalRating) holder).txt_rating2.setText(list_semuaUlasan.get(position).getTotalUlasan().getRating2());
            ((TotalRating) holder).txt_rating1.setText(list_semuaUlasan.get(position).getTotalUlasan().getRating1());
            ((TotalRating) holder).txt_total_rating.setText(list_semuaUlasan.get(position).getTotalUlasan().getTotalRatingString());
            ((TotalRating) holder).txt_total_ulasan.setText(list_semuaUlasan.get(position).getTotalUlasan().getTotalUlasan() + " ulasan");
            ((TotalRating) holder).total_rating.setRating(list_semuaUlasan.get(position).getTotalUlasan().getTotalRating());

            ((TotalRating) holder).progres1.setProgress(list_semuaUlasan.get(position).getTotalUlasan().getProgress1());
            ((TotalRating) holder).progres2.setProgress(list_semuaUlasan.get(position).getTotalUlasan().getProgress2());
            ((TotalRating) holder).progres3.setProgress(list_semuaUlasan.get(position).getTotalUlasan().getProgress3());
            ((TotalRating) holder).progres4.setProgress(list_semuaUlasan.get(position).getTotalUlasan().getProgress4());
            ((TotalRating) holder).progres5.setProgress(list_semuaUlasan.get(position).getTotalUlasan().getProgress5());
        } else if (holder instanceof UlasanPemisah) {
            // One separator layout serves four types. Type 4 shows a heading, 5 shows the
            // no-reviews text, 6 shows the see-all button, and 7 shows a loading spinner. Each
            // type only turns its own view visible.
            if (list_semuaUlasan.get(position).getTipe_view_ulasan() == 4) {
                ((UlasanPemisah) holder).txt_pemisah_ulasan.setText(list_semuaUlasan.get(position).getTxt_judul_pemisah());
                ((UlasanPemisah) holder).txt_pemisah_ulasan.setVisibility(View.VISIBLE);
            } else if (list_semuaUlasan.get(position).getTipe_view_ulasan() == 5) {
                ((UlasanPemisah) holder).txt_no_ulasan.setVisibility(View.VISIBLE);
            } else if (list_semuaUlasan.get(position).getTipe_view_ulasan() == 6) {
                ((UlasanPemisah) holder).btn_lihatsemua.setVisibility(View.VISIBLE);
                ((UlasanPemisah) holder).btn_lihatsemua.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The see-all dialog receives both id_barang and ulasan_title as
                        // arguments.
                        DialogSemuaUlasan dialogSemuaUlasan = new DialogSemuaUlasan();
                        Bundle bundle = new Bundle();
                        bundle.putString("id_barang", id_barang);
                        bundle.putString("ulasan_title", ulasan_title);
                        dialogSemuaUlasan.setArguments(bundle);
                        dialogSemuaUlasan.show(((Detail_Barang) activity).getSupportFragmentManager(), "semua_ulasan");
                    }
                });
            } else if (list_semuaUlasan.get(position).getTipe_view_ulasan() == 7) {
                ((UlasanPemisah) holder).progress_ulasan.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The report is forwarded only when the id is not empty, not "null" and made of digits, and
     * only when the host is a Detail_Barang. In any other case nothing happens.
     */
    private void reportTestimoni(String id_ulasan) {
        if (!id_ulasan.equals("") && !id_ulasan.equals("null") && TextUtils.isDigitsOnly(id_ulasan)) {
            if (activity instanceof Detail_Barang) {
                ((Detail_Barang) activity).reportUlasan(id_ulasan);
            }
        }
    }

    /**
     * Returns the item's own type number as the view type, so the numbers stored in the list
     * directly pick the layout in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return list_semuaUlasan.get(position).getTipe_view_ulasan();
    }

    /**
     * Counts every row, including the summary, the separators and any loading placeholder.
     */
    @Override
    public int getItemCount() {
        return list_semuaUlasan.size();
    }

    /**
     * Appends a type 7 item, which binds as the loading spinner, and notifies only that new last
     * index.
     */
    public void addNullData() {
        list_semuaUlasan.add(new List_SemuaUlasan(7, ""));
        notifyItemInserted(list_semuaUlasan.size() - 1);
    }

    /**
     * Removes whatever item is last, so it is meant to follow addNullData. After removal, size
     * equals the old last index. For example, with 11 items index 10 is removed, size becomes 10,
     * and index 10 is reported as removed.
     */
    public void removeNull() {
        list_semuaUlasan.remove(list_semuaUlasan.size() - 1);
        notifyItemRemoved(list_semuaUlasan.size());
    }

    /**
     * Appends to the shared list and then rebinds every row, not just the new range.
     */
    public void addData(ArrayList<List_SemuaUlasan> list_semuaUlasan) {
        this.list_semuaUlasan.addAll(list_semuaUlasan);
        notifyDataSetChanged();
    }

    /**
     * Common base type that lets onCreateViewHolder return any of the three holder subclasses,
     * which onBindViewHolder then tells apart with instanceof.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the summary views: one count text and one progress bar for each star level from 1 to
     * 5, plus the overall rating text, the overall RatingBar and the review count.
     */
    private class TotalRating extends ViewHolder {

        TextView txt_total_rating, txt_total_ulasan, txt_rating1, txt_rating2, txt_rating3, txt_rating4, txt_rating5;
        ProgressBar progres5, progres4, progres3, progres2, progres1;
        RatingBar total_rating;

        public TotalRating(View itemView) {
            super(itemView);
            txt_total_rating = itemView.findViewById(R.id.txt_total_rating);
            txt_total_ulasan = itemView.findViewById(R.id.txt_total_ulasan);
            txt_rating1 = itemView.findViewById(R.id.txt_rating1);
            txt_rating2 = itemView.findViewById(R.id.txt_rating2);
            txt_rating3 = itemView.findViewById(R.id.txt_rating3);
            txt_rating4 = itemView.findViewById(R.id.txt_rating4);
            txt_rating5 = itemView.findViewById(R.id.txt_rating5);
            progres5 = itemView.findViewById(R.id.progres5);
            progres4 = itemView.findViewById(R.id.progres4);
            progres3 = itemView.findViewById(R.id.progres3);
            progres2 = itemView.findViewById(R.id.progres2);
            progres1 = itemView.findViewById(R.id.progres1);
            total_rating = itemView.findViewById(R.id.total_rating);
        }
    }

    /**
     * Holds the views of one review card: the name, the initial letter and the photo, the rating,
     * the date, the text, the attached image, the edit and report links, and the admin reply card.
     */
    private class UlasanView extends ViewHolder {

        CardView card_ulasan, card_balasan_admin;
        TextView txt_nama_user, txt_isi_ulasan, txt_tanggal, txt_ubah_ulasan, txt_balasan_admin;
        ImageView gambar_ulasan;
        RatingBar ratingBar_ulasan;
        ImageView i_foto_user;
        TextView txt_inisial_ulasan, txt_ulasan_report;

        public UlasanView(View itemView) {
            super(itemView);
            card_ulasan = itemView.findViewById(R.id.card_ulasan);
            card_balasan_admin = itemView.findViewById(R.id.card_balasan_admin);
            txt_nama_user = itemView.findViewById(R.id.txt_nama_user);
            txt_isi_ulasan = itemView.findViewById(R.id.txt_isi_ulasan);
            txt_tanggal = itemView.findViewById(R.id.txt_tanggal);
            txt_ubah_ulasan = itemView.findViewById(R.id.txt_ubah_ulasan);
            txt_balasan_admin = itemView.findViewById(R.id.txt_balasan_admin);
            gambar_ulasan = itemView.findViewById(R.id.gambar_ulasan);
            ratingBar_ulasan = itemView.findViewById(R.id.ratingBar_ulasan);
            i_foto_user = itemView.findViewById(R.id.i_foto_user);
            txt_inisial_ulasan = itemView.findViewById(R.id.txt_inisial_ulasan);
            txt_ulasan_report = itemView.findViewById(R.id.txt_ulasan_report);
        }
    }

    /**
     * Holds all four optional separator views. Binding turns on only the one that matches the item
     * type.
     */
    private class UlasanPemisah extends ViewHolder {

        TextView txt_pemisah_ulasan, txt_no_ulasan;
        Button btn_lihatsemua;
        ProgressBar progress_ulasan;


        public UlasanPemisah(View itemView) {
            super(itemView);
            txt_pemisah_ulasan = itemView.findViewById(R.id.txt_pemisah_ulasan);
            txt_no_ulasan = itemView.findViewById(R.id.txt_no_ulasan);
            btn_lihatsemua = itemView.findViewById(R.id.btn_lihatsemua);
            progress_ulasan = itemView.findViewById(R.id.progress_ulasan);
        }
    }

}
