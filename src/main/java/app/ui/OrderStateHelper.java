package app.ui;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obtedor.alibabafood.R;

import java.util.List;

import app.util.AppUtils;

/**
 * Shows an order's progress steps in the activity's ln_orderdetails_states row, one label per step
 * from right to left, reached steps in the selected tab colour and the rest in the unselected one.
 */
public class OrderStateHelper {
    private Activity activity;

    public OrderStateHelper(Activity activity) {
        this.activity = activity;
    }

    public void setStates(List<OrderState> states) {
        LinearLayout row = activity.findViewById(R.id.ln_orderdetails_states);
        row.removeAllViews();
        for (OrderState state : states) {
            TextView step = new TextView(activity);
            step.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            step.setGravity(Gravity.CENTER);
            step.setTypeface(AppUtils.getAppTypeface(activity));
            step.setText(state.name);
            step.setTextColor(ContextCompat.getColor(activity, state.stat == 1 ? R.color.tab_selected_color : R.color.tab_unselected_color));
            row.addView(step, 0);
        }
    }
}
