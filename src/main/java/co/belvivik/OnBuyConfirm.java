/*
 * Callbacks for a confirmed purchase: either one item with quantity, notes, extra notes and a
 * variant, or a bulk list for one product.
 */
package co.belvivik;

import java.util.ArrayList;

import org.json.JSONObject;

public interface OnBuyConfirm {
    void OnBuyConfirmed(String id_barang, String jumlah_item, String catatan, JSONObject catatan_tambahan, String id_varian);

    void OnBuyConfirmedBulk(String id_barang, ArrayList<String> list_bulk);
}
