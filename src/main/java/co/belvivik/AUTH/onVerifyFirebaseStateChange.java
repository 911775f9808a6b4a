/*
 * Callbacks reporting that a phone code was sent and how verification ended.
 */
package co.belvivik.AUTH;

public interface onVerifyFirebaseStateChange {
    void onVerifyCompleted(boolean isVerified, String smsCode);

    void onPhoneCodeSent();
}
