/*
 * Builds the alert's whole view in code during construction: a vertical column holding the icon,
 * the message and a row of two buttons, with all text in the app typeface. The setters only change
 * those views afterwards, so they can be called in any order.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;

/**
 * An alert with an icon, a message and up to two buttons, in the given dialog style. The negative
 * button stays hidden until it is set; cancelable and dismiss listener come from Dialog.
 */
public class CustomAlertDialog extends Dialog {
    private final ImageView icon;
    private final TextView message;
    private final Button positiveButton, negativeButton;

    public CustomAlertDialog(Context context, int theme) {
        super(context, theme);
        Typeface typeface = AppUtils.getAppTypefaceFromContext(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes raw pixels, so the 40 px margin looks smaller on denser screens.
        root.setPadding(40, 40, 40, 40);
        icon = new ImageView(context);
        message = new TextView(context);
        // Gravity.RIGHT is absolute, so the message stays right-aligned whatever the layout
        // direction.
        message.setGravity(Gravity.RIGHT);
        message.setTypeface(typeface);
        LinearLayout buttons = new LinearLayout(context);
        positiveButton = new Button(context);
        positiveButton.setTypeface(typeface);
        negativeButton = new Button(context);
        negativeButton.setTypeface(typeface);
        // GONE rather than INVISIBLE, so the hidden button takes no room in the row.
        negativeButton.setVisibility(View.GONE);
        // Added to the row before the positive button, so it comes first in the row's child order.
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        root.addView(icon);
        root.addView(message);
        root.addView(buttons);
        // The code-built column is the content view, so no layout resource is inflated.
        setContentView(root);
    }

    public void setIcon(int iconRes) {
        icon.setImageResource(iconRes);
    }

    public void setMessage(CharSequence text) {
        message.setText(text);
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        positiveButton.setText(text);
        // A click on this plain Button does not dismiss the dialog, so the listener must call
        // dismiss itself.
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        // This is the only place the negative button is made visible, and nothing here hides it
        // again.
        negativeButton.setVisibility(View.VISIBLE);
    }
}
