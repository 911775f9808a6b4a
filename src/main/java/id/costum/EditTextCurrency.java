/*
 * A numeric EditText that reformats its own text after every change. A watcher strips non-digits,
 * drops leading zeros, groups the digits in threes with dots, and writes the result back with the
 * cursor at the end. The sedangFormat flag keeps the watcher from reacting to its own setText. The
 * getters read the value back without dots, as a string or as an int.
 */
package id.costum;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

// EditText nominal: angka diketik tampil dengan titik ribuan (1.500.000)
public class EditTextCurrency extends AppCompatEditText {
    /**
     * True only while the watcher is writing its own formatted text.
     */
    private boolean sedangFormat = false;

    public EditTextCurrency(Context context) {
        super(context);
        init();
    }

    public EditTextCurrency(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextCurrency(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (sedangFormat) return;
                String hasil = formatRibuan(s.toString().replaceAll("\\D+", ""));
                // Writing only when the text differs ends the cycle: a text that is already
                // formatted produces equal output.
                if (!hasil.equals(s.toString())) {
                    sedangFormat = true;
                    setText(hasil);
                    // Puts the cursor at the end: after typing a fourth digit, 1500 shows as 1.500
                    // with the cursor after the last 0.
                    setSelection(hasil.length());
                    sedangFormat = false;
                }
            }
        });
    }

    static String formatRibuan(String angka) {
        // Leading zeros are dropped but one digit is kept, so 0075 becomes 75 and 000 becomes 0;
        // an empty string stays empty.
        angka = angka.replaceFirst("^0+(?=\\d)", "");
        StringBuilder hasil = new StringBuilder();
        for (int i = 0; i < angka.length(); i++) {
            // A dot goes before each position whose count of remaining digits is a multiple of 3.
            // For 1500000 (length 7), dots fall before i=1 and i=4, giving 1.500.000.
            if (i > 0 && (angka.length() - i) % 3 == 0) hasil.append('.');
            hasil.append(angka.charAt(i));
        }
        return hasil.toString();
    }

    // angka saja tanpa titik, "" jika kosong
    public String getCleanIntValueString() {
        if (getText() == null) return "";
        return getText().toString().replaceAll("\\D+", "");
    }

    public int getCleanIntValue() {
        String angka = getCleanIntValueString();
        // An empty field reads as 0.
        if (angka.isEmpty()) return 0;
        try {
            return Integer.parseInt(angka);
        } catch (NumberFormatException e) {
            // Only ASCII digits remain, so parsing fails only on overflow; anything above
            // 2147483647 is capped at Integer.MAX_VALUE.
            return Integer.MAX_VALUE;
        }
    }
}
