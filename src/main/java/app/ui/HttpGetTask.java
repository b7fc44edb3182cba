/*
 * Fetches a URL with a GET request on a background thread and hands the body text, or the fixed
 * string "errordade" after any exception, to a TextSubmitListener on the UI thread. When
 * showProgress is true, a cancelable progress dialog is shown in onPreExecute and dismissed in
 * onPostExecute.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.obtedor.alibabafood.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class HttpGetTask extends AsyncTask<String, Void, String> {

    ProgressDialog progressDialog;
    TextSubmitListener callback;
    String loadingMessage;
    Activity activity;
    String result = "";
    Boolean showProgress;
    Boolean failed = false;

    public HttpGetTask(
            TextSubmitListener listener,
            Boolean showProgress,
            Activity activity,
            String loadingMessage)
    {
        this.callback = listener;
        this.loadingMessage = loadingMessage;
        this.activity = activity;
        this.showProgress = showProgress;
    }

    protected String doInBackground(String... params) {
        try {
            // A version parameter is added with ? or & depending on whether the URL already has a
            // query, e.g. "a.php?id=3" becomes "a.php?id=3&v=" followed by the versioncode string.
            String urlText = params[0];
            if (urlText.contains("?"))
                urlText = urlText + "&v=" + activity.getString(R.string.versioncode);
            else
                urlText = urlText + "?v=" + activity.getString(R.string.versioncode);

            final URL url = new URL(urlText);
            URLConnection con = url.openConnection();
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    con.getInputStream()));
            String nextLine = "";
            // Lines are joined without separators, so line breaks in the reply are lost.
            while ((nextLine = br.readLine()) != null)
                result = result + nextLine;
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            if (showProgress == true) {
                if (progressDialog.isShowing()
                        && progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        } catch (Exception ex) {
        }

        // On failure any partial text already read is discarded in favour of the error string.
        if (failed)
            callback.onSubmit("errordade");
        else
            callback.onSubmit(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgress == true) {
            progressDialog = new ProgressDialog(activity);
            // An empty loadingMessage falls back to the loading string; loadingMessage must not be
            // null.
            if (loadingMessage.length() == 0)
                progressDialog.setMessage(activity
                        .getString(R.string.loading));
            else
                progressDialog.setMessage(loadingMessage);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }
}
