/*
 * Five print categories as plain enum constants, with no fields or behaviour.
 */
package co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING;

public enum AutoDetectPrint {
    PLN,
    PULSA,
    VOUCHER,
    STANDART,
    PASCABAYAR;
}
