/*
 * Supplies a fragment pager with its pages from an ordered list of NavigasiClass entries. Each
 * entry gives one page's fragment and title, and the list order is the page order. Callers fill
 * the list with addFragment, and the pager reads it through getCount, getItem and getPageTitle.
 * The other lookups find entries by their tujuan code and cast the fragment to the type that code
 * creates: 1 home, 2 jelajah, 4 akun and 5 kostum.
 */
package co.belvivik.DASHBOARD;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import co.belvivik.FRAGMENT_UTAMA.AkunFragment;
import co.belvivik.FRAGMENT_UTAMA.HomeFragmentNew;
import co.belvivik.FRAGMENT_UTAMA.JelajahFragmentNew;
import co.belvivik.FRAGMENT_UTAMA.KostumFragment;

import java.util.ArrayList;

public class AdapterDashboard extends FragmentStatePagerAdapter {

    /**
     * Element i backs page i. getNavigasiClassArrayList returns this same list, so edits made
     * through it change what the pager reports.
     */
    private final ArrayList<NavigasiClass> navigasiClassArrayList = new ArrayList<>();

    AdapterDashboard(FragmentManager manager) {
        super(manager);
    }

    void addFragment(NavigasiClass nc) {
        navigasiClassArrayList.add(nc);
    }

    @Override
    public Fragment getItem(int position) {
        return navigasiClassArrayList.get(position).getmFragments();
    }

    @Override
    public int getCount() {
        return navigasiClassArrayList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return navigasiClassArrayList.get(position).getJudul();
    }

    public void clear(){
        // getCount drops to zero at once, but the pager only notices after it is told that the
        // data changed.
        navigasiClassArrayList.clear();
    }

    public ArrayList<NavigasiClass> getNavigasiClassArrayList(){
        return navigasiClassArrayList;
    }

    // posisi pertama dengan tujuan yang sama, null jika tidak ada
    public Integer getFragmentById(int id){
        // Linear scan. If the tujuan codes are 5, 1, 5 and id is 5, the result is 0.
        for (int i = 0 ; i < navigasiClassArrayList.size() ; i++) {
            if (navigasiClassArrayList.get(i).getTujuan() == id){
                return i;
            }
        }
        return null;
    }

    public HomeFragmentNew getHomeFragment(){
        // The null check stops get() from unboxing a null Integer.
        if (getFragmentById(1) != null){
            return (HomeFragmentNew) navigasiClassArrayList.get(getFragmentById(1)).getmFragments();
        }
        return null;
    }

    public KostumFragment getKostumFragmentByPosisi(int position){
        // The position must be inside the list, or get() throws. A page at that position that is
        // not a KostumFragment yields null.
        if (navigasiClassArrayList.get(position).getmFragments() instanceof KostumFragment){
            return (KostumFragment) navigasiClassArrayList.get(position).getmFragments();
        }
        return null;
    }

    public AkunFragment getAkunFragment() {
        if (getFragmentById(4) != null){
            return (AkunFragment) navigasiClassArrayList.get(getFragmentById(4)).getmFragments();
        }
        return null;
    }

    public boolean isHomeisOnFirst(){
        // This needs at least one page, because getItem(0) on an empty list throws.
        if (getItem(0) instanceof HomeFragmentNew){
            return true;
        }
        return false;
    }

    public JelajahFragmentNew getJelajahFragment(){
        if (getFragmentById(2) != null){
            return (JelajahFragmentNew) navigasiClassArrayList.get(getFragmentById(2)).getmFragments();
        }
        return null;
    }

    public KostumFragment getKostumFragmentWhoRequestFileChooser(){
        for (int i = 0 ; i < navigasiClassArrayList.size() ; i++) {
            // Returns the first tujuan-5 page whose fragment reports a pending file chooser
            // request.
            if (navigasiClassArrayList.get(i).getTujuan() == 5 && ((KostumFragment)navigasiClassArrayList.get(i).getmFragments()).isIRequesetFileChooser()){
                return (KostumFragment) navigasiClassArrayList.get(i).getmFragments();
            }
        }
        return null;
    }

    public void refreshAllKostum() {
        for (int i = 0 ; i < navigasiClassArrayList.size() ; i++) {
            // The instanceof check skips tujuan-5 entries built with a supplied fragment of
            // another type.
            if (navigasiClassArrayList.get(i).getTujuan() == 5 && navigasiClassArrayList.get(i).getmFragments() instanceof KostumFragment){
                ((KostumFragment)navigasiClassArrayList.get(i).getmFragments()).initializeContentFragment();
            }
        }
    }
}
