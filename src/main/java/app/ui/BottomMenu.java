/*
 * Builds a row of bottom tabs in the Activity's ln_bottom_menu layout, one inflated item per
 * title, and recolors them when one is clicked before passing the index to a TabSelectListener.
 * The per-tab title, icon and badge views are kept in lists at the same index as the titles, which
 * updateSelection and setBadgeText rely on. setItems creates the layout reference and those lists,
 * so it must run before every other method except setTabListener.
 */
package app.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obtedor.alibabafood.R;

import java.util.ArrayList;

public class BottomMenu {

    private Activity activity;
    private ArrayList<String> titles;
    private ArrayList<Integer> iconIds;
    private TabSelectListener tabListener;
    private ArrayList<TextView> numberViews;
    private ArrayList<TextView> titleViews;
    private ArrayList<ImageView> iconViews;
    private int selectedColor;
    private int unselectedColor;
    private int[] colorFilters;

    private LinearLayout menuLayout;

    public BottomMenu(Activity activity) {
        this.activity = activity;
        selectedColor = ContextCompat.getColor(activity, R.color.tab_selected_color);
        unselectedColor = ContextCompat.getColor(activity, R.color.tab_unselected_color);
    }

    private void buildTabs() {
        final LayoutInflater inflater = activity.getLayoutInflater();
        // The column count leaves out a hidden center tab and a hidden first tab, but the weight
        // sum set here is replaced after the loop by the sum of the tab weights.
        int numColumns = titles.size();
        if (UserSession.hasCenterButton)
            numColumns -= 1;
        if (!UserSession.firstTabEnabled)
            numColumns -= 1;
        menuLayout = activity.findViewById(R.id.ln_bottom_menu);
        menuLayout.setWeightSum(numColumns);

        numberViews = new ArrayList<>();
        titleViews = new ArrayList<>();
        iconViews = new ArrayList<>();

        int newWeight = 0;
        int weight;

        // Example: five titles with hasCenterButton set and firstTabEnabled cleared give weights
        // 0,1,1,0,1, so tabs 0 and 3 get zero width and the weight sum is 3.
        for (int i = 0; i < titles.size(); i++) {
            View itemLayout = inflater.inflate(R.layout.bottom_navigation_items, null);

            if (i == 3 && UserSession.hasCenterButton)
                weight = 0;
            else
                weight = 1;

            if (i == 0 && !UserSession.firstTabEnabled)
                weight = 0;

            newWeight += weight;

            LinearLayout linearItem = itemLayout.findViewById(R.id.ln_bottom_item);
            linearItem.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    weight
            ));
            // The tag carries the tab index as text so one listener shape serves every tab;
            // onClick parses it back.
            linearItem.setTag(String.valueOf(i));
            linearItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = Integer.parseInt(v.getTag().toString());
                    onTabClicked(index);
                }
            });

            TextView title = itemLayout.findViewById(R.id.tv_navigation_item);
            title.setText(titles.get(i));

            ImageView icon = itemLayout.findViewById(R.id.img_navigation_item);
            icon.setImageDrawable(ContextCompat.getDrawable(activity, iconIds.get(i)));
            if (colorFilters != null)
                icon.setColorFilter(colorFilters[i]);

            // The last tab starts in the selected color and all others in the unselected one; when
            // colorFilters is set, icons keep their per-tab filter and only titles are colored.
            if (i == titles.size() - 1) {
                if (colorFilters == null)
                    icon.setColorFilter(selectedColor);
                title.setTextColor(selectedColor);
            }
            else {
                if (colorFilters == null)
                    icon.setColorFilter(unselectedColor);
                title.setTextColor(unselectedColor);
            }

            TextView num = itemLayout.findViewById(R.id.tv_navigation_num);

            numberViews.add(num);
            titleViews.add(title);
            iconViews.add(icon);

            menuLayout.addView(itemLayout);
        }

        menuLayout.setWeightSum(newWeight);
    }

    /**
     * Resets every title to the unselected color, and every icon too when there are no per-tab
     * filters, then paints the one at index; index must be below the tab count.
     */
    private void updateSelection(int index) {
        for (int c = 0; c < titleViews.size(); c++) {
            titleViews.get(c).setTextColor(unselectedColor);
            if (colorFilters == null)
                iconViews.get(c).setColorFilter(unselectedColor);
        }
        titleViews.get(index).setTextColor(selectedColor);
        if (colorFilters == null)
            iconViews.get(index).setColorFilter(selectedColor);
    }

    /**
     * titles must hold Strings and icons drawable resource ids, with at least as many icons as
     * titles, since each title index reads the icon at the same index.
     */
    public void setItems(ArrayList titles, ArrayList icons) {
        this.titles = titles;
        this.iconIds = icons;

        buildTabs();
    }

    public void setTabListener(TabSelectListener listener) {
        tabListener = listener;
    }

    public void setMenuBackground(int color1) {
        menuLayout.setBackgroundColor(color1);
    }

    /**
     * The badge of the tab at index is raised above its siblings and made visible.
     */
    public void setBadgeText(int index, String badgeText) {
        TextView tv = numberViews.get(index);

        tv.setText(badgeText);
        tv.bringToFront();
        tv.setVisibility(View.VISIBLE);
    }

    /**
     * The listener is called without a null check, so setTabListener must run before any tab is
     * clicked.
     */
    public void onTabClicked(int index) {
        updateSelection(index);
        tabListener.onTabSelected(index);
    }

    /**
     * Recolors the tabs as a click would, but does not notify the listener.
     */
    public void refreshTab(int index, Boolean isUp) {
        updateSelection(index);
    }
}
