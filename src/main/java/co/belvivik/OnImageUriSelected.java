/*
 * Callback that returns a chosen image as both a Uri and a path string.
 */
package co.belvivik;

import android.net.Uri;

public interface OnImageUriSelected {
    void OnImageUriSelected(Uri uri, String path);
}
