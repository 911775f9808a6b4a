/*
 * Checks that EditTextCurrency shows digits grouped with dots, and that its clean getters return
 * the bare number, 0 or an empty string when empty, and drop stray characters and leading zeros.
 */
package id.costum;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;

import co.belvivik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditTextCurrencyTest {

    private EditTextCurrency baru() {
        // The view is given a context wrapped in AppTheme so it can read the app's theme
        // attributes.
        return new EditTextCurrency(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
    }

    @Test
    public void angkaTampilDenganTitikRibuan() {
        EditTextCurrency edit = baru();
        edit.setText("1500000");
        assertEquals("1.500.000", edit.getText().toString());
        assertEquals(1500000, edit.getCleanIntValue());
        assertEquals("1500000", edit.getCleanIntValueString());
    }

    @Test
    public void kosongDanNol() {
        EditTextCurrency edit = baru();
        assertEquals(0, edit.getCleanIntValue());
        // When empty, the int getter gives 0 while the string getter gives "".
        assertEquals("", edit.getCleanIntValueString());
        edit.setText("0");
        assertEquals("0", edit.getText().toString());
        // The dot is dropped and the leading zeros removed, so "007.50" becomes 750, not a decimal
        // value.
        edit.setText("007.50");
        assertEquals("750", edit.getText().toString());
        assertEquals(750, edit.getCleanIntValue());
    }
}
