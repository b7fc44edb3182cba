/*
 * Sends a body string with a POST request on a background thread and hands the reply text, or
 * "errordade" after any exception, to a TextSubmitListener on the UI thread. The URL comes from
 * the first argument to execute and the body from the constructor. When showProgress is true, a
 * cancelable progress dialog is shown in onPreExecute and dismissed in onPostExecute.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.obtedor.alibabafood.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPostTask extends AsyncTask<String, Void, String> {

    Activity activity;
    ProgressDialog progressDialog;
    TextSubmitListener callback;
    String message;
    String result = "";
    String body;
    Boolean showProgress;
    Boolean failed = false;

    public HttpPostTask(
            TextSubmitListener listener,
            Boolean showProgress,
            Activity activity,
            String message,
            String body)
    {
        this.callback = listener;
        this.message = message;
        this.activity = activity;
        this.showProgress = showProgress;
        this.body = body;
    }

    protected String doInBackground(String... params) {
        try {
            URL url;
            HttpURLConnection urlConnection = null;

            url = new URL(params[0]);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Reading may wait up to 10 seconds and connecting up to 20 seconds; running out of
            // either throws and ends in the failed path.
            urlConnection.setReadTimeout(10000 );
            urlConnection.setConnectTimeout(20000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            // The body is written as UTF-8 text with no content type header set here, and the
            // stream is closed before the response code is read.
            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(body);
            writer.flush();
            writer.close();
            os.close();
            urlConnection.connect();

            int serverResponseCode = urlConnection.getResponseCode();
            // A non-200 reply marks the task failed, so the callback gets "errordade".
            if (serverResponseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        urlConnection.getInputStream()));
                String nextLine = "";
                // Lines are joined without separators, so line breaks in the reply are lost.
                while ((nextLine = br.readLine()) != null)
                    result = result + nextLine;
                br.close();
            } else
                failed = true;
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

        // A failure, whether an exception or a non-200 status, replaces any partial text with the
        // error string.
        if(failed)
            callback.onSubmit("errordade");
        else
            callback.onSubmit(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            if (showProgress == true) {
                progressDialog = new ProgressDialog(activity);
                // An empty message falls back to the sendingData string; exceptions while building
                // the dialog are only printed, so the request still runs.
                if (message.length() == 0)
                    progressDialog.setMessage(activity
                            .getString(R.string.sendingData));
                else
                    progressDialog.setMessage(message);
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
