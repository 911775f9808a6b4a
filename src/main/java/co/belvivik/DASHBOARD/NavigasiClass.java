/*
 * Holds one navigation entry: title, icon URL, tujuan code, a value string, optional active and
 * inactive colours, and the fragment shown for it. The constructor uses a supplied fragment as it
 * is. Otherwise it creates one from the tujuan code, and for code 5 it hands nilai to the new
 * fragment as its "id_page" argument. Codes outside 1 to 5 with no supplied fragment leave the
 * fragment null. setTujuan changes only the code, not a fragment that already exists.
 */
package co.belvivik.DASHBOARD;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import co.belvivik.FRAGMENT_UTAMA.AkunFragment;
import co.belvivik.FRAGMENT_UTAMA.HomeFragmentNew;
import co.belvivik.FRAGMENT_UTAMA.JelajahFragmentNew;
import co.belvivik.FRAGMENT_UTAMA.KostumFragment;
import co.belvivik.FRAGMENT_UTAMA.TransaksiFragment;

public class NavigasiClass {
    private String judul,url_icon,nilai;
    private int tujuan;
    /**
     * This field shares its name with the Fragment type, so inside this class a plain Fragment
     * followed by a method call refers to this field.
     */
    private Fragment Fragment;
    /**
     * isAction is false, and both colours are null, until setAction is called.
     */
    private boolean isAction = false;
    private String warna_aktif,warna_nonaktif;

    public NavigasiClass(String judul, String url_icon, int tujuan, String nilai, Fragment fragmentMandatory) {
        this.judul = judul;
        this.url_icon = url_icon;
        this.nilai = nilai;
        this.tujuan = tujuan;
        // A supplied fragment wins even if it does not match tujuan. For example, tujuan 5 with a
        // supplied fragment gets no "id_page" argument.
        if (fragmentMandatory != null){
            this.Fragment = fragmentMandatory;
        }else{
            switch (tujuan){
                case 1 :
                    Fragment = new HomeFragmentNew();
                    break;
                case 2 :
                    Fragment = new JelajahFragmentNew();
                    break;
                case 3 :
                    Fragment = new TransaksiFragment();
                    break;
                case 4 :
                    Fragment = new AkunFragment();
                    break;
                case 5 :
                    Fragment = new KostumFragment();
                    Bundle bundle = new Bundle();
                    // With nilai "7", the new KostumFragment receives id_page "7".
                    bundle.putString("id_page",nilai);
                    Fragment.setArguments(bundle);
                    break;
            }
        }
    }

    public boolean isAction() {
        return isAction;
    }

    public String getWarna_aktif() {
        return warna_aktif;
    }

    public String getWarna_nonaktif() {
        return warna_nonaktif;
    }

    public void setAction(boolean action, String warna_aktif, String warna_nonaktif) {
        this.isAction = action;
        this.warna_aktif = warna_aktif;
        this.warna_nonaktif = warna_nonaktif;
    }

    public Fragment getmFragments() {
        return Fragment;
    }

    public String getJudul() {
        return judul;
    }

    public void setJudul(String judul) {
        this.judul = judul;
    }

    public String getUrl_icon() {
        return url_icon;
    }

    public void setUrl_icon(String url_icon) {
        this.url_icon = url_icon;
    }

    public String getNilai() {
        return nilai;
    }

    public void setNilai(String nilai) {
        this.nilai = nilai;
    }

    public int getTujuan() {
        return tujuan;
    }

    public String getTujuanText(){
        // Any code outside 0 to 5, such as 9, gives an empty string. Placing default first does
        // not change how cases match.
        switch (tujuan){
            default:
                return "";
            case 0:
                return "Tidak ada tujuan";
            case 1:
                return "Home";
            case 2:
                return "Jelajah";
            case 3:
                return "Transaksi";
            case 4:
                return "Akun";
            case 5:
                return "Kostum Halaman";
        }
    }

    public void setTujuan(int tujuan) {
        this.tujuan = tujuan;
    }
}
