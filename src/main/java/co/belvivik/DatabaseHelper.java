/*
 * Keeps one row per key in a SQLite table that holds HTML text, an integer version and an optional
 * multi flag. A write replaces the whole row for its key. Each reader runs its own query and
 * returns a fallback (null or -1) when the key has no row. The multi value is read back only
 * through the checkout and transaction-detail keys.
 */
package co.belvivik;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Cache halaman HTML dari server (checkout, struk, detail transaksi, halaman transaksi dibuat),
 * disimpan per kunci bersama versi dan status multi.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String NAMA_DB = "cache_html.db";
    private static final String TABEL = "html_cache";

    public DatabaseHelper(Context context) {
        super(context, NAMA_DB, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABEL + " (kunci TEXT PRIMARY KEY, html TEXT, versi INTEGER, multi INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops every cached row and recreates the table; rows return only through
        // later updateData calls.
        db.execSQL("DROP TABLE IF EXISTS " + TABEL);
        onCreate(db);
    }

    public void updateData(String html, String kunci, int versi) {
        updateData(html, kunci, versi, null);
    }

    public void updateData(String html, String kunci, int versi, Integer multi) {
        ContentValues values = new ContentValues();
        values.put("kunci", kunci);
        values.put("html", html);
        values.put("versi", versi);
        // A null multi is stored as SQL NULL. Because REPLACE rewrites the whole row, the
        // three-argument overload also clears any multi previously stored for that key.
        values.put("multi", multi);
        getWritableDatabase().insertWithOnConflict(TABEL, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String getDataHtml(String kunci) {
        try (Cursor cursor = getReadableDatabase().query(TABEL, new String[]{"html"}, "kunci = ?", new String[]{kunci}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** versi yang tersimpan, -1 jika belum ada halaman */
    public int getVersiHtml(String kunci) {
        try (Cursor cursor = getReadableDatabase().query(TABEL, new String[]{"versi"}, "kunci = ?", new String[]{kunci}, null, null, null)) {
            // -1 lets callers compare against a server version without a separate existence check.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    private Integer getMulti(String kunci) {
        try (Cursor cursor = getReadableDatabase().query(TABEL, new String[]{"multi"}, "kunci = ?", new String[]{kunci}, null, null, null)) {
            // NULL maps to a Java null instead of 0, so callers can tell "not set" apart from a
            // stored 0.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : null;
        }
    }

    public Integer getMultiCheckoutStatus() {
        return getMulti("html_checkout");
    }

    public Integer getMultiTransaksiStatus() {
        return getMulti("html_detail_transaksi");
    }
}
