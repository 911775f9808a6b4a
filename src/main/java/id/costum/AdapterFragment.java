/*
 * A FragmentPagerAdapter backed by two parallel lists. addFragment appends a fragment and its
 * title together, so index i in one list matches index i in the other. A position maps straight to
 * a list index, and the page count is the number of fragments added.
 */
package id.costum;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

// Adapter tab: daftar fragment dengan judulnya
public class AdapterFragment extends FragmentPagerAdapter {
    private final ArrayList<Fragment> mFragments = new ArrayList<>();
    private final ArrayList<String> mJudul = new ArrayList<>();

    public AdapterFragment(FragmentManager manager) {
        super(manager);
    }

    public void addFragment(Fragment fragment, String judul) {
        mFragments.add(fragment);
        mJudul.add(judul);
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public ArrayList<Fragment> getmFragments() {
        return mFragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mJudul.get(position);
    }
}
