/*
 * Shows a dialog with two switches that read and change remote flags, sent as mojud and
 * takhfifdar, for one user and product. A userId of "0" gets a snackbar whose action opens the
 * Login activity, and no dialog is built. Otherwise the constructor shows the dialog, binds its
 * views and sends a GET with w=stat. The reply goes through applyStatus, which sets the switches
 * and swaps the progress bar for the content. Save sends the switch states with w=save and
 * dismisses at once, and the reply later updates the switches of the hidden dialog.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;

import com.google.android.material.snackbar.Snackbar;
import com.obtedor.alibabafood.Login;
import com.obtedor.alibabafood.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AlerterDialog {

    private Activity activity;
    private Dialog dialog;
    private LinearLayout contentLayout;
    private ProgressBar progressBar;
    private Switch takhfifSwitch;
    private Switch availableSwitch;
    /**
     * Compared to "0" in the constructor, so it must not be null.
     */
    private String userId;
    private int productId;


    public AlerterDialog(Activity activity, String userId, int productId) {
        this.activity = activity;

        this.userId = userId;
        this.productId = productId;

        // Order matters: bindViews needs the content view that createDialog sets, and the status
        // reply writes to the bound switches.
        if (userId.equals("0")) {
            showLoginPrompt();
        } else {
            createDialog();
            bindViews();
            requestStatus();
        }
    }

    private void bindViews() {
        contentLayout = dialog.findViewById(R.id.ln_loaded);
        progressBar = dialog.findViewById(R.id.pg_alerter);
        takhfifSwitch = dialog.findViewById(R.id.switch_takhfifdar);
        availableSwitch = dialog.findViewById(R.id.switch_mojud);

    }

    /**
     * A missing "mojud" or "takhfifdar" key reads as 0 through optInt, so that switch is
     * unchecked, and a "stat" of "empty" unchecks both. On a parse error the switches keep their
     * state, but showContent still runs, so the progress bar is hidden either way.
     */
    private void applyStatus(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (!json.optString("stat").equals("empty")) {
                if (json.optInt("mojud") == 1)
                    availableSwitch.setChecked(true);
                else
                    availableSwitch.setChecked(false);

                if (json.optInt("takhfifdar") == 1)
                    takhfifSwitch.setChecked(true);
                else
                    takhfifSwitch.setChecked(false);
            } else {
                availableSwitch.setChecked(false);
                takhfifSwitch.setChecked(false);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        showContent();
    }

    private void showLoginPrompt() {
        Snackbar snack = Snackbar.make(activity.findViewById(R.id.ln_main),
                        activity.getString(R.string.for_req_login_first), Snackbar.LENGTH_LONG)
                .setAction(activity.getString(R.string.log_or_reg), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(new Intent(activity, Login.class));
                    }
                });

        // setLayoutDirection exists only from API 17, so older devices keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            View view = snack.getView();
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        snack.show();
    }

    private void requestStatus() {
        TextSubmitListener callback = new TextSubmitListener() {
            @Override
            public void onSubmit(String response) {

                // On this reply only a toast appears and showContent is not called, so the
                // progress bar stays visible.
                if (response.equals("errordade")) {
                    ToastHelper.showToast(activity,activity.getString(R.string.problemload));
                } else {
                    applyStatus(response);
                }
            }
        };

        // The floor of [0,1) times 9000000000 gives 0 to 8999999999, and adding 1000000000 yields
        // 1000000000 to 9999999999, which is always ten digits.
        long id = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;

        String url = activity.getString(R.string.url) + "/getAlerter.php?w=stat" + "&n=" + id + "&uid=" + userId+ "&prodId=" + productId;
        HttpGetTask httpRequestTask = new HttpGetTask(callback, false, activity, "");
        httpRequestTask.execute(url);

    }


    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void createDialog() {

        dialog = new Dialog(activity, R.style.DialogStyler);
        dialog.setContentView(R.layout.dialog_alerter);

        dialog.findViewById(R.id.bt_alerter_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The params are copied from the window and set to full width, and they are applied only
        // after show().
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(params);

    }

    private void saveSettings() {

        boolean mojud = availableSwitch.isChecked();
        boolean takhfifdar = takhfifSwitch.isChecked();

        // Booleans concatenate as words, so the query reads, for example,
        // "&mojud=true&takhfifdar=false".
        String params = "&mojud=" + mojud + "&takhfifdar=" + takhfifdar;
        long id = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;

        TextSubmitListener callback = new TextSubmitListener() {
            @Override
            public void onSubmit(String response) {


                if (response.equals("errordade")) {
                    ToastHelper.showToast(activity,activity.getString(R.string.problemload));
                } else {
                    applyStatus(response);
                }
            }
        };

        String url = activity.getString(R.string.url) + "/getAlerter.php?w=save" + "&n=" + id + "&uid=" + userId+ "&prodId=" + productId + params;
        HttpGetTask httpRequestTask = new HttpGetTask(callback, false, activity, "");
        httpRequestTask.execute(url);

        // Dismissed right after the request starts; the response still updates the switches, which
        // showDialog can show again.
        dialog.dismiss();

    }

    public void showDialog(){
        // dialog is null when the constructor took the login path, so this then does nothing.
        if(dialog!=null)
            dialog.show();
    }

}
