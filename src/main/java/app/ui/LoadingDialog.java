package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;

import com.obtedor.alibabafood.R;

/**
 * The loading indicator of a screen: shown before a request, hidden when the reply arrives. An
 * empty message shows the loading text.
 */
public class LoadingDialog {
    private Activity activity;
    private ProgressDialog progressDialog;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            // Cancelable, since some screens keep it up after a failed request.
            progressDialog.setCancelable(true);
        }
        progressDialog.setMessage(message.length() == 0 ? activity.getString(R.string.loading) : message);
        progressDialog.show();
    }

    public void hide(String message) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
