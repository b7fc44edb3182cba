/*
 * Builds a filter sheet from a JSON string and reports the user's choices to a
 * FilterActionListener. After construction, loadFilters fills the right column from "options" and
 * keeps the JSON so addPriceFilter can later read "pricesFiilter" from it, and show creates the
 * dialog lazily. Tapping a right-column row calls loadChildFilters, whose checkboxes write back
 * into the shared filterItems list, so ticks survive switching rows. Submit and clear both go
 * through applyFilters, which rebuilds selectedIds, dismisses the dialog and calls
 * onFiltersCleared or onFiltersApplied. setListener and show must both have run before either
 * button is pressed.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.util.AppUtils;

import com.obtedor.alibabafood.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two-column filter sheet. The right column holds top-level options (parrent 0) and then a price
 * row. The left column shows the children of the tapped row, or the price spinners. The listener
 * reads results through the FilterOption getters.
 */
public class FilterDialog {
    private Activity activity;
    private FilterActionListener listener;
    /**
     * Holds spinner text as shown, which may contain commas; the getters strip them.
     */
    private String minPrice = "";
    private String maxPrice = "";
    /**
     * Checked option ids, each followed by "-": for example "3-7-" for ids 3 and 7. Every
     * applyFilters rebuilds it.
     */
    private String selectedIds = "";
    private Dialog dialog;
    private View dialogView;
    private LinearLayout rightColumn, leftColumn;
    private List<FilterOption> filterItems;
    private Typeface typeface;
    private String optionsJson;
    private EditText minPriceInput, maxPriceInput;
    private Spinner minPriceSpinner, maxPriceSpinner;
    /**
     * Position of the min spinner, used to keep the max spinner at or above it.
     */
    private int selectedMinIndex = 0;
    private SwitchCompat availableSwitch;

    public FilterDialog(Activity activity) {
        this.activity = activity;
        initViews();
    }




    /**
     * Each call reparses optionsJson and inflates fresh spinners bound to the same price list. If
     * the key is missing or the JSON fails to parse, nothing is added to the left column.
     */
    private void addPriceFilter() {
        String[] pricesFilter = null;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        try {
            JSONObject json = new JSONObject(optionsJson);
            JSONArray prices = json.optJSONArray("pricesFiilter");

            if (prices != null) {
                pricesFilter = new String[prices.length()];
                for (int i = 0; i < prices.length(); i++) {
                    JSONObject options = prices.optJSONObject(i);
                    String price = options.optString("price");
                    pricesFilter[i] = price;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (pricesFilter != null) {
            View view = inflater.inflate(R.layout.filter_price_rowlist, null);

            minPriceSpinner = view.findViewById(R.id.sp_filter_pricefrom);

            TypefaceArrayAdapter minAdapter = new TypefaceArrayAdapter(activity,
                    (R.layout.simple_spinner), pricesFilter);
            minPriceSpinner.setAdapter(minAdapter);

            // This listener reads maxPriceSpinner, which is assigned below before the view is
            // added.
            minPriceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Only positions above 0 write minPrice, while selectedMinIndex follows every
                    // position.
                    if (position > 0) {
                        minPrice = minPriceSpinner.getSelectedItem().toString();
                    }

                    selectedMinIndex = position;

                    // Example: with max at 2 and min moved to 4, max is raised to 4; a max at 0 is
                    // left alone.
                    if ((maxPriceSpinner.getSelectedItemPosition() <= selectedMinIndex) &&
                            maxPriceSpinner.getSelectedItemPosition() > 0)
                        maxPriceSpinner.setSelection(selectedMinIndex);


                }

                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            maxPriceSpinner = view.findViewById(R.id.sp_filter_priceto);

            TypefaceArrayAdapter maxAdapter =
                    new TypefaceArrayAdapter(activity,
                            (R.layout.simple_spinner), pricesFilter);
            maxPriceSpinner.setAdapter(maxAdapter);

            maxPriceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 clears maxPrice, and any other position takes the shown text.
                    maxPrice = position > 0 ? maxPriceSpinner.getSelectedItem().toString() : "";
                    // A max below the min snaps back to the min's position with a toast: with min
                    // at 3 and max picked at 1, max ends at 3.
                    if (position < selectedMinIndex) {

                        maxPriceSpinner.setSelection(selectedMinIndex);
                        ToastHelper.showToast(activity, activity.getString(R.string.max_price_cannot_less_minmum_price));
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {

                }

            });

            leftColumn.addView(view);
        }

    }

    private void loadChildFilters(String parentId) {
        leftColumn.removeAllViews();


        // Id "0" is the synthetic price row from addPriceRow. Any other id must parse as an
        // integer, or parseInt throws.
        if (parentId.equals("0")) {
            addPriceFilter();
        } else {

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (int i = 0; i < filterItems.size(); i++) {
                // Children are the items whose parent equals the tapped row's id, found by
                // scanning the whole list.
                if (filterItems.get(i).getParentId() == Integer.parseInt(parentId)) {

                    View view = inflater.inflate(R.layout.filter_rows_chbx, null);

                    final FilterOption item = filterItems.get(i);
                    final CheckBox checkBox = view.findViewById(R.id.ch_filter_rows);

                    checkBox.setTypeface(typeface);
                    checkBox.setText(item.getName());

                    // The saved state is set before the listener is attached, so restoring it does
                    // not write back.
                    if (item.isChecked()) {
                        checkBox.setChecked(true);
                    }
                    // The index into filterItems is captured so the tick updates the shared item,
                    // which outlives this view.
                    final int index = i;
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            filterItems.get(index).setChecked(b);
                        }
                    });

                    leftColumn.addView(view);

                }


            }
        }

    }

    /**
     * Each top-level row is a title that, when tapped, loads its children into the left column and
     * is highlighted black on white.
     */
    private void addParentRow(final FilterOption item) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.filter_parrent_rows, null);

        final TextView textView = view.findViewById(R.id.filter_parrent_title);
        textView.setText(item.getName());

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetColors();

                loadChildFilters(item.getId());

                textView.setTextColor(Color.BLACK);
                textView.setBackgroundColor(Color.WHITE);
            }

            // Assumes each right-column child is a LinearLayout whose first child is a TextView;
            // any other shape makes these casts throw ClassCastException.
            private void resetColors() {

                for (int i = 0; i < rightColumn.getChildCount(); i++) {
                    LinearLayout linearLayout = (LinearLayout) rightColumn.getChildAt(i);
                    TextView textView = (TextView) linearLayout.getChildAt(0);
                    textView.setBackgroundColor(activity.getResources().getColor(R.color.filter_parrent_color));
                    textView.setTextColor(Color.WHITE);
                }


            }
        });
        rightColumn.addView(view);

    }

    /**
     * The price row is added only as a right-column row and never to filterItems, so it cannot
     * appear in selectedIds.
     */
    private void addPriceRow() {
        FilterOption item = new FilterOption();
        item.setId("0");
        item.setName(activity.getString(R.string.price));
        item.setParentId(0);
        item.setChecked(false);
        addParentRow(item);
    }

    /**
     * Unticks every option and empties both prices, so the applyFilters that follows always ends
     * in onFiltersCleared. The availability switch keeps its state.
     */
    private void clearFilters() {

        if (minPriceInput != null)
            minPriceInput.setText("");

        if (maxPriceInput != null)
            maxPriceInput.setText("");

        minPrice = "";
        maxPrice = "";

        for (int i = 0; i < filterItems.size(); i++) {
            filterItems.get(i).setChecked(false);
        }
        applyFilters();

        leftColumn.removeAllViews();

    }

    private void initViews() {
        filterItems = new ArrayList<>();

        typeface = AppUtils.getAppTypeface(activity);

        dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_filter, null);

        availableSwitch=dialogView.findViewById(R.id.switch_mojud);
        rightColumn =  dialogView.findViewById(R.id.ln_filter_right);
        leftColumn =  dialogView.findViewById(R.id.ln_filter_left);

        dialogView.findViewById(R.id.img_filter_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btSubmit =  dialogView.findViewById(R.id.bt_filter_submit);
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilters();
            }
        });

        dialogView.findViewById(R.id.tv_filter_removefilters).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearFilters();
            }
        });
    }

    private void applyFilters() {
        Boolean hasFilter = false;
        selectedIds = "";
        if (filterItems!=null && filterItems.size() > 0) {
            for (int i = 0; i < filterItems.size(); i++) {
                if (filterItems.get(i).isChecked()) {
                    selectedIds = selectedIds + filterItems.get(i).getId() + "-";
                    hasFilter = true;
                }
            }
        }
        // Requires show() to have created the dialog.
        dialog.dismiss();
        // Reports cleared only when no option is ticked and both prices are empty; the
        // availability switch is not considered.
        if(!hasFilter&&minPrice.equals("")&&maxPrice.equals("")){
            listener.onFiltersCleared();
        }else
        listener.onFiltersApplied();
    }

    private void createDialog() {
        dialog = new Dialog(activity, R.style.MaterialDialogSheet);
        dialog.setContentView(dialogView);
    }

    public void setListener(FilterActionListener listener) {
        this.listener = listener;
    }

    public void show() {

        // The dialog is built once and reused, so its views and selections persist between shows.
        if (dialog == null) {
            createDialog();
        }


        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.RIGHT);


        dialog.show();
    }

    /**
     * Commas are removed for the caller, so "1,250,000" becomes "1250000"; an empty result means
     * no minimum was chosen.
     */
    public String getMinPrice() {
        if (minPrice.contains(","))
            return minPrice.replaceAll(",", "");
        else return minPrice;
    }

    public String getMaxPrice() {
        if (maxPrice.contains(","))
            return maxPrice.replaceAll(",", "");
        else return maxPrice;
    }

    public String getSelectedIds() {
        return selectedIds;
    }

    /**
     * Reads the switch at call time; clearFilters does not reset it.
     */
    public String getAvailable() {
        if(availableSwitch.isChecked())
            return "1";
        else
            return "0";
    }

    /**
     * An option with a missing "parrent" reads as 0 and becomes a top-level row. Every option,
     * top-level or not, goes into filterItems.
     */
    public void loadFilters(String json) {
        rightColumn.removeAllViews();
        // A new list replaces the old one, which drops earlier ticks; the left column is not
        // cleared here.
        filterItems = new ArrayList<>();

        optionsJson=json;
        try {
            JSONObject mainObject = new JSONObject(optionsJson);
            JSONArray prices = mainObject.optJSONArray("options");

            if (prices != null && prices.length() > 0) {

                for (int i = 0; i < prices.length(); i++) {
                    JSONObject options = prices.optJSONObject(i);
                    String id = options.optString("id");
                    String name = options.optString("name");
                    int parentId = options.optInt("parrent");

                    FilterOption item = new FilterOption();
                    item.setId(id);
                    item.setName(name);
                    item.setParentId(parentId);
                    item.setChecked(false);

                    if (parentId == 0) {
                        addParentRow(item);
                    }

                    filterItems.add(item);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Added after the options, so the price row is always last, even when parsing failed.
        addPriceRow();

    }

}
