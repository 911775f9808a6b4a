/*
 * Single-method callback with no arguments and no result, named onUlasanCreated.
 */
package co.belvivik.ULASAN;

public interface UlasanListener {
    void onUlasanCreated();
}
