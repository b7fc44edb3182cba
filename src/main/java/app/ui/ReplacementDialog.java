/*
 * Lets the user pick one of three replacement options by tapping its row, reports that row's label
 * text to a TextSubmitListener and closes. The constructor shows the dialog at once, so
 * setListener must be called before the user taps. selectOption clears every row, highlights the
 * tapped one, reports it and then dismisses.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obtedor.alibabafood.R;

public class ReplacementDialog {

    private Activity       activity;
    private Dialog         dialog;
    private TextSubmitListener   listener;
    private TextView       bestText, removeText, callText;
    private CheckBox bestCheck, removeCheck, callCheck;

    public ReplacementDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity, R.style.DialogStyler);
        dialog.setContentView(R.layout.dialog_sabad_replacement);
        bindViews();
        show();
    }

    private void bindViews() {
        // Each row passes its own code to selectOption: 564 for the best row, 563 for the remove
        // row, 562 for the call row.
        dialog.findViewById(R.id.ln_replace_best).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOption(564);
            }
        });

        dialog.findViewById(R.id.ln_replace_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOption(563);
            }
        });
        dialog.findViewById(R.id.ln_replace_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOption(562);
            }
        });
        bestText = dialog.findViewById(R.id.tv_replace_best);
        removeText = dialog.findViewById(R.id.tv_replace_remove);
        callText = dialog.findViewById(R.id.tv_replace_call);
        bestCheck = dialog.findViewById(R.id.ch_replace_best);
        removeCheck = dialog.findViewById(R.id.ch_replace_remove);
        callCheck = dialog.findViewById(R.id.ch_replace_call);
    }

    /**
     * Resets all rows first so only one is marked. The listener receives the visible label text,
     * not the code; 563 sends removeText's text. The dialog closes for any code, and a code other
     * than the three calls no listener.
     */
    private void selectOption(int option) {
        resetSelection();
        int selectedColor = ContextCompat.getColor(activity,R.color.tab_selected_color);

        switch (option) {
            case 562: // با تماس
                callText.setTextColor(selectedColor);
                callCheck.setChecked(true);
                // The listener must already be set when a row is tapped.
                listener.onSubmit(callText.getText().toString());
                break;

            case 563: // حذف شود
                removeText.setTextColor(selectedColor);
                removeCheck.setChecked(true);
                listener.onSubmit(removeText.getText().toString());
                break;

            case 564: // با بهترین جایگزین
                bestText.setTextColor(selectedColor);
                bestCheck.setChecked(true);
                listener.onSubmit(bestText.getText().toString());
                break;
        }
        // Closes right after reporting, so the highlight is visible only briefly, if at all.
        dialog.dismiss();
    }

    private void resetSelection() {
        // Tint color with an unchecked box is the unselected look of every row.
        int tintColor = ContextCompat.getColor(activity,R.color.tint_color);
        bestText.setTextColor(tintColor);
        removeText.setTextColor(tintColor);
        callText.setTextColor(tintColor);
        bestCheck.setChecked(false);
        removeCheck.setChecked(false);
        callCheck.setChecked(false);
    }

    public void show() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        // Full width, height of the content, applied after show().
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(params);
    }

    public void setListener(TextSubmitListener listener) {
        this.listener = listener;
    }
}
