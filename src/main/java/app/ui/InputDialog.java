/*
 * Shows a two-field input dialog as soon as it is constructed and hands both field texts to a
 * SubmitListener when the submit label is tapped. Hints, input type and the listener are set
 * through setters after construction, so they act on an already visible dialog; setSubmitListener
 * must be called before the user taps submit. The dialog stays open after a submit until dismiss()
 * is called.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.util.AppUtils;
import com.obtedor.alibabafood.R;

public class InputDialog {
    public interface SubmitListener {
        /**
         * Receives the current texts of the first and second field, in that order, with no
         * validation.
         */
        void onSubmit(String text1, String text2);
    }

    Activity activity;
    EditText field1, field2;
    SubmitListener submitListener;
    Dialog dialog;
    String secondHint, title, label1, label2, submitLabel;
    Typeface fieldFont, titleFont;

    public InputDialog(Activity activity, String title, String label1, String label2, String submitLabel) {
        this.activity = activity;
        this.title = title;
        this.label1 = label1;
        this.label2 = label2;
        this.submitLabel = submitLabel;
        buildDialog();
    }

    private void buildDialog() {
        fieldFont = AppUtils.getSansTypeface(activity);
        titleFont = AppUtils.getAppTypeface(activity);
        dialog = new Dialog(activity, R.style.DialogStyler);
        dialog.setContentView(R.layout.dialig2input);

        field1 = dialog.findViewById(R.id.dg_field1);
        field1.setTypeface(fieldFont);
        field2 = dialog.findViewById(R.id.dg_field2);
        field2.setTypeface(fieldFont);

        // An empty title leaves the title view untouched.
        if (title.length() > 0) {
            TextView titleTv = dialog.findViewById(R.id.dialog_tv_title);
            titleTv.setTypeface(titleFont);
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
        }

        TextView label1View = dialog.findViewById(R.id.dg_tv_field1);
        label1View.setTypeface(fieldFont);
        label1View.setText(label1);
        TextView label2View = dialog.findViewById(R.id.dg_tv_field2);
        // The second label uses the title font, while the first uses the field font.
        label2View.setTypeface(titleFont);
        label2View.setText(label2);
        TextView btnSubmit = dialog.findViewById(R.id.dg_tv_submit);
        btnSubmit.setText(submitLabel);
        btnSubmit.setTypeface(fieldFont);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitListener.onSubmit(field1.getText().toString(), field2.getText().toString());
            }
        });

        // Width matches the parent and height wraps the content; the attributes are applied after
        // show().
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setHints(String hint1, String hint2) {
        secondHint = hint2;
        field1.setHint(hint1);
        field2.setHint(secondHint);
    }

    public void setSubmitListener(SubmitListener listener) {
        this.submitListener = listener;
    }

    /**
     * The same raw input type goes to both fields; watch adds ThousandsTextWatcher to the first
     * field only, and calling again with watch true adds another watcher since none is removed.
     */
    public void setInputType(int type, boolean watch) {
        field1.setRawInputType(type);
        field2.setRawInputType(type);
        if (watch) {
            field1.addTextChangedListener(new ThousandsTextWatcher(field1));
        }
    }
}
