/*
 * Binds notification rows, and trailing loading rows, into a RecyclerView for NotifikasiActivity.
 * A null entry in the backing list marks a loading row: getItemViewType maps it to type 1,
 * onCreateViewHolder inflates the loading layout, and onBindViewHolder leaves it alone.
 * addNullData and removeNull push and pop that placeholder at the end during paging. A tap on a
 * data row depends on the activity's pilih_hapus flag. When it is set, the tap toggles the delete
 * checkbox, which adds or removes the id in the activity's id_notif collection. Otherwise the tap
 * opens the notification and, if it is unread, posts a mark-as-read request whose replies the
 * empty callbacks ignore.
 */
package co.belvivik.NOTIFIKASI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Recycler_Notifikasi extends RecyclerView.Adapter<Recycler_Notifikasi.ViewHolder> implements AsyncTaskCompleteListener{

    /**
     * The caller's list reference is stored as is, so addNullData, removeNull and addData change
     * the very list the caller passed in.
     */
    private final ArrayList<list_notif> rvData;
    private final Activity activity;
    int cek = 0;
    /**
     * A value of 1 makes every bound data row show the mail_open icon; any other value leaves the
     * layout's own icon.
     */
    private final int status;
    private Context context;
    /**
     * The same object as activity, cast in the constructor; it supplies the pilih_hapus selection
     * flag and the shared id_notif collection.
     */
    private final NotifikasiActivity notifikasiActivity;

    /**
     * Looks up the row views once per holder; both the loading and the data subclasses run this
     * lookup.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView judul, isi;
        ImageView img_status;
        CheckBox check_notif_hapus;
        CardView cardview_notif;
        ViewHolder(View v) {
            super(v);
            judul = v.findViewById(R.id.nama_member);
            isi = v.findViewById(R.id.info_ref_riwayat);
            img_status = v.findViewById(R.id.img_status);
            cardview_notif = v.findViewById(R.id.cardview_notif);
            check_notif_hapus = v.findViewById(R.id.check_notif_hapus);
        }
    }

    /**
     * activity must be a NotifikasiActivity, or the cast throws ClassCastException as soon as the
     * adapter is built.
     */
    public Recycler_Notifikasi(Activity activity, ArrayList<list_notif> data, int status) {
        this.rvData = data;
        this.activity = activity;
        this.status = status;
        this.notifikasiActivity = (NotifikasiActivity) activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // Type 0 comes from getItemViewType for a non-null item and gets the card layout; any
        // other type gets the loading layout.
        if (viewType == 0) {
            View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_notifikasi, parent, false);
            return new DataViewHolder(mView);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new ProgressViewHolder(v);
        }
    }

    /**
     * Marker type for the loading row; onBindViewHolder skips it.
     */
    class ProgressViewHolder extends ViewHolder {
        ProgressViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Marker type for real notification rows, the only ones onBindViewHolder fills.
     */
    class DataViewHolder extends ViewHolder {
        DataViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        if (holder instanceof DataViewHolder) {
            if (status == 1) {
                holder.img_status.setImageResource(R.drawable.mail_open);
            }
            // Checkbox visibility follows the activity's selection mode at bind time, so a mode
            // change needs a rebind such as SudahDibaca.checkUlang.
            if (notifikasiActivity.pilih_hapus) {
                holder.check_notif_hapus.setVisibility(View.VISIBLE);
            } else {
                holder.check_notif_hapus.setVisibility(View.GONE);
            }
            // Checking adds the item's id to the activity's id_notif and sets the item's hapus
            // flag; unchecking removes the id and clears the flag, so the selection and the item
            // state stay in step.
            holder.check_notif_hapus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        notifikasiActivity.id_notif.add(rvData.get(position).getId_notif());
                        rvData.get(position).setHapus(true);
                        }else {
                            notifikasiActivity.id_notif.remove(rvData.get(position).getId_notif());
                            rvData.get(position).setHapus(false);
                    }
                }
            });
            // Restores the check from the item's hapus flag, so a recycled row shows this item's
            // state and not the state of the item it showed before.
            holder.check_notif_hapus.setChecked(rvData.get(position).getHapus());
            holder.judul.setText(rvData.get(position).getJudul_notif());
            holder.isi.setText(rvData.get(position).getIsi_notif());
            holder.cardview_notif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In selection mode a tap only flips the checkbox, which runs the listener
                    // above; nothing opens and no read request is sent.
                    if (notifikasiActivity.pilih_hapus){
                        holder.check_notif_hapus.setChecked(!holder.check_notif_hapus.isChecked());
                    } else {
                        // A target type of exactly "text" shows the content in a local dialog; any
                        // other type goes to GueUtils.openNotification together with the target,
                        // title and body.
                        if (rvData.get(position).getTipe_tujuan().equals("text")){
                            try {
                                // Any exception while building or showing the dialog is swallowed,
                                // so nothing appears, but the read request below is still sent.
                                final Dialog settingsDialog =  new Dialog(activity);
                                // requestFeature has to run before setContentView, or Android
                                // throws; the transparent background lets the layout's own shape
                                // show.
                                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                                View view = activity.getLayoutInflater().inflate(R.layout.dialog_notif_text, null);
                                settingsDialog.setContentView(view);
                                settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                TextView text_judul = view.findViewById(R.id.text_judul);
                                TextView text_isi = view.findViewById(R.id.text_isi);
                                TextView tujuan = view.findViewById(R.id.tujuan);
                                Button tutup_notif = view.findViewById(R.id.text_tutup_notif);

                                text_judul.setText(rvData.get(position).getJudul_notif());
                                text_isi.setText(rvData.get(position).getIsi_notif());
                                // The target string is rendered as HTML. The two-argument fromHtml
                                // with compact mode exists from API 24 (N), and older devices use
                                // the one-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    tujuan.setText(Html.fromHtml(rvData.get(position).getTujuan(), Html.FROM_HTML_MODE_COMPACT));
                                } else {
                                    tujuan.setText(Html.fromHtml(rvData.get(position).getTujuan()));
                                }

                                tutup_notif.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        settingsDialog.dismiss();
                                    }
                                });

                                settingsDialog.show();

                            } catch (Exception e){

                            }
                        } else {
                            GueUtils.openNotification(activity, rvData.get(position).getTipe_tujuan(), rvData.get(position).getTujuan(), rvData.get(position).getJudul_notif(), rvData.get(position).getIsi_notif());
                        }
                        // Only unread items send this request, and the local baca flag is left as
                        // it is. Items from SudahDibaca are built with baca true, so taps on them
                        // never send it.
                        if (!rvData.get(position).getBaca()) {
                            // Mengirim request ke server bahwa notifikasi tersebut telah dibaca
                            HashMap hash = new HashMap();
                            hash.put("url", activity.getString(R.string.endpoint) + "akun/notifikasi/notif_dibaca.php");
                            hash.put("id_notifikasi", rvData.get(position).getId_notif());
                            // Request code 3 with this adapter as listener sends the reply to the
                            // empty callbacks below.
                            new HttpRequesterNew(activity, hash,3, Recycler_Notifikasi.this);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null placeholder becomes view type 1, the loading row; anything else is type 0.
        return (rvData.get(position) != null) ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return rvData.size();
    }


    /**
     * Appends the null placeholder and reports the new last position; for example, 8 items grow to
     * 9 and position 8 is inserted.
     */
    public void addNullData() {
        rvData.add(null);
        notifyItemInserted(rvData.size() - 1);
    }

    /**
     * Expects the placeholder to be the last element of a non-empty list, since remove(-1) throws
     * on an empty one. After the removal the size equals the old last index, so 9 items shrink to
     * 8 and position 8 is reported removed.
     */
    public void removeNull(){
        rvData.remove(rvData.size() - 1);
        notifyItemRemoved(rvData.size());
    }

    /**
     * Appends a page and rebinds every row instead of reporting the inserted range.
     */
    public void addData(ArrayList<list_notif> data) {
        rvData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Replies to the mark-as-read request are ignored, and so are its timeouts.
     */
    @Override
    public void onTaskCompleted(String response, int requestCode) {
    }

    @Override
    public void onTimeOut() {
    }
}
