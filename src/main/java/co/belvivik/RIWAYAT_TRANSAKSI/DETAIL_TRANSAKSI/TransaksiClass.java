/*
 * Aggregates a payment made of several carts and computes its money figures: the product sum,
 * shipping, membership adjustments per cart, global helper charges read from the first product's
 * membership JSON, the discount (potongan) and the otomatis amount. Four block flags, all true by
 * default, decide whether the shipping, membership, helper-charge and discount parts are counted;
 * a false flag makes that part return 0. setBlock_biaya_tambahan sets all four flags together, and
 * every getter recomputes its result from list_keranjang on each call.
 */
package co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI;

import co.belvivik.GueUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransaksiClass {

    private ArrayList<list_keranjang> list_keranjang;
    private String nomor_pembayaran;
    private final String tanggal_transaksi;
    /**
     * true means the part is counted and false makes it 0. block_membership covers both product
     * and shipping membership sums, and block_biaya_tambahan covers every
     * getMembershipGlobalString lookup.
     */
    private boolean block_biaya_tambahan = true, block_membership = true, block_ongkir = true, block_potongan = true;
    private Integer potongan, otomatis;

    public TransaksiClass(String nomor_pembayaran, String tanggal_transaksi){
        this.list_keranjang = new ArrayList<>();
        this.nomor_pembayaran = nomor_pembayaran;
        this.tanggal_transaksi = tanggal_transaksi;
    }

    public void setList_keranjang(ArrayList<list_keranjang> list_keranjang) {
        this.list_keranjang = list_keranjang;
    }

    /**
     * Example: products 100000, shipping 20000, otomatis 123, potongan 10000, and an admin helper
     * of 2500 with tipe_hitung "tambah", all other parts 0, give 100000+20000+123-10000+2500 =
     * 112623. reseller_biasa is not part of this sum.
     */
    public Integer getTotalBayar() {
        return getTotalProduk() + getTotalOngkir() + getOtomatis() - getPotongan() + getTotalProdukShip() + getTotalOngkirMembership() + getMembershipGlobalString("reseller_cod") + getMembershipGlobalString("kode_unik") + getMembershipGlobalString("biaya_tambahan") + getMembershipGlobalString("admin");
    }

    /**
     * No flag gates this sum; it adds getTotal_harga() of every product in every cart.
     */
    public Integer getTotalProduk(){
        int produk = 0;
        for (list_keranjang listKeranjang : list_keranjang) {
            for (list_produk listProduk : listKeranjang.getProdukArrayList()) {
                produk += listProduk.getTotal_harga();
            }
        }
        return produk;
    }

    public Integer getTotalOngkir(){
        if(!block_ongkir) return 0;
        int ongkir = 0;
        for (list_keranjang listKeranjang : list_keranjang) {
            ongkir += listKeranjang.getOngkos_kirim();
        }
        return ongkir;
    }

    public Integer getTotalProdukShip(){
        if(!block_membership) return 0;
        int ongkir = 0;
        for (list_keranjang listKeranjang : list_keranjang) {
            ongkir += listKeranjang.getTotalProdukMembership();
        }
        return ongkir;
    }

    public Integer getTotalOngkirMembership(){
        if(!block_membership) return 0;
        int ongkir = 0;
        for (list_keranjang listKeranjang : list_keranjang) {
            ongkir += listKeranjang.getIntOngkirMembership();
        }
        return ongkir;
    }

    /**
     * A helper whose tipe_hitung is "tambah" adds its jumlah; any other tipe_hitung subtracts it.
     * For example jumlah 2500 gives +2500 or -2500, and a missing helper gives 0.
     */
    public int getMembershipGlobalString(String namaHelper){
        if(!block_biaya_tambahan) return 0;
        if(getJsonMembersipGlobal(namaHelper) != null){
            if(getJsonMembersipGlobal(namaHelper).optString("tipe_hitung").equals("tambah")) return getJsonMembersipGlobal(namaHelper).optInt("jumlah", 0);
            else return - getJsonMembersipGlobal(namaHelper).optInt("jumlah", 0);
        }else{
            return 0;
        }
    }

    /**
     * Reads the membership array only from the first product of the first cart, and the first
     * entry whose tipe_helper matches wins. An empty cart list or product list throws, which is
     * caught and returns null.
     */
    public JSONObject getJsonMembersipGlobal(String helper){
        try {
            if (list_keranjang.get(0).getProdukArrayList().get(0).getJson_membership() != null) {
                JSONArray jsonArray = list_keranjang.get(0).getProdukArrayList().get(0).getJson_membership();
                JSONObject json = new JSONObject();
                for (int ii = 0; ii < jsonArray.length(); ii++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(ii);
                    if (jsonObject.optString("tipe_helper").equals(helper)) {
                        json.put("nama", jsonObject.optString("nama_membership"));
                        json.put("jumlah", jsonObject.optInt("jumlah"));
                        json.put("tipe_hitung", jsonObject.optString("tipe_hitung"));
                        return json;
                    }
                }
            }
        }catch(Exception e){
            return null;
        }
        return null;
    }

    /**
     * Zero values are left out, and biaya_tambahan and reseller_cod appear only when positive.
     * Negative product or shipping values are negated after a "-" so the formatter receives a
     * positive number. The last line has no trailing newline, and the result is "" when every part
     * is zero.
     */
    public String getTotalMembershipString(){
        StringBuilder helpString = new StringBuilder();
        if(getTotalProdukShip() > 0){
            helpString.append("Produk : +" + GueUtils.getAngkaHarga(String.valueOf(getTotalProdukShip())) + "\n");
        }else if(getTotalProdukShip() < 0){
            helpString.append("Produk : -" + GueUtils.getAngkaHarga(String.valueOf(-getTotalProdukShip())) + "\n");
        }
        if(getTotalOngkirMembership() > 0){
            helpString.append("Ongkir : +" + GueUtils.getAngkaHarga(String.valueOf(getTotalOngkirMembership())) + "\n");
        }else if(getTotalOngkirMembership() < 0){
            helpString.append("Ongkir : -" + GueUtils.getAngkaHarga(String.valueOf(-getTotalOngkirMembership())) + "\n");
        }
        if(getMembershipGlobalString("biaya_tambahan") > 0){
            helpString.append("Biaya tambahan : +" + GueUtils.getAngkaHarga(String.valueOf(getMembershipGlobalString("biaya_tambahan"))) + "\n");
        }
        if(getMembershipGlobalString("reseller_cod") > 0){
            helpString.append("Margin Keuntungan COD : +" + GueUtils.getAngkaHarga(String.valueOf(getMembershipGlobalString("reseller_cod"))));
        }
        return helpString.toString();
    }
    /**
     * Unlike getTotalBayar, this adds the reseller_biasa helper.
     */
    public Integer totalKeuntunganReseller(){
        return getMembershipGlobalString("reseller_cod") + getMembershipGlobalString("reseller_biasa");
    }

    /**
     * Both parts of this figure are also added inside getTotalBayar.
     */
    public Integer getTotalKodeUnik(){
        return getMembershipGlobalString("kode_unik")+getOtomatis();
    }

    public Integer getAdmin(){
        return getMembershipGlobalString("admin");
    }

    public String stringToRp(Integer price){
        return GueUtils.getAngkaHarga(String.valueOf(price));
    }

    public ArrayList<list_keranjang> getList_keranjang() {
        return list_keranjang;
    }

    public String getNomor_pembayaran() {
        return nomor_pembayaran;
    }

    public void setNomor_pembayaran(String nomor_pembayaran) {
        this.nomor_pembayaran = nomor_pembayaran;
    }

    public String getTanggal_transaksi() {
        return tanggal_transaksi;
    }

    /**
     * A null discount counts as 0. getTotalBayar subtracts this value.
     */
    public Integer getPotongan() {
        if(!block_potongan) return 0;
        return potongan != null ? potongan : 0;
    }

    public void setPotongan(Integer potongan) {
        this.potongan = potongan;
    }

    /**
     * No flag gates this value, so it always reaches the totals.
     */
    public Integer getOtomatis() {
        return otomatis != null ? otomatis : 0;
    }

    public void setOtomatis(Integer otomatis) {
        this.otomatis = otomatis;
    }

    /**
     * Sets all four flags in parameter order, not only the additional-cost flag.
     */
    public void setBlock_biaya_tambahan(boolean block_biaya_tambahan, boolean block_membership, boolean block_ongkir, boolean block_potongan) {
        this.block_biaya_tambahan = block_biaya_tambahan;
        this.block_membership = block_membership;
        this.block_ongkir = block_ongkir;
        this.block_potongan = block_potongan;
    }
}
