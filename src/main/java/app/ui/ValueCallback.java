/*
 * Reports a single chosen value, as a String, through onValueChosen.
 */
package app.ui;

public interface ValueCallback {

    void onValueChosen(String value);
}
