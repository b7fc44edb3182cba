/*
 * Full-screen dialog where the user types a note of at least three characters and submits it to a
 * TextSubmitListener, after which the dialog closes. The constructor builds and shows it right
 * away, so setListener must follow construction before the user submits. The back image closes it
 * without calling the listener.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.obtedor.alibabafood.R;

public class OrderNoteDialog {

    private Activity       activity;
    private Dialog         dialog;
    private EditText       commentInput;
    private Button         submitButton;
    private TextSubmitListener   listener;

    public OrderNoteDialog(Activity activity) {
        this.activity = activity;

        dialog = new Dialog(activity, R.style.MaterialDialogSheet);
        dialog.setContentView(R.layout.dialog_sabadtozihat);
        // Resizes the window when the keyboard opens, so the input and the submit button stay
        // reachable.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setupViews();
        show();
    }

    private void setupViews() {
        submitButton = dialog.findViewById(R.id.bt_dialogtizhat_submit);
        commentInput = dialog.findViewById(R.id.et_dialogtihat_tozihat);

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Enables submit only at three or more characters, checked on every edit; before
                // the first edit the button keeps the state set in the layout.
                boolean enabled = commentInput.getText().toString().length() >= 3;
                submitButton.setEnabled(enabled);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the three-character rule on click and shows a toast instead of
                // submitting when it fails; "ab" is refused, "abc" is sent.
                if (commentInput.getText().toString().length() < 3) {
                    ToastHelper.showToast(activity, "توضیحات را وارد کنید");
                } else {
                    submit();
                }
            }
        });

        dialog.findViewById(R.id.img_dialogtozihat_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    private void submit() {
        // The listener gets the text exactly as typed, untrimmed, before the dialog closes.
        listener.onSubmit(commentInput.getText().toString());
        dialog.dismiss();
    }

    public void show() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Both dimensions fill the screen; applied after show().
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(params);
    }

    public void setListener(TextSubmitListener listener) {
        this.listener = listener;
    }
}
