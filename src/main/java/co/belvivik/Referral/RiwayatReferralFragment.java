/*
 * Lists the users the current user has referred, with each one's registration date, commission and
 * pending state. onViewCreated posts to get_riwayat_referral with case 1, and onTaskCompleted
 * hands the body to addData. addData filters the "data" array into list_referral items and binds a
 * new Recycle_RiwayatReferral to the RecyclerView. The adapter picks each row's text and icon from
 * butuh_konfirmasi.
 */
package co.belvivik.Referral;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.AsyncTaskCompleteListener;
import co.belvivik.GueUtils;
import co.belvivik.HttpRequesterNew;
import co.belvivik.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiwayatReferralFragment extends Fragment implements AsyncTaskCompleteListener {
    ProgressBar progress_notif_ref;
    RecyclerView rv_referal;
    Recycle_RiwayatReferral adapter;
    /**
     * Rebuilt from scratch on every response and handed straight to a new adapter.
     */
    ArrayList<list_referral> list_referrals;
    LinearLayout reff_nodata;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_referral_riwayat,container,false);

        progress_notif_ref = rootView.findViewById(R.id.progress_notif_ref2);
        rv_referal = rootView.findViewById(R.id.rv_referal);
        reff_nodata = rootView.findViewById(R.id.reff_nodata);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No request is made for guests, whose id_user is "none".
        if(!GueUtils.id_user(getActivity()).equals("none")){
            getData();
        }
    }

    public void getData(){
        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("url", getString(R.string.endpoint)+"akun/referral/get_riwayat_referral.php");

        new HttpRequesterNew(getActivity(), postDataParams, 1, this);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A timeout only hides the spinner; the list keeps whatever it showed before.
     */
    @Override
    public void onTimeOut() {
        progress_notif_ref.setVisibility(View.GONE);
    }

    @Override
    public void onTaskCompleted(String response, int myCase) {
        if(myCase==1){
            progress_notif_ref.setVisibility(View.GONE);
            addData(response);
        }
    }

    private void addData(String response){
        try {
            JSONObject jsonObject= new JSONObject(response);
            // The list is created before the status check, so a non-"ok" response still binds an
            // empty adapter.
            list_referrals = new ArrayList<>();
            if (jsonObject.optString("status").equals("ok")){
                // getJSONArray throws when "data" is missing or is not an array, which ends in the
                // warning toast below.
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                for (int a =0; a<jsonArray.length();a++){
                    JSONObject object = jsonArray.getJSONObject(a);
                    // Entries whose status is "none" are left out of the list.
                    if (!object.optString("status").equals("none")){
                        list_referrals.add(new list_referral(
                                object.optString("nama_user"),
                                object.optString("tanggal_daftar"),
                                object.optString("hasil_komisi_upline"),
                                object.optInt("butuh_konfirmasi")
                        ));
                    }

                }

            }else {
                // The empty-state panel is shown only for a non-"ok" status.
                reff_nodata.setVisibility(View.VISIBLE);
            }

            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            rv_referal.setLayoutManager(llm);
            rv_referal.setNestedScrollingEnabled(false);
            adapter = new Recycle_RiwayatReferral(getActivity(),list_referrals);
            rv_referal.setHasFixedSize(false);
            rv_referal.setAdapter(adapter);

        }catch (JSONException e){
            Toasty.warning(getActivity(),"Silahkan ulangi kembali",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A plain value holder for one row; komisi holds the hasil_komisi_upline field.
     */
    private class list_referral{
        String nama_user;
        String tanggal_daftar;
        String komisi;
        /**
         * Filled by optInt, which gives 0 when the field is missing or not numeric, so such rows
         * render as completed.
         */
        int butuh_konfirmasi;

        public list_referral(String nama_user,String tanggal_daftar,String komisi,int butuh_konfirmasi ) {
            this.nama_user=nama_user;
            this.tanggal_daftar=tanggal_daftar;
            this.komisi=komisi;
            this.butuh_konfirmasi=butuh_konfirmasi;
        }

        public String getNama_user(){
            return this.nama_user;
        }

        public String getTanggal_daftar() {
            return tanggal_daftar;
        }

        public String getKomisi() {
            return komisi;
        }

        public int getButuh_konfirmasi() {
            return butuh_konfirmasi;
        }
    }

    /**
     * Holds the list it was given by reference, and its size is the row count.
     */
    private class Recycle_RiwayatReferral extends RecyclerView.Adapter<Recycle_RiwayatReferral.ViewHolder>  {

        Activity activity;
        ArrayList<list_referral> list_referral;

        public Recycle_RiwayatReferral(Activity activity, ArrayList<list_referral> list_referral) {
            this.activity = activity;
            this.list_referral = list_referral;
        }


        @NonNull
        @Override
        public Recycle_RiwayatReferral.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_referral, parent, false);
            return new ViewHolder(view);
        }

        /**
         * butuh_konfirmasi 0 shows date and commission with a check icon. 1 adds "pending, email
         * unconfirmed" and 3 adds "pending, minimum transactions not met", both with the sand
         * icon. Any other value leaves the text and icon of that holder untouched.
         */
        @Override
        public void onBindViewHolder(Recycle_RiwayatReferral.ViewHolder vh, int position) {
            vh.nama_member.setText(list_referral.get(position).getNama_user());
            if (list_referral.get(position).getButuh_konfirmasi() ==0){
                vh.info_ref_riwayat.setText(list_referral.get(position).getTanggal_daftar()+".\nKomisi : "+ GueUtils.getAngkaHarga(list_referral.get(position).getKomisi()));
                vh.img_status_ref.setImageResource(R.drawable.ic_check_circle_48px);
            }else if (list_referral.get(position).getButuh_konfirmasi() ==1){
                vh.info_ref_riwayat.setText(list_referral.get(position).getTanggal_daftar()+".\nKomisi : "+ GueUtils.getAngkaHarga(list_referral.get(position).getKomisi())+"\nStatus :  Pending. Email user belum dikonfirmasi.");
                vh.img_status_ref.setImageResource(R.drawable.sand);
            }else if (list_referral.get(position).getButuh_konfirmasi() ==3){
                vh.info_ref_riwayat.setText(list_referral.get(position).getTanggal_daftar()+".\nKomisi : "+ GueUtils.getAngkaHarga(list_referral.get(position).getKomisi())+"\nStatus :  Pending. Minimum transaksi belum terpenuhi.");
                vh.img_status_ref.setImageResource(R.drawable.sand);
            }
        }
        /**
         * Every row uses the same cardview_referral layout, so one view type is enough.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }
        @Override
        public int getItemCount() {
            return list_referral.size();
        }

        /**
         * Looks up the three views once per inflated card, so binding does no findViewById.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {
            TextView nama_member,info_ref_riwayat;
            ImageView img_status_ref;

            public ViewHolder(View rootView) {
                super(rootView);
                nama_member = rootView.findViewById(R.id.nama_member);
                info_ref_riwayat= rootView.findViewById(R.id.info_ref_riwayat);
                img_status_ref = rootView.findViewById(R.id.img_status_ref);
            }
        }
    }

}
