/*
 * Callback that receives the position of a clicked item.
 */
package app.ui;

public interface PositionListener {
    void onItemClicked(int position);
}
