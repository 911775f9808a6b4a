/*
 * Callback that reports whether a PIN check passed.
 */
package co.belvivik;

public interface OnPinChecked {
    void isPinValid(boolean isPinValid);
}
