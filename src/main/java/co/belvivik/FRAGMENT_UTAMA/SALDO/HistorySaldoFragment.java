/*
 * Shows a member's balance history as a vertical list, reusing the top-up layout with its top-up
 * button hidden. The list data comes from outside through setList_historysaldomember, which needs
 * onCreateView to have run first, since the RecyclerView is looked up there. The progress bar and
 * the empty-state layout are exposed so the caller can toggle them; this class never changes their
 * visibility.
 */
package co.belvivik.FRAGMENT_UTAMA.SALDO;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvivik.R;

import java.util.ArrayList;

public class HistorySaldoFragment extends Fragment
{
    RecyclerView rv_riwayatsaldo;
    public LinearLayout topup_belum_nodata;
    ProgressBar progress_topup;
    Recycler_HistorySaldoMember adapter;
    Button btn_top;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_topup, container, false);
        rv_riwayatsaldo = view.findViewById(R.id.rv_topup);
        progress_topup = view.findViewById(R.id.progress_topup);
        btn_top = view.findViewById(R.id.btn_top);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rv_riwayatsaldo.setLayoutManager(linearLayoutManager);
        topup_belum_nodata = view.findViewById(R.id.topup_belum_nodata);
        btn_top.setVisibility(View.GONE);
        return view;
    }

    /**
     * Each call builds a new adapter and replaces the previous one, instead of updating the
     * existing list in place.
     */
    public void setList_historysaldomember(final ArrayList<list_historysaldomember> List_HistorySaldoMembers)
    {
        adapter = new Recycler_HistorySaldoMember(getContext(), List_HistorySaldoMembers);
        rv_riwayatsaldo.setAdapter(adapter);
    }

    public ProgressBar getProgress_topup()
    {
        return this.progress_topup;
    }
}
