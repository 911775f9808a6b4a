package co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI;

public interface OnEditPrintFinish {
    /**
     * Call this if edit print success
     * @param data data transaksinya
     * @param nomer_pembayaran nomor pembayaran transaksi
     * @param url only edit url
     */
    void onEditPrintFinish(TransaksiClass data, String nomer_pembayaran, String url);

    /**
     * Call this if edit print kostum url finish
     * @param nomer_pembayaran nomor pembayaran transaksi
     */
    void onEditKostumStrukFinish(String nomer_pembayaran);
}
