/*
 * Validates and sends the feedback form when submit is tapped: a comment shorter than five
 * characters only gets a toast, otherwise the checked ids, comment, selected face label and order
 * code are encoded as a form body and posted to the server. The reply goes to
 * SubmitResponseHandler, which reaches back through this object's fields for the context, dialog
 * and order code.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import app.util.AppUtils;
import com.obtedor.alibabafood.R;

import java.util.List;

class SubmitClickListener implements View.OnClickListener {
    final CommentDialog commentDialog;
    final EditText commentField;
    /**
     * Live lists filled by CommentDialog's checkbox listeners; they are read at click time, not
     * copied.
     */
    final List checkedItems;
    final List checkedGhovat;
    final String orderCode;
    final Dialog dialog;

    SubmitClickListener(CommentDialog commentDialog, EditText commentField, List checked, List checkedGhovat, String orderCode, Dialog dialog) {
        this.commentDialog = commentDialog;
        this.commentField = commentField;
        this.checkedItems = checked;
        this.checkedGhovat = checkedGhovat;
        this.orderCode = orderCode;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Length counts chars of the untrimmed text, so five spaces pass this check.
        if (commentField.getText().toString().length() < 5) {
            ToastHelper.showToast(commentDialog.context, "لطفا نظر خود را بنویسید");
        } else {
            String checkedString = "";
            for (int i = 0; i < checkedItems.size(); i++) {
                // Each id gets a trailing "@": ids 3 and 7 give "3@7@", and an empty list gives
                // "".
                checkedString += checkedItems.get(i) + "@";
            }
            String checkedGhovatString = "";
            for (int i = 0; i < checkedGhovat.size(); i++) {
                checkedGhovatString += checkedGhovat.get(i) + "@";
            }

            // getEncodedQuery returns the parameters URL-encoded as name=value pairs joined by
            // "&", which is used as the POST body.
            String query = new Uri.Builder().appendQueryParameter("uid", AppUtils.getUserId(commentDialog.context))
                    .appendQueryParameter("checked", checkedString)
                    .appendQueryParameter("checkedGhovat", checkedGhovatString)
                    .appendQueryParameter("nazareman", commentField.getText().toString())
                    .appendQueryParameter("submitNazarat", "true")
                    .appendQueryParameter("app", "true")
                    .appendQueryParameter("emoji", commentDialog.selectedEmoji)
                    .appendQueryParameter("order_codeRahgiri", orderCode).build().getEncodedQuery();
            HttpPostTask postTask = new HttpPostTask(new SubmitResponseHandler(this), Boolean.TRUE, (Activity) commentDialog.context, "", query);
            String url = commentDialog.context.getString(R.string.url) + "/shoopingCart.php";
            postTask.execute(url);
        }
    }
}
