package app.ui;

import android.app.Activity;

/**
 * One text row per name, in the app typeface. Position i shows names[i].
 */
public class CityListAdapter extends TypefaceArrayAdapter {
    public CityListAdapter(Activity activity, String[] names) {
        super(activity, android.R.layout.simple_list_item_1, names);
    }
}
