package com.obtedor.alibabafood;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CityAdapter;
import app.ui.HttpGetTask;
import app.ui.SettingsStore;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;
import app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: loads the start-up settings (getSettings.php) into the "settings" preferences,
 * shows the intro on the first run, then opens Home, or first the city list in a multi-city build
 * when no city is saved. Act_AppIntro comes back here with "withoutWaiting", and the settings just
 * loaded are not asked for again.
 */
public class MainActivity extends AppCompatActivity {

    // the "settings" keys that other screens read with getInt, getString or getBoolean and nothing
    // else writes
    private static final String[] INT_KEYS = {"app_cat_like_digi", "details_instead_dialog", "op_kifpul",
            "kharid_ba_sabtenam", "nemayeshgahi", "tickets", "shared_num_tickets", "unreadMsgbox", "drawer_customerclub",
            "weblog_enable", "invite_friend_enable", "dis_faq", "dis_rules", "dis_aboutus", "dis_contactus",
            "dis_instagram", "dis_telegram", "dis_peygiri", "dis_sabeghe", "dis_help", "dis_reqkala",
            "drawer_icons_blackwhite", "hide_product_lists"};
    private static final String[] STRING_KEYS = {"kif", "emtiazUser", "call", "facebook", "twitter", "instagram",
            "telegram", "whatsapp", "shared_font", "avatar", "name", "famil", "dates"};
    private static final String[] BOOLEAN_KEYS = {"emtiazModule"};

    /**
     * Stores the keys the reply holds, each as the type its readers ask for; a key the reply lacks
     * keeps its stored value, so the readers' defaults stand until the server sends one.
     */
    public static void saveSettings(Context context, JSONObject reply) {
        SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        for (String key : INT_KEYS)
            if (reply.has(key)) editor.putInt(key, reply.optInt(key));
        for (String key : STRING_KEYS)
            if (reply.has(key)) editor.putString(key, reply.optString(key));
        for (String key : BOOLEAN_KEYS)
            if (reply.has(key)) editor.putBoolean(key, reply.optBoolean(key));
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSettings();
            }
        });

        if ("true".equals(getIntent().getStringExtra("withoutWaiting")))
            openHome();
        else
            loadSettings();
    }

    private void loadSettings() {
        findViewById(R.id.retry).setVisibility(View.GONE);
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        long n = (long) Math.floor(Math.random() * 9E9) + 1000000000L;
        new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                try {
                    JSONObject reply = new JSONObject(result);
                    saveSettings(MainActivity.this, reply);

                    // the intro shows until Act_AppIntro writes shinaweb/appintro = false
                    JSONObject intro = reply.optJSONObject("appintro");
                    if (intro != null && getSharedPreferences("shinaweb", Context.MODE_PRIVATE).getBoolean("appintro", true)) {
                        Intent intent = new Intent(MainActivity.this, Act_AppIntro.class);
                        intent.putExtra("appintro", intro.toString());
                        startActivity(intent);
                        finish();
                    } else {
                        openHome();
                    }
                } catch (JSONException e) {
                    // "errordade" or a broken reply: offer to try again
                    ToastHelper.showToast(MainActivity.this, getString(R.string.nointernet));
                    findViewById(R.id.retry).setVisibility(View.VISIBLE);
                }
            }
        }, false, this, "").execute(getString(R.string.url) + "getSettings.php?uid=" + AppUtils.getUserId(this)
                + "&p=" + AppUtils.getLoginDefaultPass(this) + "&n=" + n);
    }

    private void openHome() {
        if (AppUtils.isChandShahre(this) && new SettingsStore(this).cityId.equals("0")) {
            showCities();
            return;
        }
        startActivity(new Intent(this, Home.class));
        finish();
    }

    /**
     * The city list of a multi-city build; CityAdapter saves the tapped city and opens Home.
     */
    private void showCities() {
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                if (result.equals("errordade")) {
                    ToastHelper.showToast(MainActivity.this, getString(R.string.nointernet));
                    findViewById(R.id.retry).setVisibility(View.VISIBLE);
                    return;
                }
                findViewById(R.id.ln_cities).setVisibility(View.VISIBLE);
                RecyclerView cities = findViewById(R.id.rc_cities);
                cities.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                cities.setAdapter(new CityAdapter(MainActivity.this, AppUtils.parseCities(result)));
            }
        }, false, this, "").execute(getString(R.string.url) + "getShahrha.php");
    }
}
