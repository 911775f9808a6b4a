package co.belvivik.KONFIRMASI;

/**
 * membedakan kategari transaksi yang terjadi
 */
public enum TipeTransaksi {
    EKSPEDISI,
    KOSTUM,
    DIGITAL,
    DELIVERY,
    DELIVERY_COD,
    COD_JNT,
    COD_MANUAL
}
