/*
 * Array adapter that applies the app typeface to every row, both in the closed view and in the
 * drop-down list.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.util.AppUtils;

public class TypefaceArrayAdapter extends ArrayAdapter<String> {
    Typeface typeface;
    public TypefaceArrayAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
        // The context must be an Activity, and the row layout's root must be a TextView, because
        // both view methods cast the result.
        typeface = AppUtils.getAppTypeface((Activity) context);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView) super.getDropDownView(position, convertView, parent);
        v.setTypeface(typeface);
        return v;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView) super.getView(position, convertView, parent);
        v.setTypeface(typeface);
        return v;
    }
}
