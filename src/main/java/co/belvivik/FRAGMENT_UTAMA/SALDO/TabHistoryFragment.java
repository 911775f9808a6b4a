/*
 * Shows a balance history list with an optional action button inside a tab, using an adapter that
 * SaldoHistoryActivity passes in through one of three setters. The button text is kept in the
 * fragment arguments, and onCreateView hides the button when there is no text. setSaldoTopUp binds
 * the button to top-ups, setSaldoDraw shows the withdraw info text and binds it to withdrawals,
 * and setCatatanSaldo only installs the list. The setters use views found in onCreateView, so they
 * must run after it.
 */
package co.belvivik.FRAGMENT_UTAMA.SALDO;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.DialogKonfirmasiTopup;
import co.belvivik.GueUtils;
import co.belvivik.R;

import es.dmoral.toasty.Toasty;

public class TabHistoryFragment extends Fragment {

    private RecyclerView rv_history;
    ProgressBar progress_topup;
    TextView text_info_withdraw;
    String text_btn;
    private Button btn_top;
    public LinearLayout topup_belum_nodata;

    /**
     * Empty constructor that the framework uses when it recreates the fragment; the button text
     * then comes back from the arguments.
     */
    public TabHistoryFragment(){}
    /**
     * Stores the text both in the field and in the arguments, so it survives a recreation that
     * goes through the empty constructor.
     */
    public TabHistoryFragment(String btn_text){
        this.text_btn = btn_text;
        Bundle arguments = new Bundle();
        arguments.putString("text_btn", btn_text);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_topup, container, false);
        progress_topup = v.findViewById(R.id.progress_topup);
        btn_top = v.findViewById(R.id.btn_top);
        rv_history = v.findViewById(R.id.rv_topup);
        text_info_withdraw = v.findViewById(R.id.text_info_withdraw);
        topup_belum_nodata = v.findViewById(R.id.topup_belum_nodata);
        // The arguments take precedence over the field; a null text hides the button and leaves it
        // without a listener.
        if (getArguments() != null) text_btn = getArguments().getString("text_btn");
        if(text_btn == null){
            btn_top.setVisibility(View.GONE);
            return v;
        }
        btn_top.setText(text_btn);
        return v;
    }

    /**
     * Does nothing unless the fragment is attached. Each call makes a new LinearLayoutManager,
     * because one layout manager can serve only one RecyclerView.
     */
    public void setSaldoTopUp(SaldoHistoryActivity.Recycler_Saldo adapter_saldo){
        if(isAdded()){
            initializeBtnTopup();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            rv_history.setLayoutManager(linearLayoutManager);
            rv_history.setHasFixedSize(true);
            rv_history.setAdapter(adapter_saldo);
            adapter_saldo.notifyDataSetChanged();
        }
    }

    /**
     * When GueUtils.getStatusTopup is true the confirmation dialog opens, otherwise
     * GueUtils.startDialogTopup runs.
     */
    public void initializeBtnTopup(){
        btn_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(GueUtils.getStatusTopup(getActivity())){
                    DialogKonfirmasiTopup topup = new DialogKonfirmasiTopup();
                    topup.display(getActivity().getSupportFragmentManager(), "Topup " + GueUtils.getNamaSaldo(getActivity()));
                } else {
                    GueUtils.startDialogTopup(getActivity(), getActivity().getSupportFragmentManager());
                }

            }
        });
    }

    /**
     * Shows only a toast when the amount text is exactly "0"; otherwise opens DialogWithDrawl with
     * that amount.
     */
    public void initializeBtnWithdrawl(){
        btn_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String total_saldo = GueUtils.getJumlah(GueUtils.getTotalSaldo(getActivity()));
                if(total_saldo.equals("0")){
                    Toasty.info(getActivity(), GueUtils.getNamaSaldo(getActivity()) + " saat ini adalah 0", Toast.LENGTH_LONG).show();
                    return;
                }
                DialogWithDrawl withDrawl = new DialogWithDrawl();
                withDrawl.setInfo(GueUtils.getJumlah(GueUtils.getTotalSaldo(getActivity())), "Tarik Dana " + GueUtils.getNamaSaldo(getActivity()));
                withDrawl.show(getActivity().getSupportFragmentManager(), "withdraw");
            }
        });
    }

    /**
     * Like setSaldoTopUp, but it also shows the withdraw info text and binds the withdraw action.
     */
    public void setSaldoDraw(SaldoHistoryActivity.Recycler_Saldo adapter_saldo){
        if(isAdded()){
            text_info_withdraw.setVisibility(View.VISIBLE);
            initializeBtnWithdrawl();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            rv_history.setLayoutManager(linearLayoutManager);
            rv_history.setHasFixedSize(true);
            rv_history.setAdapter(adapter_saldo);
            adapter_saldo.notifyDataSetChanged();
        }
    }

    /**
     * Installs the list only; this call gives the button no listener.
     */
    public void setCatatanSaldo(SaldoHistoryActivity.Recycler_Saldo adapter_saldo){
        if(isAdded()){
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            rv_history.setLayoutManager(linearLayoutManager);
            rv_history.setHasFixedSize(true);
            rv_history.setAdapter(adapter_saldo);
            adapter_saldo.notifyDataSetChanged();
        }
    }
}
