/*
 * Four constants naming PIN modes, from unlock to payment confirmation.
 */
package id.CircleIndicator;

public enum PinType {
    UNLOCK, SET_NEW, RESET_PIN, CONFIRM_PAYMENT
}
