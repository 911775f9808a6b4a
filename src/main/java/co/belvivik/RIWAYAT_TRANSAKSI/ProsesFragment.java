/*
 * Shows in-process orders in a RecyclerView whose adapter, empty-state message and loading state
 * are all driven from outside through three public methods. onCreateView only inflates the layout
 * and binds the view fields, so those methods act on views only after it has run.
 * setProsesTransaski installs a given adapter, noDataProses shows the empty panel, and hideProses
 * removes the progress bar.
 */
package co.belvivik.RIWAYAT_TRANSAKSI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.BrandUtls;
import co.belvivik.R;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class ProsesFragment extends Fragment {


    /**
     * Bound in onCreateView and null before it; hideProses checks for that, the other methods rely
     * on their catch blocks.
     */
    private ProgressBar progressBar;
    private RecyclerView rvView;
    private LinearLayout proses_nodata;

    public ProsesFragment() {
        // Required empty public constructor
    }

    /**
     * Empty-state text and picture inside proses_nodata, filled only by noDataProses.
     */
    private TextView textView40;
    private ImageView imageView17;

    /**
     * Shows the empty panel with the given text and the shipment picture, then lets the JSON from
     * BrandUtls.getTeksnIcon override the text with txt_14 and the picture with img_8 when those
     * keys exist. Picasso keeps the shipment picture as placeholder and on a failed load. Any
     * exception is caught and dropped, leaving the views as far as they got.
     */
    public void noDataProses(String isi){
        try{
            // getActivity is null while the fragment is detached, so each step is gated on
            // isAdded.
            if(isAdded()){
                proses_nodata.setVisibility(View.VISIBLE);
                textView40.setText(isi);
                imageView17.setImageResource(R.drawable.shipment);
            }

            if(isAdded() && BrandUtls.getTeksnIcon(getActivity())!=null){
                JSONObject jsonObject = BrandUtls.getTeksnIcon(getActivity());
                if(jsonObject.has("txt_14")){
                    textView40.setText(jsonObject.optString("txt_14"));
                }
                if(jsonObject.has("img_8")){
                    Picasso.with(getActivity())
                            .load(jsonObject.optString("img_8"))
                            .placeholder(R.drawable.shipment)
                            .error(R.drawable.shipment)
                            .into(imageView17);
                }
            }
        }catch(Exception e){

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_proses, container, false);

        progressBar  = v.findViewById(R.id.p);
        rvView  = v.findViewById(R.id.rv_proses);
        proses_nodata  = v.findViewById(R.id.proses_nodata);
        textView40  = v.findViewById(R.id.textView40);
        imageView17  = v.findViewById(R.id.imageView17);

        return v;
    }

    /**
     * Each call sets a new LinearLayoutManager and the given adapter; setHasFixedSize tells the
     * RecyclerView that adapter changes don't alter its own size. If rvView is not yet bound the
     * exception is swallowed and nothing is shown.
     */
    public void setProsesTransaski(Recycler_ListTransaksi listTransaksiAdapter){
        try{
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            rvView.setLayoutManager(mLayoutManager);
            rvView.setHasFixedSize(true);
            rvView.setAdapter(listTransaksiAdapter);
            listTransaksiAdapter.notifyDataSetChanged();
        }catch (Exception e){

        }

    }

    /**
     * Safe to call before onCreateView; it then does nothing.
     */
    public void hideProses(){
        if (progressBar != null){
            progressBar.setVisibility(View.GONE);
        }
    }

}
