/*
 * Holds one shopping-cart row. Item identity, price, quantity, stock and notes are fixed at
 * construction. Variant or option data and a cart type are attached afterwards through one of the
 * setTipeKeranjang overloads. A line total is derived from quantity and unit price, and
 * getDataOpsi parses the raw option JSON on demand. The object also carries a Recycler_Keranjang
 * view holder and a loaded flag, both set from outside.
 */
package co.belvivik.DATA_OBJEK;

import co.belvivik.GueUtils;
import co.belvivik.ListVarian;
import co.belvivik.RECYCLE_OLAH.Recycler_Keranjang;

import id.costum.InfoDigital;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class list_keranjang {
    //STRING TYPE DATA
    private final String id_cart;
    private final String id_barang;
    private final String nama_barang;
    private final String tanggal;
    private final String url_gambar_barang;
    private final String catatan;
    private final String hargaGrosir;
    /**
     * data_opsi holds the raw option text; only getDataOpsi reads it, and it parses the text
     * afresh on every call.
     */
    private final String id_varian, data_opsi;
    private final String jumlah_preorder;
    /**
     * Boxed, so it can be null; it is stored and returned exactly as given.
     */
    private final Integer min_beli;

    //INT BIASA
    private int tipe_keranjang; //0 -> tidak ada varian/opsi, 1 -> hanya punya chipCloud, 2 -> hanya punya listVarian
    /**
     * harga_barang, jumlah_barang and stok_barang have setters, so the line total from
     * getTotalItem can change after construction.
     */
    private int harga_barang;
    private int jumlah_barang;
    private int stok_barang;

    /**
     * Null until setTipeKeranjang(ArrayList) runs; chipWarna and chipUkuran likewise stay null
     * until the two-list overload runs.
     */
    private ArrayList<ListVarian> listVarian;
    private List<String> chipWarna, chipUkuran;
    private final InfoDigital infoDigital;
    /**
     * Null until setViewHolder is called; nothing inside this class reads it except its getter.
     */
    private Recycler_Keranjang.ViewHolder viewHolder;

    //tambahan
    private Boolean catatan_wajib;

    /**
     * Starts false; only setSetLoaded changes it.
     */
    private Boolean setLoaded = false;
    public void setStok_barang(int stok_barang) {
        this.stok_barang = stok_barang;
    }

    /**
     * Arguments are positional and their order differs from the field order: quantity comes before
     * date and name, stock before price, and the raw option text is the parameter named data. The
     * cart type, variant lists and catatan_wajib are not set here.
     */
    public list_keranjang(String id_cart,
                          String id_barang,
                          int jumlah_barang,
                          String tanggal,
                          String nama_barang,
                          int stok_barang,
                          int harga_barang,
                          String url_gambar_barang,
                          String catatan,
                          String hargaGrosir,
                          InfoDigital infoDigital,
                          String id_varian,
                          String data, //Data Opsi
                          String jumlah_preorder,
                          Integer min_beli

    ){
        this.id_cart=id_cart;
        this.id_barang=id_barang;
        this.nama_barang=nama_barang;
        this.harga_barang=harga_barang;
        this.jumlah_barang=jumlah_barang;
        this.tanggal=tanggal;
        this.url_gambar_barang=url_gambar_barang;
        this.catatan=catatan;
        this.stok_barang=stok_barang;
        this.hargaGrosir=hargaGrosir;
        this.infoDigital=infoDigital;
        this.id_varian=id_varian;
        this.data_opsi=data;
        this.jumlah_preorder=jumlah_preorder;
        this.min_beli=min_beli;
    }

    public Boolean getSetLoaded() {
        return setLoaded;
    }

    public void setSetLoaded(Boolean setLoaded) {
        this.setLoaded = setLoaded;
    }

    public String getJumlah_preorder() {
        return jumlah_preorder;
    }

    public Integer getMin_beli() {
        return min_beli;
    }

    public InfoDigital getInfoDigital() {
        return infoDigital;
    }

    /**
     * Parses data_opsi as a JSON object and returns the array under "opsi" for kategori 1,
     * "opsi_warna" for 2 or "opsi_ukuran" for 3. It returns null in these cases: the text is null,
     * empty, the literal "null" or not a JSON object; the key is missing; the value is not an
     * array; or kategori is any other number. For example, {"opsi_warna":["merah"]} gives
     * ["merah"] for kategori 2 but null for kategori 1.
     */
    public JSONArray getDataOpsi(int kategori) {
        try {
            if (data_opsi != null && !data_opsi.equals("") && !data_opsi.equals("null")) {
                JSONObject jsonObject = new JSONObject(data_opsi);
                if (kategori == 1) {
                    if(jsonObject.has("opsi"))
                        return jsonObject.optJSONArray("opsi");
                } else if (kategori == 2) {
                    if(jsonObject.has("opsi_warna"))
                        return jsonObject.optJSONArray("opsi_warna");
                } else if (kategori == 3) {
                    if(jsonObject.has("opsi_ukuran"))
                        return jsonObject.optJSONArray("opsi_ukuran");
                }
            }
        } catch (JSONException ignored) {
        }
        return null;
    }

    public Recycler_Keranjang.ViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setViewHolder(Recycler_Keranjang.ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public Boolean getCatatan_wajib() {
        return catatan_wajib;
    }

    public String getId_varian() {
        return id_varian;
    }

    public void setJumlah_barang(int jumlah_barang) {
        this.jumlah_barang = jumlah_barang;
    }

    public void setHarga_barang(int harga_barang) {
        this.harga_barang = harga_barang;
    }

    public String getId_cart() {
        return id_cart;
    }

    public String getId_barang() {
        return id_barang;
    }

    public int getJumlah_barang() {
        return jumlah_barang;
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getUrl_gambar_barang() {
        return url_gambar_barang;
    }

    public String getNama_barang() {
        return nama_barang;
    }

    public int getHarga_barang() {
        return harga_barang;
    }

    public String getCatatan() {
        return catatan;
    }

    public int getStok_barang() {
        return stok_barang;
    }

    public List<String> getChipWarna() {
        return chipWarna;
    }

    public List<String> getChipUkuran() {
        return chipUkuran;
    }

    public String getHargaGrosir() {
        return hargaGrosir;
    }

    public ArrayList<ListVarian> getListVarian() {
        return listVarian;
    }

    public int getTipe_keranjang() {
        return tipe_keranjang;
    }

    /**
     * Quantity times unit price in int arithmetic; for example, 3 items at 15000 give 45000. It
     * reads through the getters, so values changed by the setters are reflected.
     */
    public int getTotalItem() {
        return getJumlah_barang() * getHarga_barang();
    }

    /**
     * Passes the decimal digits of getTotalItem (for example "45000") to GueUtils.getAngkaHarga
     * and returns its result.
     */
    public String getTotalItemString() {
        return GueUtils.getAngkaHarga(String.valueOf(getTotalItem()));
    }

    /**
     * Variant-list form: stores the list as given and sets type 2; the chip lists are left
     * untouched.
     */
    public void setTipeKeranjang(ArrayList<ListVarian> listVarian) {
        this.listVarian=listVarian;
        tipe_keranjang=2;
    }

    /**
     * Chip form: stores both lists as passed, without checking them, and sets type 1; listVarian
     * is left untouched.
     */
    public void setTipeKeranjang(List<String> chipWarna,List<String> chipUkuran) {
        this.chipWarna=chipWarna;
        this.chipUkuran=chipUkuran;
        tipe_keranjang=1;
    }

    /**
     * Sets type 0 only; any lists stored earlier remain on the object.
     */
    public void setTipeKeranjang() {
        tipe_keranjang=0;
    }

    public void setCatatanWajib(boolean wajib) {
        this.catatan_wajib=wajib;
    }

}
