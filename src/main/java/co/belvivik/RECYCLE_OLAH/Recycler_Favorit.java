/*
 * Shows a user's favourite products as cards and handles the actions on each card: opening the
 * product, buying it, adding it to the cart, or removing it from favourites. The adapter is also
 * its own network callback and buy-confirmation listener. An add-to-cart tap stores the product
 * name in nama_barang_txt and sends request code 1, and onTaskCompleted later reads that name for
 * the success dialog. Buying goes through an ItemSingleBuy dialog, which calls back into
 * OnBuyConfirmed or OnBuyConfirmedBulk to open checkout. Removal deletes the row locally first and
 * then sends request code 2.
 */
package co.belvivik.RECYCLE_OLAH;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.DATA_OBJEK.list_favorite;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.ItemSingleBuy;
import co.belvivik.KONFIRMASI.KeranjangBelanja;
import co.belvivik.OnBuyConfirm;
import co.belvivik.R;

import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Recycler_Favorit extends RecyclerView.Adapter<Recycler_Favorit.ViewHolder> implements AsyncTaskCompleteListener, OnBuyConfirm {
    private final ArrayList<list_favorite> rvData;
    private final Activity activity;
    /**
     * Name of the product from the most recent add-to-cart tap. The success dialog shows whatever
     * this holds when the response arrives, so a second tap before the first reply replaces the
     * name.
     */
    private String nama_barang_txt;
    private Context context;

    public Recycler_Favorit(Activity act, ArrayList<list_favorite> data) {
        rvData = data;
        activity = act;
    }

    /**
     * A request timeout produces no toast or dialog from this adapter.
     */
    @Override
    public void onTimeOut() {

    }

    @Override
    public void onTaskCompleted(String result, int requestCode) {
        // Only the add-to-cart request (code 1) is acted on. The response to the favourite
        // removal, sent with code 2, also arrives here and falls through without any action.
        if (requestCode == 1) {
            try {
                final JSONObject jObj = new JSONObject(result);
                String status = jObj.optString("status");
                // optString returns an empty string when "status" is absent, so a missing key
                // leads to the error toast rather than an exception.
                if (status.equals("ok")) {
                    final Dialog settingsDialog = new Dialog(activity);
                    // requestFeature has to run before setContentView, because Android rejects
                    // window features once content has been added.
                    settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = activity.getLayoutInflater();
                    View view = inflater.inflate(R.layout.add_keranjang_dialog, null);
                    settingsDialog.setContentView(view);
                    // With a transparent window background, only the inflated layout is drawn and
                    // the default dialog background is hidden.
                    settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    TextView nama_barang = (TextView) view.findViewById(R.id.nama_barang_add2);
                    Button btn_keranjang = (Button) view.findViewById(R.id.keranjang_add);
                    Button lihat_keranjang = (Button) view.findViewById(R.id.lihat_keranjang);
                    lihat_keranjang.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the cart screen first, then closes the dialog.
                            Intent intent = new Intent(activity, KeranjangBelanja.class);
                            activity.startActivity(intent);
                            settingsDialog.dismiss();
                        }
                    });
                    btn_keranjang.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This button only closes the dialog; the server has already accepted
                            // the item.
                            settingsDialog.dismiss();
                        }
                    });
                    nama_barang.setText(nama_barang_txt);
                    settingsDialog.show();
                } else {
                    Toasty.error(activity, "Item gagal ditambahkan", Toast.LENGTH_SHORT).show();
                }
            } catch (final JSONException e) {
                Toasty.error(activity, "Terjadi kesalahan saat mengambil data", Toast.LENGTH_LONG, true).show();
            }
        }
    }

    /**
     * Called by ItemSingleBuy once the user confirms a single purchase, and forwards the chosen
     * quantity, note and variant to checkout. catatan_tambahan must be non-null because it is
     * serialised with toString(). varian is added only when present, so checkout sees no "varian"
     * extra for products without variants.
     */
    @Override
    public void OnBuyConfirmed(String id_barang, String jumlah_item, String catatan, JSONObject catatan_tambahan, String varian) {
        Intent intent = GueUtils.getIntentCheckout(activity, true);
        intent.putExtra("id_barang", id_barang);
        intent.putExtra("jumlah_item", jumlah_item);
        intent.putExtra("catatan", catatan);
        intent.putExtra("catatan_tambahan", catatan_tambahan.toString());
        if (varian != null) {
            intent.putExtra("varian", varian);
        }
        activity.startActivity(intent);
    }

    /**
     * Bulk form of the confirmation: the product id and the list built by ItemSingleBuy go into
     * the same checkout intent, the list as a string-array extra.
     */
    @Override
    public void OnBuyConfirmedBulk(String id_barang, ArrayList<String> list_bulk) {
        Intent intent = GueUtils.getIntentCheckout(activity, true);
        intent.putExtra("id_barang", id_barang);
        intent.putStringArrayListExtra("list_bulk", list_bulk);
        activity.startActivity(intent);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_fav, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int i) {
        // Text and image are bound from the bind-time index i. The click listeners below look up
        // the item with getAdapterPosition() at click time, so they still reach the right row
        // after earlier removals shift positions.
        holder.judul_fav.setText(rvData.get(i).getNama_barang());
        holder.harga_fav.setText(GueUtils.getAngkaHarga(rvData.get(i).getHarga_barang()));
        // Weight is shown in grams; for example, 250 becomes "250gr".
        holder.berat_fav.setText(rvData.get(i).getBerat_barang() + "gr");
        holder.cardview_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = GueUtils.getIntentProduk(activity);
                intent.putExtra("id_barang", rvData.get(holder.getAdapterPosition()).getId_barang());
                activity.startActivity(intent);
            }
        });
        holder.bayar_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onStatusAkunCheck gates buying; when it returns false, no dialog opens.
                if (GueUtils.onStatusAkunCheck(activity)) {
                    ItemSingleBuy itemSingleBuy = new ItemSingleBuy(activity, rvData.get(holder.getAdapterPosition()).getId_barang(), rvData.get(holder.getAdapterPosition()).getNama_barang(), rvData.get(holder.getAdapterPosition()).getStok(), rvData.get(holder.getAdapterPosition()).getInfoDigital(), rvData.get(holder.getAdapterPosition()).getJumlah_preorder(), rvData.get(holder.getAdapterPosition()).getMin_beli());
                    itemSingleBuy.showDialog();
                    // Products with a non-empty variant list use that list together with the
                    // minimum order quantity. All other products fall back to the colour and size
                    // chips.
                    if (rvData.get(holder.getAdapterPosition()).getListVarian() != null && !rvData.get(holder.getAdapterPosition()).getListVarian().isEmpty()) {
                        itemSingleBuy.setVarianTipe(rvData.get(holder.getAdapterPosition()).getListVarian(), rvData.get(holder.getAdapterPosition()).getMin_beli());
                    } else {
                        itemSingleBuy.setVarianTipe(rvData.get(holder.getAdapterPosition()).getChipWarna(), rvData.get(holder.getAdapterPosition()).getChipUkuran());
                    }
                    // Registers this adapter as the confirmation listener, which leads to
                    // OnBuyConfirmed or OnBuyConfirmedBulk.
                    itemSingleBuy.onBuyConfirmed(Recycler_Favorit.this);
                }
            }
        });

        holder.fav_keranjang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkIfPascaCart is true for this product, the add-to-cart button acts like
                // the buy button by simulating a click on it.
                if (GueUtils.checkIfPascaCart(activity, rvData.get(holder.getAdapterPosition()).getId_barang())) {
                    holder.bayar_item.performClick();
                } else {
                    // Stored before the request is sent so that onTaskCompleted can show it in the
                    // success dialog.
                    nama_barang_txt = rvData.get(holder.getAdapterPosition()).getNama_barang();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("url", activity.getString(R.string.endpoint) + "akun/add_cart.php");
                    params.put("id_barang", rvData.get(holder.getAdapterPosition()).getId_barang());
                    // Request code 1 routes the response to the success-dialog branch of
                    // onTaskCompleted.
                    new HttpRequesterNew(activity, params, 1, Recycler_Favorit.this);
                    GueUtils.showSimpleProgressDialog(activity);
                }
            }
        });
        holder.hapus_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                alertDialog.setMessage("Hapus item dari favorit?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Hapus",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                HashMap<String, String> params = new HashMap<>();
                                params.put("url", activity.getString(R.string.endpoint) + "akun/favorite/add_favorite.php");
                                params.put("id_favorit", rvData.get(holder.getAdapterPosition()).getId_favorit());
                                params.put("aksi", "hapus");
                                // The row is removed from the list and from the view before the
                                // server request is sent. The card therefore disappears
                                // immediately, whatever the server answers.
                                rvData.remove(holder.getAdapterPosition());
                                notifyItemRemoved(holder.getAdapterPosition());
                                new HttpRequesterNew(activity, params, 2, Recycler_Favorit.this);
                            }
                        });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Batal",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        });
        // fit() scales the image to the view's size, and the progress placeholder shows until the
        // download completes.
        Picasso.with(activity).load(rvData.get(i).getUrl_gambar_barang()).fit().placeholder(R.drawable.progress_image).into(holder.fav_gambar);
    }

    @Override
    public int getItemCount() {
        return rvData.size();
    }

    /**
     * Field names differ from their layout ids: judul_fav is bound to judul_cart, fav_keranjang to
     * hapus_keranjang and fav_gambar to gambar_cart. Search by id, not field name, when editing
     * the layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView judul_fav, berat_fav, harga_fav;
        Button bayar_item, fav_keranjang;
        CardView cardview_fav;
        ImageButton hapus_fav;
        ImageView fav_gambar;

        ViewHolder(View itemView) {
            super(itemView);
            judul_fav = itemView.findViewById(R.id.judul_cart);
            bayar_item = itemView.findViewById(R.id.bayar_btn);
            fav_keranjang = itemView.findViewById(R.id.hapus_keranjang);
            fav_gambar = itemView.findViewById(R.id.gambar_cart);
            berat_fav = itemView.findViewById(R.id.berat_fav);
            harga_fav = itemView.findViewById(R.id.harga_fav);
            cardview_fav = itemView.findViewById(R.id.cardview_fav);
            hapus_fav = itemView.findViewById(R.id.hapus_fav);
        }
    }
}
