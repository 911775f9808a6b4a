/*
 * Binds a list of contact entries into card views, giving each caption a colour and a remotely
 * loaded logo chosen by the entry's sosial_media string. A tap on a card switches on that same
 * string. Phone entries open the dialer, email entries open a mail-app chooser, and address
 * entries appear in a dialog. Every other value is opened as a web link. The list passed in is not
 * copied, and each bind and each tap reads it by index.
 */
package co.belvivik.RECYCLE_OLAH;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.KontakActivity;
import co.belvivik.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Recycler_Kontak extends RecyclerView.Adapter<Recycler_Kontak.ViewHolder> {
	private final Activity activity;
	/**
	 * Shared with the caller, not copied; both binding and click handling index into it by
	 * position.
	 */
	private final ArrayList<KontakActivity.list_kontak> rvData;
	private Context context;
	
    public Recycler_Kontak(Activity activity, ArrayList<KontakActivity.list_kontak> rvData){
        this.rvData = rvData;
        this.activity = activity;
    }

    /**
     * Every view type inflates the same card layout; DataViewHolder adds nothing beyond
     * ViewHolder's view lookups.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_kontak, parent, false);
			return new DataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

		// A switch on a String calls hashCode on it, so a null sosial_media throws
		// NullPointerException; a value matching no case leaves the caption colour and logo as the
		// view last had them.
		switch (rvData.get(position).getSosial_media()) {
			case "Twitter":
				holder.caption_kontak.setTextColor(Color.parseColor("#1da1f2"));
				// Picasso loads the logo asynchronously into logososial, so the caption below is
				// set without waiting for the image.
				Picasso.with(activity).load("https://api.store.example/admin/images/kontak/1.png").into(holder.logososial);
				break;

			case "Facebook":
				holder.caption_kontak.setTextColor(Color.parseColor("#1877f2"));
				Picasso.with(activity).load("https://api.store.example/admin/images/kontak/0.png").into(holder.logososial);
				break;

			case "Instagram":
				holder.caption_kontak.setTextColor(Color.parseColor("#c32aa3"));
				Picasso.with(activity).load("https://api.store.example/admin/images/kontak/2.png").into(holder.logososial);
				break;

			case "Whatsapp":
				holder.caption_kontak.setTextColor(Color.parseColor("#25d366"));
				Picasso.with(activity).load("https://api.store.example/admin/images/kontak/4.png").into(holder.logososial);
				break;

			case "Youtube":
				holder.caption_kontak.setTextColor(Color.parseColor("#ff0000"));
				Picasso.with(activity).load("https://api.store.example/admin/images/kontak/3.png").into(holder.logososial);
				break;

			case "LinkedIn":
				holder.caption_kontak.setTextColor(Color.parseColor("#35465d"));
				Picasso.with(activity).load("https://api.store.example/admin/images/kontak/6.png").into(holder.logososial);
				break;

			case "Pinterest":
				holder.caption_kontak.setTextColor(Color.parseColor("#35465d"));
				Picasso.with(activity).load("https://api.store.example/admin/images/kontak/5.png").into(holder.logososial);
				break;

			case "Telegram":
				holder.caption_kontak.setTextColor(Color.parseColor("#0088cc"));
				Picasso.with(activity).load("https://api.store.example/admin/images/kontak/11.png").into(holder.logososial);
				break;

			case "Email":
				holder.caption_kontak.setTextColor(Color.parseColor("#1D1D1D"));
				Picasso.with(activity).load("https://api.store.example/admin/images/kontak/7.png").into(holder.logososial);
				break;

			case "Alamat":
				holder.caption_kontak.setTextColor(Color.parseColor("#1D1D1D"));
				Picasso.with(activity).load("https://api.store.example/admin/images/kontak/8.png").into(holder.logososial);
				break;

			case "Nomor Telepon":
				holder.caption_kontak.setTextColor(Color.parseColor("#1D1D1D"));
				Picasso.with(activity).load("https://api.store.example/admin/images/kontak/9.png").into(holder.logososial);
				break;

			case "Alamat Website/blog":
				holder.caption_kontak.setTextColor(Color.parseColor("#1D1D1D"));
				Picasso.with(activity).load("https://api.store.example/admin/images/kontak/10.png").into(holder.logososial);
				break;

		}

		// The caption is set for every entry, whether or not its type matched a case above.
		holder.caption_kontak.setText(rvData.get(position).getCaption());

		holder.cardview_kontak.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// position is captured when the row is bound, so the click reads the entry that
				// sat at that index at bind time.
				final String tujuan = rvData.get(position).getTujuan();
				switch (rvData.get(position).getSosial_media()) {
					case "Nomor Telepon":
						// ACTION_DIAL only pre-fills the dialer with the number; the user still
						// places the call.
						Intent callIntent = new Intent(Intent.ACTION_DIAL);
						callIntent.setData(Uri.parse("tel:" + tujuan));
						activity.startActivity(callIntent);
						break;
					case "Email":
						try {
							Intent intent = new Intent(Intent.ACTION_SENDTO);
							// Uri.encode percent-escapes the address so characters reserved in
							// URIs cannot break the mailto URI.
							intent.setData(Uri.parse("mailto:"+Uri.encode(tujuan))); // only email apps should handle this
							// If no activity can handle the chooser, the ActivityNotFoundException
							// is caught and the tap does nothing.
							activity.startActivity(Intent.createChooser(intent, "Send mail..."));
						} catch (ActivityNotFoundException ignored) {
							
						}
						break;
					case "Alamat":
						// Addresses are not opened externally: the caption becomes the dialog
						// title and tujuan the message, with one button that only closes it.
						new AlertDialog.Builder(activity)
							.setTitle(rvData.get(position).getCaption())
							.setMessage(tujuan)
							.setPositiveButton("Tutup", null)
							.show();
						break;
					default:
						if(URLUtil.isHttpsUrl(tujuan) || URLUtil.isHttpUrl(tujuan)) {
							Intent demoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tujuan));
							activity.startActivity(demoIntent);
						} else {
							Intent demoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + tujuan));
							activity.startActivity(demoIntent);
						}
						break;
				}
			}
        });

    }

    @Override
    public int getItemCount() {
		return rvData.size();
    }

    /**
     * The item id is simply the position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

	/**
	 * Each position reports its own view type, so RecyclerView only hands a recycled holder back
	 * to the same position; onCreateViewHolder ignores the type anyway.
	 */
	@Override
	public int getItemViewType(int position) {
			return position;
	}

    /**
     * Looks up the caption, logo and card views once per inflated row, so binding does not search
     * the view hierarchy again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView caption_kontak;
		ImageView logososial;
		CardView cardview_kontak;

		ViewHolder (View view) {
			super(view);
			caption_kontak = view.findViewById(R.id.caption_kontak);
			logososial = view.findViewById(R.id.logososial);
			cardview_kontak = view.findViewById(R.id.cardview_kontak);
		}
    }

	class DataViewHolder extends ViewHolder {
        DataViewHolder(View itemView) {
            super(itemView);
        }
    }


}
