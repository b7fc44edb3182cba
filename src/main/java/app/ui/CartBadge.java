/*
 * Drives a cart badge on the hosting activity: the constructor opens the cart store, binds the
 * count text and the card, makes the card open Home with extra "for" set to 1, then fills the
 * badge once without animation. refreshCount shows either the item count or a formatted sum of the
 * cart, chosen by a boolean resource, and can shake the card.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.obtedor.alibabafood.Home;
import com.obtedor.alibabafood.R;

import app.util.AppUtils;

public class CartBadge {
    private Activity activity;
    private TextView countView;
    private CardView cartCard;
    private CartDatabase cartStore;
    /**
     * Read once from a boolean resource; true shows the item count, false shows the sum.
     */
    private Boolean showCountOnBottom;
    public CartBadge(Activity activity) {
        this.activity = activity;
        // Opened here; refreshCount reads every count from it and closes it.
        cartStore = new CartDatabase(activity);
        cartStore.open();
        showCountOnBottom = activity.getResources().getBoolean(R.bool.display_num_on_bottom_sabad);
        countView = activity.findViewById(R.id.tvjamsabad);
        cartCard = activity.findViewById(R.id.ln_sabad_bottom);
        cartCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, Home.class);
                intent.putExtra("for", 1);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.go_up, R.anim.go_down);
            }
        });
        refreshCount(false);
    }

    public void refreshCount(Boolean withAnim) {

        if (showCountOnBottom)
            countView.setText("" + cartStore.getCount("0"));
        else {

            final String sum = cartStore.getSum("0");
            // A sum of "0" (after trimming) shows a padded "  0  " instead of a formatted value;
            // any other sum goes through formatThousands.
            if (!sum.trim().equals("0"))
                countView.setText(AppUtils.formatThousands(sum));
            else
                countView.setText("  0  ");
        }
        // Closed once read; the next refresh reopens it.
        cartStore.closeDb();



        if (withAnim) {
            final Animation animShake = AnimationUtils.loadAnimation(activity, R.anim.shake);
            cartCard.startAnimation(animShake);
            final Handler handler = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    cartCard.clearAnimation();
                }
            };
            // Clears the shake 600 ms later on this thread's looper, returning the card to its
            // resting state.
            handler.postDelayed(r, 600);
        }
    }
}
