/*
 * Shows a one-time full-screen image popup described by a JSON object. The constructor checks and
 * clears a "showPopUp" flag in the "settings" preferences, builds the dialog with a clickable
 * image and a close button, then starts a one-second tick loop. The loop shows the dialog on its
 * second tick and dismisses it once the tick count reaches the popup duration plus two.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import app.util.AppUtils;

import com.bumptech.glide.Glide;
import com.obtedor.alibabafood.R;

import org.json.JSONObject;

public class PopupAd {
    private Dialog dialog;
    /**
     * Tick counter shared by the countdown runnable; starts at 0 and is never reset.
     */
    private int shownSeconds = 0;

    public PopupAd(Context context, JSONObject extras) {

        final SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean showPopUp = prefs.getBoolean("showPopUp", true);

        if (showPopUp) {

            // show the popup only once
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("showPopUp", false);
            // Committed before anything is shown, so a later PopupAd finds the flag false, builds
            // nothing and leaves dialog null.
            editor.commit();

            final String linkType = extras.optString("poplink_type");
            final String link = extras.optString("poplink");
            // Missing keys give "" for the strings and 0 for popDuration.
            int duration = extras.optInt("popDuration");
            String popImg = extras.optString("popImg");

            dialog = new Dialog(context, R.style.DialogStylerTransparent);
            dialog.setContentView(R.layout.dialog_popup);

            ImageView img = dialog.findViewById(R.id.img_dialogpupup);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.navigate(context, linkType, link);
                }
            });

            Glide.with(context).load(context.getString(R.string.url) + "Opitures/" + popImg).into(img);

            dialog.findViewById(R.id.img_dialogpupup_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            startCountdown(duration + 2);
        }
    }

    private void startCountdown(final int seconds) {

        final Handler handler = new Handler();
        final boolean[] stopped = {false};
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The first tick runs at once, then one runs per second. With popDuration 5,
                // seconds is 7: the dialog shows at about 1 s (tick 2) and is dismissed at about 6
                // s (tick 7), so it stays up for roughly 5 s. With popDuration 0, both happen in
                // the same tick.
                shownSeconds++;

                // show dialog after 2 seconds
                if (shownSeconds == 2)
                    showFullscreenDialog();

                if (shownSeconds >= seconds) {
                    dialog.dismiss();
                    stopped[0] = true;
                }

                if (!stopped[0])
                    handler.postDelayed(this, 1000);
            }
        });

    }

    private void showFullscreenDialog() {

        // Sets the window animation and a full-screen size; the size is applied right after
        // show().
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        // make the dialog fill the screen
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }
}
