/*
 * Shows saved addresses as cards. The item whose default_ekspedisi is 1 gets a visible badge, has
 * its action row hidden and sits higher. The other cards offer two actions: make the address the
 * main one, or delete it after a confirmation dialog. Both actions send the address id and an aksi
 * value to akun/get_alamat.php under the configured endpoint through HttpRequesterNew, passing the
 * hosting AlamatSaya activity as the listener, and then show a progress dialog. The activity
 * passed in must therefore be an AlamatSaya.
 */
package co.belvivik.RECYCLE_OLAH;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AKUN.AlamatSaya;
import co.belvivik.DATA_OBJEK.list_alamat;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Recycler_Alamat extends RecyclerView.Adapter<Recycler_Alamat.ViewHolder> {

    /**
     * Backing list, used directly and not copied, so the caller's changes show after a notify
     * call.
     */
    private final ArrayList<list_alamat> rvData;
    private final Activity activity;
    private Context context;


    public class ViewHolder extends RecyclerView.ViewHolder{
        CardView cardview_alamat;
        TextView alamat_kota;
        TextView alamat_rumah;
        TextView alamat_kontak;
        Button alamat_utama;
        TextView default_alamat;
        LinearLayout alamat_linier;
        ImageView hapus_alamat;
        ViewHolder(View v) {
            super(v);
            cardview_alamat = v.findViewById(R.id.cardview_alamat);
            alamat_kota = v.findViewById(R.id.alamat_kota);
            alamat_rumah = v.findViewById(R.id.alamat_rumah);
            alamat_kontak = v.findViewById(R.id.alamat_kontak);
            alamat_utama = v.findViewById(R.id.alamat_utama);
            default_alamat = v.findViewById(R.id.default_alamat);
            alamat_linier = v.findViewById(R.id.alamat_linier);
            hapus_alamat = v.findViewById(R.id.hapus_alamat);
        }
    }

    /**
     * The activity must be an AlamatSaya, because both click handlers cast it to pass it as the
     * request listener.
     */
    public Recycler_Alamat(Activity activity, ArrayList<list_alamat> rvData) {

        this.rvData = rvData;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_alamat, parent, false);
        // There is only one layout; DataViewHolder adds nothing to ViewHolder.
        return new DataViewHolder(v);


    }

    @Override
    public void onBindViewHolder(final ViewHolder view, final int position) {

        // Only the default address hides alamat_linier, so its own card offers no set-main or
        // delete button.
        if (rvData.get(position).getDefault_ekspedisi() == 1) {
            view.default_alamat.setVisibility(View.VISIBLE);
            view.alamat_linier.setVisibility(View.GONE);
            // Elevation 8 against 2 for the others lifts the default card visually; both branches
            // set every field because cards are recycled.
            view.cardview_alamat.setCardElevation(8);
        } else {
            view.default_alamat.setVisibility(View.GONE);
            view.alamat_linier.setVisibility(View.VISIBLE);
            view.cardview_alamat.setCardElevation(2);
        }

        view.alamat_kota.setText(rvData.get(position).getAlamat_kota());
        view.alamat_rumah.setText(rvData.get(position).getAlamat_rumah());
        view.alamat_kontak.setText(rvData.get(position).getAlamat_kontak());
        view.alamat_utama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<>();
                params.put("url", activity.getString(R.string.endpoint) + "akun/get_alamat.php");
                // getAdapterPosition is read at click time, so the id comes from the row's current
                // position rather than the position it had when bound.
                params.put("id_alamat",String.valueOf(rvData.get(view.getAdapterPosition()).getId_alamat()));
                params.put("aksi","simpan");
                // Request code 3 marks this "simpan" call, and the delete call uses 2, so the one
                // AlamatSaya listener is told which kind of request each is.
                new HttpRequesterNew(activity, params, 3, ((AlamatSaya)activity));
                // The progress dialog opens right after the request is created.
                GueUtils.showSimpleProgressDialog(activity, "Tunggu sebentar","Mengubah alamat pengiriman utama", false);
            }
        });
        view.hapus_alamat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion goes through a confirmation dialog; only the positive button sends the
                // request.
                new AlertDialog.Builder(activity)
                        .setTitle("Hapus Alamat")
                        .setMessage("Apa anda yakin ingin menghapus alamat ini?")

                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton("Hapus Alamat", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Continue with delete operation
                                HashMap<String, String> params = new HashMap<>();
                                params.put("url", activity.getString(R.string.endpoint) + "akun/get_alamat.php");
                                // As with the main-address button, the row position is read when
                                // the button is pressed.
                                params.put("id_alamat", String.valueOf(rvData.get(view.getAdapterPosition()).getId_alamat()));
                                params.put("aksi", "hapus");
                                // Request code 2 tags the "hapus" call for the shared AlamatSaya
                                // listener.
                                new HttpRequesterNew(activity, params, 2, ((AlamatSaya)activity));
                                GueUtils.showSimpleProgressDialog(activity, "Tunggu sebentar", "Menghapus Alamat", false);
                            }
                        })

                        // A null listener allows the button to dismiss the dialog and take no further action.
                        .setNegativeButton("Batal", null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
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

}
