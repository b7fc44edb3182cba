/*
 * Shows a list of strings in a dialog with an optional icon and a search box, and passes the
 * tapped string to a TextSubmitListener. Typing in the search box swaps the list between the full
 * adapter and a new adapter over the matching items; the searching flag and filteredItems record
 * which array the visible positions refer to, so the click handler can map a position back to its
 * text. The dialog is shown from the constructor and closes after one pick.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppUtils;
import com.obtedor.alibabafood.R;

import java.util.ArrayList;

public class ListPickerDialog {
    private String[] items;
    private Drawable icon;
    private TextSubmitListener callback;
    private Activity activity;
    private String title;
    private Typeface font;
    /**
     * True while the search box holds text; list positions then index filteredItems instead of
     * items.
     */
    private Boolean searching = Boolean.FALSE;
    private ArrayList<String> filteredItems;

    public ListPickerDialog(TextSubmitListener callback, Context context, String[] items, Drawable icon, String title, String extra) {
        this.callback = callback;
        this.items = items;
        this.icon = icon;
        this.activity = (Activity) context;
        this.title = title;
        this.font = AppUtils.getAppTypeface(activity);
        showDialog();
    }

    private void showDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_list_ln);
        TextView titleView = dialog.findViewById(R.id.ostan_shahrestan);
        titleView.setTypeface(font);
        titleView.setText(title);
        ImageView iconView = dialog.findViewById(R.id.dialoglist_icon);
        // A null icon hides the image view entirely.
        if (icon == null) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageDrawable(icon);
        }
        final ListView list = dialog.findViewById(R.id.lv);
        final CityListAdapter adapter = new CityListAdapter(activity, items);
        list.setAdapter(adapter);
        final EditText searchField = dialog.findViewById(R.id.et_search);
        // With no items there is nothing to filter, so the search box is hidden.
        if (items.length == 0) {
            searchField.setVisibility(View.GONE);
        }
        searchField.setTypeface(font);
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The match is a case-sensitive substring test: for items {"Tabriz", "Tehran"} the
                // filter "ab" keeps only "Tabriz", at position 0.
                String filter = searchField.getText().toString();
                if (filter.length() == 0) {
                    searching = Boolean.FALSE;
                    // Clearing the text restores the original adapter, so positions again index
                    // items.
                    list.setAdapter(adapter);
                } else {
                    searching = Boolean.TRUE;
                    filteredItems = new ArrayList<>();
                    for (int i = 0; i < items.length; i++) {
                        if (items[i].contains(filter)) {
                            filteredItems.add(items[i]);
                        }
                    }
                    // CityListAdapter takes an array, so the matches are copied into one in the
                    // same order.
                    String[] filtered = new String[filteredItems.size()];
                    for (int i = 0; i < filteredItems.size(); i++) {
                        filtered[i] = filteredItems.get(i);
                    }
                    CityListAdapter filteredAdapter = new CityListAdapter(activity, filtered);
                    list.setAdapter(filteredAdapter);
                }
            }
        });

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // Width and height both wrap the content; these attributes and the transparent background
        // are set after show().
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i belongs to whichever adapter is current, so the flag picks the array
                // it came from.
                if (searching) {
                    callback.onSubmit(filteredItems.get(i));
                } else {
                    callback.onSubmit(items[i]);
                }
                // The dialog closes after the first pick, so the callback runs at most once per
                // tap.
                dialog.dismiss();
            }
        });
    }
}
