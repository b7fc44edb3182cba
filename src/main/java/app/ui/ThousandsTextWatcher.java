/*
 * Reformats the number in an EditText as the user types, inserting grouping separators every three
 * digits and keeping at most two decimal places, while holding the cursor near where it was.
 * onTextChanged records whether a decimal separator is present; afterTextChanged then strips the
 * grouping separators, parses, reformats with the integer or the decimal format and restores the
 * cursor. Both separators follow DecimalFormat's default locale.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.ParseException;

public class ThousandsTextWatcher implements TextWatcher {

    /**
     * Set in onTextChanged for the text about to be formatted, and read in afterTextChanged to
     * choose the format.
     */
    private boolean    hasDecimal;
    private EditText   editText;
    private DecimalFormat integerFormat;
    private DecimalFormat decimalFormat = new DecimalFormat("#,###.##");

    public ThousandsTextWatcher(EditText editText) {
        // Always showing the separator keeps a trailing one, so "12." stays "12." while decimals
        // are still to come.
        decimalFormat.setDecimalSeparatorAlwaysShown(true);
        integerFormat = new DecimalFormat("#,###");
        this.editText = editText;
        hasDecimal = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        hasDecimal = s.toString().contains(String.valueOf(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator()));
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Detached while setting text, since setText would call afterTextChanged again and
        // recurse; it is reattached at the end, even after a parse error.
        editText.removeTextChangedListener(this);
        try {
            int inilen, endlen;
            inilen = editText.getText().length();

            String v = editable.toString().replace(String.valueOf(decimalFormat.getDecimalFormatSymbols().getGroupingSeparator()), "");
            // Text that is not a number, including an empty field, throws ParseException and is
            // left as typed.
            Number n = decimalFormat.parse(v);
            int cp = editText.getSelectionStart();
            if (hasDecimal) {
                // Keeps the fraction digits typed so far (up to the format's two), zeros included,
                // so "1.0" stays "1.0" on the way to "1.05".
                String fraction = v.substring(v.indexOf(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator()) + 1);
                decimalFormat.setMinimumFractionDigits(Math.min(fraction.length(), 2));
                editText.setText(decimalFormat.format(n));
            } else {
                editText.setText(integerFormat.format(n));
            }
            endlen = editText.getText().length();
            // Shifts the cursor by the change in length: "1234" with the cursor at 4 becomes
            // "1,234", so the cursor moves to 5.
            int sel = (cp + (endlen - inilen));
            if (sel > 0 && sel <= editText.getText().length()) {
                editText.setSelection(sel);
            } else {
                // otherwise put the cursor before the last character
                editText.setSelection(editText.getText().length() - 1);
            }
        } catch (NumberFormatException nfe) {
        } catch (ParseException e) {
        }

        editText.addTextChangedListener(this);
    }
}
