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
    /**
     * Shows a long toast whose view is a custom TextView in the number font.
     */
    public static void showToast(Context context, String text) {
        Typeface font = ResourcesCompat.getFont(context, R.font.iransans_number);
        LinearLayout.LayoutParams LLParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);

        TextView vi = new TextView(context);
        vi.setBackgroundColor(Color.parseColor("#cc273D74"));
        vi.setBackgroundResource(R.drawable.tags_rounded_corners);
        vi.setTextColor(Color.WHITE);
        // getDimension already returns pixels, so the size is set in PX units to avoid scaling it
        // twice.
        vi.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.toast));
        vi.setTypeface(font);
        // Padding is in raw pixels, not dp.
        vi.setPadding(10, 10, 10, 12);
        vi.setText(text);
        vi.setLayoutParams(LLParams2);
        vi.setGravity(Gravity.RIGHT);
        toast.setView(vi);
        toast.show();
    }
}
