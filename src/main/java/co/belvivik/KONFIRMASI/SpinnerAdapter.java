/*
 * Adapts a list of ListRekening entries to a spinner, each row showing the account name and an
 * image in the spinner_rek_txt layout. getView inflates a new row on every call instead of reusing
 * the given view, and getItemId returns 0 for every position.
 */
package co.belvivik.KONFIRMASI;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.belvivik.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SpinnerAdapter extends BaseAdapter {
    LayoutInflater inflter;
    ArrayList<ListRekening> ListRek;
    Activity activity;
    public SpinnerAdapter (Activity activity, ArrayList<ListRekening> ListRek){
        this.ListRek = ListRek;
        this.activity = activity;
        inflter = (LayoutInflater.from(activity));
    }
    @Override
    public int getCount() {
        return ListRek.size();
    }

    @Override
    public Object getItem(int i) {
        return ListRek.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        view = inflter.inflate(R.layout.spinner_rek_txt, null);
        TextView nama_rek = (TextView) view.findViewById(R.id.sapi);
        ImageView gambar_rek = (ImageView) view.findViewById(R.id.gambar_rek);
        nama_rek.setText(ListRek.get(i).getNama_rekening());

        try {
            // The URL text picks the image: none hides it, the text null or an empty string shows
            // the default rek drawable, and anything else loads through Picasso with that drawable
            // as placeholder. Any exception falls back to the default drawable.
            if (ListRek.get(i).getUrl_gambar_rek().equals("none")) {
                gambar_rek.setVisibility(View.GONE);
            } else if (ListRek.get(i).getUrl_gambar_rek().equals("null") || ListRek.get(i).getUrl_gambar_rek().equals("")) {
                gambar_rek.setImageResource(R.drawable.rek);
            } else {
                Picasso.with(activity).load(ListRek.get(i).getUrl_gambar_rek()).placeholder(R.drawable.rek).into(gambar_rek);
            }
        } catch (Exception e){
            gambar_rek.setImageResource(R.drawable.rek);
        }
        return view;


    }


}
