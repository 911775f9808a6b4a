/*
 * Single-method callback that hands its implementer one boolean, onSuccess.
 */
package co.belvivik.KONFIRMASI.KOSTUM_TRANSAKSI;

public interface OnOngkirSelected {
    public void OnOngkirSelected(boolean onSuccess);
}
