/*
 * Receives a picked phone number together with its key.
 */
package id.webview;

public interface JsKontakCallback {

    void onKontakSelected(String keymap, String nomor);
}
