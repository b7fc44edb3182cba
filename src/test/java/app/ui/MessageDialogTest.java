/*
 * Shows a MessageDialog and checks its title, its HTML-rendered body and the value its OK button
 * reports.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.obtedor.alibabafood.AppTestSupport;
import com.obtedor.alibabafood.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MessageDialogTest extends AppTestSupport {

    @Test
    public void showsTitleAndHtmlBodyAndReportsTheButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A body starting with "HTML" is expected to lose that prefix and have its tags rendered,
        // leaving the plain text "سفارش ثبت شد".
        MessageDialog message = new MessageDialog(activity, "پیام", "HTMLسفارش <b>ثبت</b> شد");
        int[] choice = {0};
        message.setListener(c -> choice[0] = c);
        message.show();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("پیام", ((TextView) dialog.findViewById(R.id.dialognavid_tv_title)).getText().toString());
        assertEquals("سفارش ثبت شد", ((TextView) dialog.findViewById(R.id.dialognavid_tv_body)).getText().toString());
        dialog.findViewById(R.id.dialognavid_bt_ok).performClick();
        // Pressing OK reports 1 to the listener.
        assertEquals(1, choice[0]);
    }
}
