/*
 * Builds a feedback dialog for one order code: the constructor fetches a JSON reply, and
 * showDialog turns it into two groups of toggle rows, five face icons, a comment box and a submit
 * button. The face icons share the selectedEmoji field, and each row group keeps its own list of
 * checked ids. Submit is handed to SubmitClickListener with this instance, which later reads
 * context and selectedEmoji and, after a confirmed order, the public listener field, so
 * setListener must be called before that point.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;
import com.obtedor.alibabafood.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentDialog {
    private Typeface font;
    private ImageView angryIcon, unhappyIcon, pokerfaceIcon, happyIcon, veryHappyIcon;
    /**
     * Package-private so SubmitClickListener and the response handlers can read it directly.
     */
    Context context;
    /**
     * Reset to empty each time showDialog runs; if no face is tapped it stays empty and is sent as
     * an empty emoji parameter.
     */
    String selectedEmoji = "";
    public OrderConfirmedListener listener;

    public CommentDialog(Context context, String orderCode) {
        // Math.random() is in [0,1), so this yields 1000000000 to 9999999999; for 0.5 it is
        // 4500000000 + 1000000000 = 5500000000. It is sent as n so each request URL carries a
        // different number.
        long rand = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        HttpGetTask task = new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                if (result.equals("errordade")) {
                    ToastHelper.showToast(context, context.getString(R.string.error_dade));
                } else {
                    // The raw body is passed on unparsed; JSON parsing happens in showDialog.
                    showDialog(result, orderCode);
                }
            }
        }, Boolean.TRUE, (Activity) context, context.getString(R.string.loading));

        String url = context.getString(R.string.url) + "getNazarSanji.php?n=" + rand;
        task.execute(url);
        // showDialog reads context and font; both are assigned here, after the request has been
        // started.
        this.context = context;
        initFont();
    }

    private void initFont() {
        font = AppUtils.getAppTypefaceFromContext(context);
    }

    /**
     * 0xff is 255, full opacity; every face click restores all five before dimming the other four.
     */
    private void resetIcons() {
        happyIcon.setAlpha(0xff);
        unhappyIcon.setAlpha(0xff);
        pokerfaceIcon.setAlpha(0xff);
        angryIcon.setAlpha(0xff);
        veryHappyIcon.setAlpha(0xff);
    }

    public void showDialog(String response, final String orderCode) {
        final Dialog dialog = new Dialog(context, R.style.DialogStyler);
        dialog.setContentView(R.layout.checkbox_dialog);

        TextView tv1 = dialog.findViewById(R.id.tv1);
        tv1.setTypeface(font);
        TextView tv2 = dialog.findViewById(R.id.tv2);
        tv2.setTypeface(font);
        TextView tv3 = dialog.findViewById(R.id.tv3);
        tv3.setTypeface(font);

        selectedEmoji = "";
        angryIcon = dialog.findViewById(R.id.e_angry);
        unhappyIcon = dialog.findViewById(R.id.e_unhappy);
        pokerfaceIcon = dialog.findViewById(R.id.e_pokerface);
        happyIcon = dialog.findViewById(R.id.e_happy);
        veryHappyIcon = dialog.findViewById(R.id.e_veryhappy);
        angryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset, then dim the other four to alpha 80 of 255, so only the tapped face stays
                // opaque and only its label is kept in selectedEmoji.
                resetIcons();
                selectedEmoji = "عصبانی";
                unhappyIcon.setAlpha(80);
                pokerfaceIcon.setAlpha(80);
                happyIcon.setAlpha(80);
                veryHappyIcon.setAlpha(80);
            }
        });

        unhappyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetIcons();
                selectedEmoji = "ناراحت";
                angryIcon.setAlpha(80);
                pokerfaceIcon.setAlpha(80);
                happyIcon.setAlpha(80);
                veryHappyIcon.setAlpha(80);
            }
        });

        pokerfaceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetIcons();
                selectedEmoji = "پوکرفیس";
                unhappyIcon.setAlpha(80);
                angryIcon.setAlpha(80);
                happyIcon.setAlpha(80);
                veryHappyIcon.setAlpha(80);
            }
        });

        happyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetIcons();
                selectedEmoji = "خوشحال";
                unhappyIcon.setAlpha(80);
                pokerfaceIcon.setAlpha(80);
                angryIcon.setAlpha(80);
                veryHappyIcon.setAlpha(80);
            }
        });

        veryHappyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetIcons();
                selectedEmoji = "خیلی خوشحال";
                unhappyIcon.setAlpha(80);
                pokerfaceIcon.setAlpha(80);
                happyIcon.setAlpha(80);
                angryIcon.setAlpha(80);
            }
        });

        LinearLayout zaf = dialog.findViewById(R.id.zafLn);
        // Holds the tag ids of checked rows from the "zaf" array, in the order they were checked.
        final List<String> checked = new ArrayList<>();
        // Converts 35 dp to pixels: with density 2.0 the row height is 70 px. The 5 px margins
        // below are raw pixels and are not scaled.
        float height = 35f * (context.getResources().getDisplayMetrics().density);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height);
        layoutParams.setMargins(0, 5, 0, 5);

        // A transparent drawable replaces the check mark, so a row shows only its text on the
        // rdstat background.
        ColorDrawable blankColor = new ColorDrawable(Color.TRANSPARENT);
        try {
            JSONObject json = new JSONObject(response);
            // Each element is read for "id" and "val"; optString gives an empty string for a
            // missing key, so such a row gets an empty tag or text.
            JSONArray array = json.optJSONArray("zaf");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                String id = object.optString("id");
                String text = object.optString("val");
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View row = inflater.inflate(R.layout.checkboxrows, null);
                final CheckBox checkBox = row.findViewById(R.id.check);
                checkBox.setTypeface(font);
                // The id travels on the view tag so the listener can read it without knowing the
                // row index.
                checkBox.setTag(id);
                checkBox.setText(text);
                checkBox.setGravity(Gravity.CENTER);
                checkBox.setLayoutParams(layoutParams);
                checkBox.setButtonDrawable(blankColor);
                checkBox.setBackgroundResource(R.drawable.rdstat);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Each box adds its id when checked and removes one copy when unchecked,
                        // so its id is in the list only while it is checked.
                        if (b) {
                            checked.add(checkBox.getTag().toString());
                        } else {
                            checked.remove(checkBox.getTag().toString());
                        }
                    }
                });
                zaf.addView(row);
            }

            LinearLayout ghovat = dialog.findViewById(R.id.ghovatLn);
            // A separate list for the "ghovat" group, filled the same way; the two lists are sent
            // as separate parameters.
            final List<String> checkedGhovat = new ArrayList<>();
            array = json.optJSONArray("ghovat");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                String id = object.optString("id");
                String text = object.optString("val");
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View row = inflater.inflate(R.layout.checkboxrows, null);
                final CheckBox checkBox = row.findViewById(R.id.check);
                checkBox.setTypeface(font);
                checkBox.setTag(id);
                checkBox.setBackgroundResource(R.drawable.rdstat);
                checkBox.setText(text);
                checkBox.setLayoutParams(layoutParams);
                checkBox.setGravity(Gravity.CENTER);
                checkBox.setButtonDrawable(blankColor);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            checkedGhovat.add(checkBox.getTag().toString());
                        } else {
                            checkedGhovat.remove(checkBox.getTag().toString());
                        }
                    }
                });
                ghovat.addView(row);
            }
            final EditText comment = dialog.findViewById(R.id.nazarman);
            comment.setTypeface(font);
            Button submit = dialog.findViewById(R.id.submit);
            submit.setTypeface(font);
            // The listener holds the live lists, so it sees whatever is checked at the moment of
            // the tap.
            submit.setOnClickListener(new SubmitClickListener(this, comment, checked, checkedGhovat, orderCode, dialog));
        } catch (JSONException e) {
            e.printStackTrace();
            // Without the options the submit button has no listener, so no dialog is shown.
            ToastHelper.showToast(context, context.getString(R.string.error_dade));
            return;
        }

        // The current window attributes are copied, then forced to full width and content height,
        // and applied after show().
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.copyFrom(dialog.getWindow().getAttributes());
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(windowParams);
    }

    /**
     * ConfirmResponseHandler calls listener directly, so it must be set before a submission is
     * confirmed.
     */
    public void setListener(OrderConfirmedListener listener) {
        this.listener = listener;
    }
}
