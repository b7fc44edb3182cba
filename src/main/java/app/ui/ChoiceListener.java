/*
 * Callback for MessageDialog's buttons: 1 is ok, 2 cancel, 3 the third.
 */
package app.ui;

public interface ChoiceListener {
    void onChoice(int choice);
}
