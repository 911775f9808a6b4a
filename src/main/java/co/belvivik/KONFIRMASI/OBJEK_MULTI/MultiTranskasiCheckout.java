/*
 * Holds the state of one multi-cart transaction: a fixed token, an optional voucher and delivery
 * data, and a balance amount that starts at 0. getDataDelivery turns the delivery details into a
 * JSON string for sending, or returns "none" when no location name exists.
 */
package co.belvivik.KONFIRMASI.OBJEK_MULTI;

import co.belvivik.GueUtils;
import co.belvivik.KONFIRMASI.DeliveryClass;
import co.belvivik.KONFIRMASI.OBJEK.VoucherCheckout;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiTranskasiCheckout {
    private VoucherCheckout voucherCheckout;
    private DeliveryClass deliveryClass;
    private int JumlahSaldo = 0;
    private final String token_trans;

    public MultiTranskasiCheckout(String token_trans) {
        this.token_trans = token_trans;
    }

    public String getToken_trans() {
        return token_trans;
    }

    public VoucherCheckout getVoucherCheckout() {
        return voucherCheckout;
    }

    public void setVoucherCheckout(VoucherCheckout voucherCheckout) {
        this.voucherCheckout = voucherCheckout;
    }

    public DeliveryClass getDeliveryClass() {
        return deliveryClass;
    }

    public void setDeliveryClass(DeliveryClass deliveryClass) {
        this.deliveryClass = deliveryClass;
    }

    public int getJumlahSaldo() {
        return JumlahSaldo;
    }

    public void setJumlahSaldo(int jumlahSaldo) {
        JumlahSaldo = jumlahSaldo;
    }

    public String getJumlahSaldoString(){
        return GueUtils.getAngkaHarga(String.valueOf(JumlahSaldo));
    }

    /**
     * deliveryClass must be set before this call, because only JSONException is caught.
     * Coordinates are stored as strings, and a missing location name yields the literal "none".
     */
    public String getDataDelivery(){
        String hasil = "none";
        try {
            if (deliveryClass.getNama_lokasi() != null){
                JSONObject jo = new JSONObject();
                jo.put("lat_member",String.valueOf(deliveryClass.getLat_member()));
                jo.put("lng_member",String.valueOf(deliveryClass.getLng_member()));
                jo.put("lat_client",String.valueOf(deliveryClass.getLat_client()));
                jo.put("lng_client",String.valueOf(deliveryClass.getLng_client()));
                jo.put("nama_jalan",deliveryClass.getNama_lokasi());
                jo.put("no_delivery",deliveryClass.getNo_hp_delivery());
                jo.put("penerima",deliveryClass.getNama_penerima());
                hasil = jo.toString();
            }
        } catch (JSONException ignored) {
        }
        return hasil;
    }
}
