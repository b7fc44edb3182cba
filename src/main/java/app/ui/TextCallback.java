/*
 * Delivers one text result to the caller through onResult.
 */
package app.ui;

public interface TextCallback {

        void onResult(String text);

}
