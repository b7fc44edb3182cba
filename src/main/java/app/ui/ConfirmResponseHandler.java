/*
 * Handles the reply to the order confirmation request: "errordade" shows a toast, "ok" reports the
 * order code to the CommentDialog's listener, and any other reply is ignored.
 */
package app.ui;

import com.obtedor.alibabafood.R;

class ConfirmResponseHandler implements TextSubmitListener {
    final SubmitResponseHandler responseHandler;

    ConfirmResponseHandler(SubmitResponseHandler t) {
        this.responseHandler = t;
    }

    @Override
    public void onSubmit(String response) {
        if (response.equals("errordade")) {
            ToastHelper.showToast(responseHandler.clickListener.commentDialog.context, responseHandler.clickListener.commentDialog.context.getString(R.string.error_dade));
        } else if (response.equals("ok")) {
            responseHandler.clickListener.commentDialog.listener.onOrderConfirmed(responseHandler.clickListener.orderCode);
        }
    }
}
