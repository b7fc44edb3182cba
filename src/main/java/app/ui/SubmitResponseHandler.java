/*
 * Handles the reply to the feedback post: "errordade" shows a toast, while "ok" shows a success
 * toast, closes the dialog and sends a GET with the order code and user id whose reply goes to
 * ConfirmResponseHandler. Any other reply is ignored and leaves the dialog open.
 */
package app.ui;

import android.app.Activity;

import app.util.AppUtils;
import com.obtedor.alibabafood.R;

class SubmitResponseHandler implements TextSubmitListener {
    final SubmitClickListener clickListener;

    SubmitResponseHandler(SubmitClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSubmit(String response) {
        if (response.equals("errordade")) {
            ToastHelper.showToast(clickListener.commentDialog.context, clickListener.commentDialog.context.getString(R.string.problem));
        } else if (response.equals("ok")) {
            ToastHelper.showToast(clickListener.commentDialog.context, clickListener.commentDialog.context.getString(R.string.comment_submit_succ));
            clickListener.dialog.dismiss();
            // This second request is sent only after the feedback post answers "ok".
            HttpGetTask confirmTask = new HttpGetTask(new ConfirmResponseHandler(this), Boolean.FALSE, (Activity) clickListener.commentDialog.context, "");
            String url = clickListener.commentDialog.context.getString(R.string.url) + "/confrimDelOrder.php?id=" + clickListener.orderCode + "&uid=" + AppUtils.getUserId(clickListener.commentDialog.context);
            confirmTask.execute(url);
        }
    }
}
