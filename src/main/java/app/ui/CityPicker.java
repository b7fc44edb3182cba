/*
 * Fetches the city list from the server as soon as it is constructed, then shows the names in a
 * ListPickerDialog. The response goes through AppUtils.parseCities into the cities field, which
 * both the dialog setup and the selection callback read; a dialog is shown only when that list is
 * non-null. Picking a name looks the matching CityItem back up, stores its id and name through
 * SettingsStore and starts Home.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import app.adapters.CityItem;
import app.util.AppUtils;
import com.obtedor.alibabafood.Home;
import com.obtedor.alibabafood.R;

import java.util.List;

public class CityPicker {
    private Activity activity;
    private List<CityItem> cities;

    public CityPicker(Activity activity) {
        this.activity = activity;
        // The dialog is shown from the response callback, not from this constructor, so the caller
        // gets nothing to wait on.
        loadCities();
    }

    private void loadCities() {
        HttpGetTask task = new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                // The string "errordade" is treated as failure: a toast is shown and no dialog.
                if (result.equals("errordade")) {
                    ToastHelper.showToast(activity, activity.getString(R.string.problem));
                } else {
                    cities = AppUtils.parseCities(result);
                    if (cities != null) {
                        showCityPicker();
                    }
                }
            }
        }, Boolean.TRUE, activity, "");

        String url = activity.getString(R.string.url) + "/getShahrha.php";
        task.execute(url);
    }

    private void showCityPicker() {
        // Names are copied in list order so each entry matches cities.get(i); the picker only
        // returns text, so the lookup below depends on that order.
        String[] cityNames = new String[cities.size()];
        for (int i = 0; i < cities.size(); i++) {
            cityNames[i] = cities.get(i).getName();
        }

        String title = activity.getString(R.string.choose_city);
        Drawable icon = activity.getResources().getDrawable(R.drawable.iran_map);
        SettingsStore settings = new SettingsStore(activity);

        new ListPickerDialog(new TextSubmitListener() {
            @Override
            public void onSubmit(String selectedCity) {
                for (int i = 0; i < cities.size(); i++) {
                    // The chosen text is mapped back by name, so if two cities share a name the
                    // first one in the list wins.
                    if (cities.get(i).getName().equals(selectedCity)) {
                        CityItem selectedCityItem = cities.get(i);
                        SettingsStore settings = new SettingsStore(activity);
                        settings.saveCity(selectedCityItem.getId(), selectedCityItem.getName());
                        Intent homeIntent = new Intent(activity, Home.class);
                        activity.startActivity(homeIntent);
                        break;
                    }
                }
            }
        }, activity, cityNames, icon, title, settings.cityName);
    }
}
