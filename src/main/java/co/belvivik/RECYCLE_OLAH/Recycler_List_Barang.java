/*
 * Feeds a paged product list into a RecyclerView, where a null entry in rvData stands for a
 * loading row at the end. addNullData appends that placeholder and removeNull drops the last
 * entry, so removeNull must follow addNullData; addData appends a page of items. Each product row
 * shows an image, name, formatted price and condition, plus optional parts: a discount badge, a
 * province label, wholesale and delivery markers, and quick-action buttons driven by a JSON object
 * on the item. Rows scale in the first time they appear, each slightly slower than the one before.
 * Card taps and the buy action open the product screen built by GueUtils.
 */
package co.belvivik.RECYCLE_OLAH;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.DATA_OBJEK.list_data_barang_utama;
import co.belvivik.GueUtils;
import co.belvivik.PRODUK.ProdukClass;
import co.belvivik.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Recycler_List_Barang extends RecyclerView.Adapter<Recycler_List_Barang.ViewHolder> {
	private final Activity activity;
	/**
	 * Shared with the caller and changed in place by addNullData, removeNull and addData; null
	 * entries mark loading rows.
	 */
	private final ArrayList<list_data_barang_utama> rvData;
    /**
     * Returned by getItemViewType: VIEW_TYPE_ITEM for a real item, VIEW_TYPE_LOADING for the null
     * placeholder.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * Duration in ms of the next scale-in; it grows by 30 with each animated row and goes back to
     * 200 when a loading row is bound.
     */
    private int animationDelay = 200;
    /**
     * Highest adapter position animated so far; starting at -1 lets the row at position 0 animate.
     */
    private int lastPosition = -1;

    public Recycler_List_Barang(Activity activity, ArrayList<list_data_barang_utama> rvData, RecyclerView rviw){
        this.rvData = rvData;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both holder types share ViewHolder's lookups, so on the loading layout the product views
        // come back null; binding touches them only for DataViewHolder.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_list_utama, parent, false);
			return new DataViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
			return new ProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
		if (holder instanceof DataViewHolder) {

			// The holder's current adapter position is read here and in each click listener, so
			// taps act on the row's current index even after items shift.
			setAnimation(holder.itemView, holder.getAdapterPosition());

			// An empty image URL cancels any load still pending on this recycled ImageView and
			// clears it, so a picture from an earlier row does not show up here.
			if(!rvData.get(holder.getAdapterPosition()).getUrl_gambar_barang().equals("")) {
				// fit() scales the image to the ImageView's bounds; the placeholder shows while
				// loading and R.drawable.about shows on error.
				Picasso.with(activity)
					.load(rvData.get(holder.getAdapterPosition()).getUrl_gambar_barang())
					.error(R.drawable.about)
					.fit()
					.placeholder(R.drawable.progress_image)
					.into(holder.gambar_barang);
			} else {
				Picasso.with(activity).cancelRequest(holder.gambar_barang);
				holder.gambar_barang.setImageDrawable(null);
			}
		
			holder.nama_barang.setText(rvData.get(holder.getAdapterPosition()).getNama_barang());
			// Prices are held as strings and formatted by GueUtils.getAngkaHarga.
			holder.harga_barang.setText(GueUtils.getAngkaHarga(rvData.get(holder.getAdapterPosition()).getHarga_barang()));
			holder.kondisi_barang.setText(rvData.get(holder.getAdapterPosition()).getKondisi_barang());

			holder.cvMain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent iProd = GueUtils.getIntentProduk(activity);
					iProd.putExtra("id_barang", rvData.get(holder.getAdapterPosition()).getId_barang());
					activity.startActivity(iProd);
					}
				});

			// An original price of "0", the literal text "null" or an empty string means there is
			// no original price, so the discount block is hidden.
			if (rvData.get(holder.getAdapterPosition()).getHarga_asli().equals("0") || rvData.get(holder.getAdapterPosition()).getHarga_asli().equals("null") || rvData.get(holder.getAdapterPosition()).getHarga_asli().equals("")) {
				holder.linier_diskon.setVisibility(View.GONE);
			} else {
				holder.linier_diskon.setVisibility(View.VISIBLE);
				// Discount percent is (original - price) / original * 100, floored. For example,
				// original 120000 and price 90000 give 30000 / 120000 * 100 = 25, shown as "25%";
				// a result of 33.3 would show as "33%".
				float hasilKali4 = (Float.parseFloat(rvData.get(holder.getAdapterPosition()).getHarga_asli()) - Float.parseFloat(rvData.get(holder.getAdapterPosition()).getHarga_barang())) / Float.parseFloat(rvData.get(holder.getAdapterPosition()).getHarga_asli()) * 100;
				holder.diskon.setText(Math.round(Math.floor(hasilKali4))+"%");
				holder.harga_asli.setText(GueUtils.getAngkaHarga(rvData.get(holder.getAdapterPosition()).getHarga_asli()));
				// setPaintFlags replaces all of the text's paint flags with strike-through alone.
				holder.harga_asli.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				}

			// With location display off, prov is not touched. Otherwise a null province makes it
			// INVISIBLE, which keeps its space, and "-" is shown as "Produk Digital".
			if(GueUtils.getShowLokasi(activity)) {
				if (rvData.get(holder.getAdapterPosition()).getProvinsi() != null) {
					holder.prov.setVisibility(View.VISIBLE);
					if (rvData.get(holder.getAdapterPosition()).getProvinsi().equals("-")) {
						holder.prov.setText("Produk Digital");
					} else {
						holder.prov.setText(rvData.get(holder.getAdapterPosition()).getProvinsi());
					}
				} else {
					holder.prov.setVisibility(View.INVISIBLE);
				}
			}

			// The wholesale label is emptied rather than hidden, so its view keeps its place in
			// the layout.
			if (rvData.get(holder.getAdapterPosition()).getGrosir().equals("") || rvData.get(holder.getAdapterPosition()).getGrosir().equals("null")) {
				holder.grosir_txt.setText("");
			} else {
				holder.grosir_txt.setText("Grosir");
			}

			if (rvData.get(holder.getAdapterPosition()).getDelivery_txt().equals("") || rvData.get(holder.getAdapterPosition()).getDelivery_txt().equals("null")) {
				holder.delivery_txt.setVisibility(View.GONE);
			} else {
				holder.delivery_txt.setVisibility(View.VISIBLE);
			}

			// optBoolean gives false for a missing key, so each of fav, ker and bel must be true
			// to reveal its button; a null action object leaves the row's action area unchanged.
			if (rvData.get(holder.getAdapterPosition()).getDaftar_aksi() != null) {
				holder.linier_aksicepat.setVisibility(View.VISIBLE);
				if (rvData.get(holder.getAdapterPosition()).getDaftar_aksi().optBoolean("fav", false)) {
					holder.aksi_fav.setVisibility(View.VISIBLE);
					holder.aksi_fav.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View p1) {
							ProdukClass.addToFavorite(activity, rvData.get(holder.getAdapterPosition()).getId_barang());
						}
					});
				}

				if (rvData.get(holder.getAdapterPosition()).getDaftar_aksi().optBoolean("ker", false)) {
					holder.aksi_ker.setVisibility(View.VISIBLE);
					holder.aksi_ker.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View p1) {
							ProdukClass.addToKeranjang(activity, rvData.get(holder.getAdapterPosition()).getId_barang());
						}
					});

				}

				if (rvData.get(holder.getAdapterPosition()).getDaftar_aksi().optBoolean("bel", false)) {
					holder.aksi_bel.setVisibility(View.VISIBLE);
					holder.aksi_bel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View p1) {
							// The buy action goes through addToBeli, which checks the activity and
							// the account state before opening the product screen.
							addToBeli(rvData.get(holder.getAdapterPosition()).getId_barang());
						}
					});
				}
			}

		} else {
			// Binding a loading row resets the duration, so the next page's first new row starts
			// again at 200 ms.
			animationDelay = 200;
		}

    }

	/**
	 * Does nothing if the activity is null or destroyed, or if GueUtils.onStatusAkunCheck returns
	 * false; otherwise it opens the product screen with id_barang and the extra aksicepat set to
	 * true.
	 */
	private void addToBeli(String id_barangnya) {
		if(activity != null && !activity.isDestroyed()) {
			if(GueUtils.onStatusAkunCheck(activity)) {
				Intent iProd = GueUtils.getIntentProduk(activity);
				iProd.putExtra("id_barang", id_barangnya);
				iProd.putExtra("aksicepat", true);
				activity.startActivity(iProd);
			}
		}
	}

    @Override
    public int getItemCount() {
		return rvData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading placeholder added by addNullData.
        return rvData.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    /**
     * Holds every view the product layout uses, looked up once per inflated row; the loading
     * layout reuses the same class.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nama_barang, harga_barang, kondisi_barang, grosir_txt, diskon, harga_asli, prov, delivery_txt;
		ImageView gambar_barang;
		CardView cvMain;
		LinearLayout linier_diskon, linier_aksicepat;
		ImageButton aksi_fav, aksi_ker, aksi_bel;

		ViewHolder (View view) {
			super(view);
			nama_barang = view.findViewById(R.id.nama_barang);
			harga_barang = view.findViewById(R.id.harga_barang);
			kondisi_barang = view.findViewById(R.id.kondisi_barang);
			gambar_barang = view.findViewById(R.id.gambar_barang);
			cvMain = view.findViewById(R.id.data_cardview);
			grosir_txt = view.findViewById(R.id.grosir_txt);
			diskon = view.findViewById(R.id.diskon);
			harga_asli = view.findViewById(R.id.harga_asli);
			linier_diskon = view.findViewById(R.id.linier_diskon);
			prov = view.findViewById(R.id.prov);
			delivery_txt = view.findViewById(R.id.delivery_txt);
			linier_aksicepat = view.findViewById(R.id.linier_aksicepat);
			aksi_fav = view.findViewById(R.id.aksi_fav);
			aksi_ker = view.findViewById(R.id.aksi_ker);
			aksi_bel = view.findViewById(R.id.aksi_bel);
		}
    }

	class DataViewHolder extends ViewHolder {
        DataViewHolder(View itemView) {
            super(itemView);
        }
    }

    class ProgressViewHolder extends ViewHolder {
        ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Only positions beyond lastPosition animate, so scrolling back up does not replay; each row
     * scales from zero to full size about its centre. Starting from 200, three new rows in a row
     * get 200, 230 and 260 ms.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(animationDelay);
            viewToAnimate.startAnimation(anim);
            animationDelay += 30;
            lastPosition = position;
        }
    }

    public void addNullData() {
        // The null element makes getItemViewType return VIEW_TYPE_LOADING for this new last row.
        rvData.add(null);
        notifyItemInserted(rvData.size() - 1);
    }

    public void removeNull() {
        // Removes whatever entry is last, and remove(-1) on an empty list throws
        // IndexOutOfBoundsException. After removal size() equals the removed index, so for 11
        // entries index 10 is removed and 10 is reported.
        rvData.remove(rvData.size() - 1);
        notifyItemRemoved(rvData.size());
    }

	public void addData(ArrayList<list_data_barang_utama> items) {
		rvData.addAll(items);
        // Redraws the whole list rather than only the appended range.
        notifyDataSetChanged();
    }

}
