/*
 * Holds one checkout cart: its product entries, the chosen shipping option, an optional cart-wide
 * membership, optional extra-cost data, and the Spinner views and view holder that display it.
 * Totals are computed on demand by looping over the product entries: price and weight sums,
 * membership item counts, and an extra fee that DataTambahan derives from the cart price, the
 * chosen shipping cost, the membership amounts and a total passed in by the caller. The
 * constructor stores the product list before anything else because the membership check reads the
 * first entry's origin id. setListOngkir pushes the chosen shipping price into the cart-wide
 * membership, so a shipping choice should go through it before membership amounts are read.
 */
package co.belvivik.KONFIRMASI.OBJEK_MULTI;

import android.widget.Spinner;

import co.belvivik.GueUtils;
import co.belvivik.KONFIRMASI.DataTambahan;
import co.belvivik.KONFIRMASI.KostumEkspedisi;
import co.belvivik.KONFIRMASI.MembershipClass;
import co.belvivik.KONFIRMASI.OBJEK.ListOngkir;
import co.belvivik.KONFIRMASI.TipeTransaksi;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiKeranjangCheckout {
    private ArrayList<MultiProdukCheckout> multiProdukCheckouts;
    private ArrayList<TipeTransaksi> listTipeKeranjang;
    private ArrayList<ListOngkir> list_harga_ongkir;

    private Spinner spinner_ongkir;
    private Spinner spinner_ekspedisi;
    private MembershipClass MembershipOngkirGlobal;

    private TipeTransaksi TipeKeranjang;
    private Recycler_Transkasi_1.ViewHolder holder;
    private KostumEkspedisi kostumEkspedisi;

    private ListOngkir listOngkir;
    private JSONArray result_ongkir;
    private DataTambahan dataTambahan;

    /**
     * Returns true when no cart-wide membership exists or no type applies. A custom shipping
     * option is checked under the KOSTUM type; otherwise the cart's own type is checked.
     */
    public boolean checkMembershipTipeKirim(){
        if (getMembershipOngkirGlobal() == null)return true;

        if (getListOngkir() != null && getListOngkir().getKostum())
            return getMembershipOngkirGlobal().getIzinTipeKirim(TipeTransaksi.KOSTUM);

        else if (getTipeKeranjang() != null){
            return getMembershipOngkirGlobal().getIzinTipeKirim(getTipeKeranjang());
        }else return true;
    }

    /**
     * Yields 0 when no cart-wide membership was set, including when building it from JSON failed.
     */
    public int getJumlahOngkirMembershipGlobal(){
        if (MembershipOngkirGlobal != null) return MembershipOngkirGlobal.getJumlahOngkirShip();
        return 0;
    }
    public DataTambahan getDataTambahan() {
        return dataTambahan;
    }

    public MembershipClass getMembershipOngkirGlobal() {
        return MembershipOngkirGlobal;
    }

    /**
     * Builds the membership from id_ship, nama_ship and data_ship, with the product price left
     * null, unlike the per-product membership, which gets its line total. Any exception, including
     * a null argument, leaves the field null, so every later check treats the membership as
     * absent.
     */
    public void setMembershipOngkirGlobal(JSONObject membershipOngkirGlobal) {
        try {
            this.MembershipOngkirGlobal = new MembershipClass(membershipOngkirGlobal.optString("id_ship"),membershipOngkirGlobal.optString("nama_ship"));
            this.MembershipOngkirGlobal.setData_ship_global(membershipOngkirGlobal.optString("data_ship"));
            this.MembershipOngkirGlobal.setHarga_produk(null);
        } catch (Exception e) {
            this.MembershipOngkirGlobal = null;
        }
    }

    public void setDataTambahan(DataTambahan dataTambahan) {
        this.dataTambahan = dataTambahan;
    }

    public Recycler_Transkasi_1.ViewHolder getHolder() {
        return holder;
    }

    public void setHolder(Recycler_Transkasi_1.ViewHolder holder) {
        this.holder = holder;
    }

    public ArrayList<TipeTransaksi> getListTipeKeranjang() {
        return listTipeKeranjang;
    }

    public void setListTipeKeranjang(ArrayList<TipeTransaksi> listTipeKeranjang) {
        this.listTipeKeranjang = listTipeKeranjang;
    }

    public TipeTransaksi getTipeKeranjang() {
        return TipeKeranjang;
    }

    public void setTipeKeranjang(TipeTransaksi tipeKeranjang) {
        TipeKeranjang = tipeKeranjang;
    }

    /**
     * Gives false, not null, when no extra data is set.
     */
    public Boolean getDataTambahanStatus() {
        if (dataTambahan != null) return dataTambahan.getStatusBayar();
        else return false;

    }

    public KostumEkspedisi getKostumEkspedisi() {
        return kostumEkspedisi;
    }

    public void setKostumEkspedisi(KostumEkspedisi kostumEkspedisi) {
        this.kostumEkspedisi = kostumEkspedisi;
    }

    /**
     * Sums getJumlahProdukShip over the entries that have a membership, resetting each one's
     * shipping price to null before reading it. Any exception, such as a null list, returns 0
     * instead of a partial sum.
     */
    public int getTotalProdukMembership() {
        try {
            int hasil = 0;
            for (MultiProdukCheckout prodCheck : getMultiProdukCheckouts()) {
                if (prodCheck.getMembershipClass() != null){
                    prodCheck.getMembershipClass().setHarga_ongkir(null);
                    hasil += prodCheck.getMembershipClass().getJumlahProdukShip();
                }
            }
            return hasil;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Stays 0 unless both a shipping option and extra data are set. Example: cart 100000, shipping
     * 15000, both membership amounts 0 and a prior total of 5000 pass 120000 to DataTambahan.
     */
    public int getTotalBiayaTambahan(int total_harga_terlebih_dahulu) {
        int hasil = 0;
        if (listOngkir != null && dataTambahan != null)
            hasil = dataTambahan.getTotalBiayaTambahan(getTotalHargaKeranjang() + listOngkir.getHarga_ongkir() + getTotalProdukMembership() + getJumlahOngkirMembershipGlobal() + total_harga_terlebih_dahulu);
        return hasil;
    }

    /**
     * Defaults to true when there is no extra data; the key is lowercased only when the data
     * exists.
     */
    public Boolean checkJNEtipe(String cache) {
        Boolean bolean = true;
        if (dataTambahan != null) bolean = dataTambahan.getJNEtype(cache.toLowerCase());
        return bolean;
    }

    /**
     * Returns the literal "none" when there is no extra data; otherwise it shows the fee name, its
     * text and the formatted amount.
     */
    public String getTeksBiayaTambahan(int total_harga_terlebih_dahulu) {
        if (dataTambahan != null)
            return dataTambahan.getNamaBiaya() + " (" + dataTambahan.getTeksBiayaTambahan() + ") : " + GueUtils.getAngkaHarga(String.valueOf(getTotalBiayaTambahan(total_harga_terlebih_dahulu)));
        else return "none";
    }

    /**
     * Each entry adds quantity times its tiered unit price. Unlike getTotalProdukMembership, a
     * null list throws here.
     */
    public int getTotalHargaKeranjang() {
        int getTotalHarga = 0;
        for (MultiProdukCheckout prodCheck : multiProdukCheckouts) {
            getTotalHarga = getTotalHarga + prodCheck.totalHargaProduk();
        }
        return getTotalHarga;
    }

    /**
     * Adds each entry's stored weight as it is, without multiplying by quantity.
     */
    public int getTotalBeratKeranjang() {
        int getTotalBerat = 0;
        for (MultiProdukCheckout prodCheck : multiProdukCheckouts) {
            getTotalBerat = getTotalBerat + prodCheck.getBerat_produk();
        }
        return getTotalBerat;
    }

    /**
     * Requires a chosen shipping option; the string is formatted by GueUtils.getAngkaHarga.
     */
    public String getOngkirString(){
        return GueUtils.getAngkaHarga(listOngkir.getHarga_ongkirString());
    }

    public String getOngkirFinal() {
        return listOngkir.getHarga_ongkirString();
    }

    /**
     * Custom expedition names keep their case, while other names are upper-cased; listOngkir must
     * be set.
     */
    public String getEkspedisiFinal() {
        if (listOngkir.getKostum()) return listOngkir.getNama_ekspedisi();
        else return listOngkir.getNama_ekspedisi().toUpperCase();
    }

    public ListOngkir getListOngkir() {
        return listOngkir;
    }

    /**
     * The membership is updated only for a non-null option, so passing null keeps the last price
     * inside the membership.
     */
    public void setListOngkir(ListOngkir listOngkir) {
        if (MembershipOngkirGlobal != null && listOngkir != null)
            MembershipOngkirGlobal.setHarga_ongkir(listOngkir.getHarga_ongkir());
        this.listOngkir = listOngkir;
    }

    public ArrayList<ListOngkir> getList_harga_ongkir() {
        return list_harga_ongkir;
    }

    public void setList_harga_ongkir(ArrayList<ListOngkir> list_harga_ongkir) {
        this.list_harga_ongkir = list_harga_ongkir;
    }

    public Spinner getSpinner_ongkir() {
        return spinner_ongkir;
    }

    public void setSpinner_ongkir(Spinner spinner_ongkir) {
        this.spinner_ongkir = spinner_ongkir;
    }

    public JSONArray getResult_ongkir() {
        return result_ongkir;
    }

    public void setResult_ongkir(JSONArray result_ongkir) {
        this.result_ongkir = result_ongkir;
    }

    public Spinner getSpinner_ekspedisi() {
        return spinner_ekspedisi;
    }

    public void setSpinner_ekspedisi(Spinner spinner_ekspedisi) {
        this.spinner_ekspedisi = spinner_ekspedisi;
    }

    /**
     * Takes the first entry's origin; an empty list throws, even when called from the constructor.
     */
    public String getIdOrigin() {
        return multiProdukCheckouts.get(0).getId_origin();
    }

    /**
     * The membership JSON is applied only when GueUtils.cekBatasanMembership accepts it for this
     * cart's origin.
     */
    public MultiKeranjangCheckout(ArrayList<MultiProdukCheckout> multiProdukCheckouts, JSONObject membershipOngkirGlobal) {
        this.multiProdukCheckouts = multiProdukCheckouts;
        if (membershipOngkirGlobal != null) {
            if (GueUtils.cekBatasanMembership(membershipOngkirGlobal, getIdOrigin(), null)) {
                setMembershipOngkirGlobal(membershipOngkirGlobal);
            }
        }
    }

    public ArrayList<MultiProdukCheckout> getMultiProdukCheckouts() {
        return multiProdukCheckouts;
    }

    public void setMultiProdukCheckouts(ArrayList<MultiProdukCheckout> multiProdukCheckouts) {
        this.multiProdukCheckouts = multiProdukCheckouts;
    }
}
