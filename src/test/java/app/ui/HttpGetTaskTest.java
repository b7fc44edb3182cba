/*
 * Checks that HttpGetTask hands its listener "errordade" when the address cannot be reached,
 * waiting for the asynchronous reply.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.obtedor.alibabafood.AppTestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HttpGetTaskTest extends AppTestSupport {

    @Test
    public void unreachableAddressGivesErrordade() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda store the reply that waitFor polls.
        String[] reply = {null};
        new HttpGetTask(text -> reply[0] = text, false, activity, "").execute("http://127.0.0.1:1/faq.php");
        waitFor("the reply", () -> reply[0] != null);
        assertEquals("errordade", reply[0]);
    }
}
