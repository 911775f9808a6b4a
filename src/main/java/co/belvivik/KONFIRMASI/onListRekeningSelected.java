/*
 * Callback that passes the account chosen in the change-account dialog back to its caller.
 */
package co.belvivik.KONFIRMASI;

import co.belvivik.DATA_OBJEK.list_rek;

public interface onListRekeningSelected {
    void onListRekeningSelected(list_rek list_rek);
}
