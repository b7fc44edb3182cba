/*
 * Builds an intro slideshow from a JSON string passed in the launching intent. When the user
 * finishes or skips it, the code records that the intro was seen and moves on to the main screen.
 * onCreate turns each entry of the "contacts" array into a GalleryFragment slide. The done and
 * skip callbacks both end in finishIntro, which writes the preference flag before starting
 * MainActivity.
 */
package com.obtedor.alibabafood;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.util.GalleryFragment;

import com.github.appintro.AppIntro;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_AppIntro extends AppIntro {

    /**
     * Uses commit(), which writes synchronously, so "appintro" is stored as false before the
     * method goes on. MainActivity receives withoutWaiting as the string "true", not a boolean.
     */
    private void finishIntro() {
        SharedPreferences preferences = getSharedPreferences("shinaweb",
                Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("appintro", false);
        editor.commit();

        Intent intent = new Intent(Act_AppIntro.this, MainActivity.class);
        intent.putExtra("withoutWaiting", "true");
        startActivity(intent);

        // Passing 0 for both animations removes the transition. finish() then takes the intro off
        // the back stack, so Back does not return to it.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            String appIntroAll = bundle.getString("appintro");

            try {
                JSONObject intro = new JSONObject(appIntroAll);
                JSONArray slides = intro.optJSONArray("contacts");

                if (slides != null) {
                    for (int i = 0; i < slides.length(); i++) {
                        JSONObject slide = slides.optJSONObject(i);
                        Fragment fragment = new GalleryFragment();

                        // Create a new Bundle object to store the arguments for the fragment.
                        Bundle args = new Bundle();
                        // Keys are numbered from 1. The slide at index 0 gets img="p1" and its
                        // image URL under "src1", and index 1 gets "p2" and "src2". The number in
                        // the src key always matches the number in the img value.
                        args.putString("img", "p" + (i + 1));
                        args.putString("src" + (i + 1), slide.optString("img"));

                        // Set the arguments for the fragment.
                        fragment.setArguments(args);
                        addSlide(fragment);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Bar colour and skip/done labels are set after the slides are added; they apply to every
        // slide.
        setBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSeparatorColor(Color.GRAY);

        setSkipText("رد کردن");
        setDoneText("شروع");

    }


    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        finishIntro();
    }

    @Override
    protected void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        finishIntro();
    }

}
