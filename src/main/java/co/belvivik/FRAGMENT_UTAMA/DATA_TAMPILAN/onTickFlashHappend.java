/*
 * Listener that Flashsale calls with the formatted remaining time, then once when the countdown
 * finishes.
 */
package co.belvivik.FRAGMENT_UTAMA.DATA_TAMPILAN;

public interface onTickFlashHappend {

    void onTick(String waktu);

    void onFinised();
}
