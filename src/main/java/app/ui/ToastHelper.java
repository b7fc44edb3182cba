/*
 * Shows a long toast whose view is a single styled TextView, with the bundled number font, white
 * right-aligned text and a rounded background, in place of the default toast view.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtedor.alibabafood.R;
import androidx.core.content.res.ResourcesCompat;

public class ToastHelper {
    public static void showToast(Context context, String text) {
        Typeface font = ResourcesCompat.getFont(context, R.font.iransans_number);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);

        TextView textView = new TextView(context);
        textView.setBackgroundColor(Color.parseColor("#cc273D74"));
        textView.setBackgroundResource(R.drawable.tags_rounded_corners);
        textView.setTextColor(Color.WHITE);
        // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.toast));
        textView.setTypeface(font);
        // Padding is in raw pixels: 12 at the bottom and 10 on the other sides.
        textView.setPadding(10, 10, 10, 12);
        textView.setText(text);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.RIGHT);
        toast.setView(textView);
        toast.show();
    }
}
