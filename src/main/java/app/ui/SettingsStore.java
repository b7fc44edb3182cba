/*
 * Keeps the selected city and shop in the private "settings" SharedPreferences file and mirrors
 * them in public fields. The constructor loads the stored values; saveCity and saveShop update the
 * fields and write the same keys synchronously with commit.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {

    private SharedPreferences prefs;
    private Context context;
    public String cityId = "0";
    public String cityName = "";
    public String shopId = "0";
    public String shopCategory = "";

    public SettingsStore(Context context) {
        this.context = context;

        loadSettings();
    }

    private void loadSettings() {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Missing keys give cityId "0", cityName "", shopId "0" and shopCategory "0", so the ""
        // initializer of shopCategory never survives construction.
        cityId = prefs.getString("cityId", "0");
        cityName = prefs.getString("cityName", "");
        shopId = prefs.getString("forushahId", "0");
        prefs.getString("forushahName", "0");
        shopCategory = prefs.getString("forushahCat", "0");
    }

    public void saveCity (String cityId, String cityName) {
        SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        this.cityId = cityId;
        this.cityName = cityName;
        editor.putString("cityId", cityId);
        editor.putString("cityName", cityName);
        editor.commit();
    }

    public void saveShop (String shopId, String shopName, String shopCategory) {
        SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();

        this.shopId = shopId;
        this.shopCategory = shopCategory;
        editor.putString("forushahId", shopId);
        // The shop name is stored under forushahName, but no field keeps it.
        editor.putString("forushahName", shopName);
        editor.putString("forushahCat", shopCategory);
        editor.commit();
    }

}
