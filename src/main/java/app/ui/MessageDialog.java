/*
 * Shows a styled message dialog with a title, a body, a colored header and up to three buttons,
 * and reports which button was tapped to a ChoiceListener as 1, 2 or 3. The constructor builds the
 * views and wires the clicks; the caller then optionally sets labels, type and listener, and calls
 * show(). The buttons do not close the dialog themselves, so closing is left to dismiss().
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.obtedor.alibabafood.R;

public class MessageDialog {

    /**
     * These three colors also serve as the type codes that setType accepts.
     */
    public static final int COLOR_WARNING = Color.parseColor("#E83751");
    public static final int COLOR_ERROR   = Color.parseColor("#365863");
    public static final int COLOR_SUCCESS = Color.parseColor("#008E2F");
    /**
     * Set through setListener; it must be set before any button is tapped, since every click calls
     * it directly.
     */
    ChoiceListener  listener;
    private Activity activity;
    private Dialog   dialog;
    private String   title;
    private String   body;

    private CardView    topCard;
    private ImageView   iconView;
    private TextView    titleView;
    private TextView    bodyView;
    private TextView    okButton;
    private TextView    cancelButton;
    private TextView    thirdButton;

    public MessageDialog(Activity activity, String title, String body) {
        this.activity = activity;
        this.title = title;
        this.body = body;
        setupViews();
    }

    private void setupViews() {
        dialog = new Dialog(activity, R.style.dialog_navid);
        dialog.setContentView(R.layout.dialog_navid);
        iconView = dialog.findViewById(R.id.dialognavid_img_icon);
        titleView = dialog.findViewById(R.id.dialognavid_tv_title);
        bodyView = dialog.findViewById(R.id.dialognavid_tv_body);
        okButton = dialog.findViewById(R.id.dialognavid_bt_ok);
        cancelButton = dialog.findViewById(R.id.dialognavid_bt_cancel);
        thirdButton = dialog.findViewById(R.id.dialognavid_bt_third);
        topCard = dialog.findViewById(R.id.dialognavid_cv_top);

        titleView.setText(title);
        // A body containing the marker HTML anywhere has every occurrence of it removed and the
        // rest rendered as HTML, so "HTML<b>Hi</b>" shows a bold Hi. The body must not be null.
        if(body.contains("HTML")){
            bodyView.setText(Html.fromHtml(body.replace("HTML","")));
        }else{
            bodyView.setText(body);
        }

        setupListeners();
    }

    private void setupListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ok reports 1, cancel 2 and the third button 3; none of them dismisses the
                // dialog.
                listener.onChoice(1);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChoice(2);
            }
        });

        thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChoice(3);
            }
        });
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    public void setCancelText(String text) {
        // Makes the cancel button visible as well as labeling it.
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(text);
    }

    public void setOkText(String text) {
        okButton.setText(text);
    }

    /**
     * Use COLOR_ERROR, COLOR_WARNING, COLOR_SUCCESS
     */
    public void setType(int type) {
        // Matches by exact color value, so only the three constants take effect; any other int
        // leaves the header and icon as the layout set them. The constants differ, so at most one
        // of the independent checks applies.
        if (type == COLOR_ERROR) {
            topCard.setCardBackgroundColor(COLOR_ERROR);
            iconView.setBackgroundResource(R.drawable.ic_dialog_error);
        }
        if (type == COLOR_SUCCESS) {
            topCard.setCardBackgroundColor(COLOR_SUCCESS);
            iconView.setBackgroundResource(R.drawable.ic_dialog_ok);
        }
        if (type == COLOR_WARNING) {
            topCard.setCardBackgroundColor(COLOR_WARNING);
            iconView.setBackgroundResource(R.drawable.ic_dialog_warning);
        }
    }

    public void show() {

        // A transparent window background adds no backdrop behind the layout; both dimensions wrap
        // the content and are applied after show().
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.show();
        dialog.getWindow().setAttributes(params);
    }
}
