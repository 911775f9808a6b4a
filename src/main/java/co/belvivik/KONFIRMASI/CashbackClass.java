/*
 * Computes the cashback for a purchase total under one rule: either a percentage with an optional
 * cap or a fixed amount, with a minimum purchase. setTotal_belanja() recomputes and stores the
 * value and reports it through a callback. getCashback() and getJsonCashback() then read that
 * stored result, so they reflect the last total passed in.
 */
package co.belvivik.KONFIRMASI;

import android.content.Context;

import co.belvivik.GueUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CashbackClass {
    private final Context context;
    private final String tipe_cashback, caption;
    private final int jumlah_cashback, minimum_pembelian, maksimal_cashback;
    /**
     * Stays 0 until setTotal_belanja runs, so getJsonCashback returns null before then.
     */
    private int cashback = 0;

    public CashbackClass(Context context, String tipe_cashback, String caption, int jumlah_cashback, int minimum_pembelian, int maksimal_cashback) {
        this.context = context;
        this.tipe_cashback = tipe_cashback;
        this.caption = caption;
        this.jumlah_cashback = jumlah_cashback;
        this.minimum_pembelian = minimum_pembelian;
        this.maksimal_cashback = maksimal_cashback;
    }

    public void setTotal_belanja(int total_belanja, CashbackReturn cashbackReturn) {
        // Reset first, so that a total below the minimum, or balance turned off, clears an earlier
        // result.
        cashback = 0;
        // cashback masuk ke saldo, jadi hanya berlaku saat fitur saldo aktif
        if (GueUtils.getStatusSaldo(context) && total_belanja >= minimum_pembelian) {
            if (tipe_cashback.equals("persen")) {
                // Integer math truncates. For example, 12345 at 5% gives 61725 / 100 = 617. At
                // 150000 and 5% the result is 7500, lowered to 5000 when the cap is 5000. A cap of
                // 0 means no cap.
                cashback = total_belanja * jumlah_cashback / 100;
                if (maksimal_cashback > 0 && cashback > maksimal_cashback) {
                    cashback = maksimal_cashback;
                }
            } else {
                // Any type other than "persen" is taken as a fixed amount, paid in full once the
                // minimum is met.
                cashback = jumlah_cashback;
            }
        }
        if (cashbackReturn != null) {
            // The callback is optional. It receives the amount as text and whether it is above
            // zero.
            cashbackReturn.isCashbackAvailable(String.valueOf(cashback), cashback > 0);
        }
    }

    public String getCaption() {
        return caption;
    }

    public int getCashback() {
        return cashback;
    }

    public JSONObject getJsonCashback() {
        // Returns null when there is no cashback, so the caller can leave the field out.
        if (cashback <= 0) return null;
        try {
            JSONObject json = new JSONObject();
            json.put("tipe_cashback", tipe_cashback);
            json.put("caption", caption);
            json.put("jumlah_cashback", jumlah_cashback);
            json.put("minimum_pembelian", minimum_pembelian);
            json.put("maksimal_cashback", maksimal_cashback);
            json.put("hasil_cashback", cashback);
            return json;
        } catch (JSONException e) {
            GueUtils.logTryError(context, e);
            return null;
        }
    }

    public interface CashbackReturn {
        void isCashbackAvailable(String value, Boolean isAvailable);
    }
}
