/*
 * Receives the index of the tab chosen in BottomMenu.
 */
package app.ui;

public interface TabSelectListener {
    public void onTabSelected(int selectedTabIndex);
}
