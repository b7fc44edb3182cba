/*
 * Exercises the support screens end to end against BackendServer: tickets and their message
 * threads, blog categories, posts and comments, the FAQ, a text page, the support link, the home
 * video dialog, and push messages handled by AppMessagingService. Each test logs in or starts the
 * app, acts on real views, calls settle() so requests can finish, and then checks both the screen
 * (texts, toasts, dialogs, started intents) and the records the app wrote to BackendServer.data().
 * Some tests stop the backend to force a failed request, and they restart it in a finally block so
 * that later steps find it running. push() builds a data message and hands it to the service, and
 * notifications() reads back everything posted so far.
 */
package com.obtedor.alibabafood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.RatingBar;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** Support tickets, the blog, the FAQ and text pages, the support link, the video dialog and push messages. */
@Config(qualifiers = "w400dp-h2000dp")
public class SupportJobsTest extends AppTestSupport {

    /**
     * The permission is granted on the application object, so every activity built after this
     * point sees it.
     */
    @Before
    public void notificationsAllowed() {
        // else each Home asks for it, and that request would be the next started activity
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void ticketsAreListedOpenedAnsweredWithTextAndImageAndPolled() throws Exception {
        // Later checks filter tickets by uid "1", so this login must resolve to the user whose id
        // is "1".
        Home home = logInFromSideMenu("09120000001", "123456");
        Tickets tickets = openFromSideMenu(home, R.string.tickets, Tickets.class);
        settle();
        RecyclerView list = tickets.findViewById(R.id.rc_Tickets);
        // where() returns the backend records whose uid field equals "1"; each title must appear
        // in the list.
        List<JSONObject> mine = where("tickets", "uid", "1");
        for (JSONObject t : mine) assertTrue(visibleTexts(list).contains(t.getString("onvan")));

        // The new-ticket button is found by its visible text, and the form it opens is taken as
        // the latest dialog.
        withText(tickets.getWindow().getDecorView(), "تیکت جدید").performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        type(form, R.id.et_onvan, "مشکل پرداخت");
        type(form, R.id.et_message, "پرداخت من انجام نشد");
        form.findViewById(R.id.bt_submit).performClick();
        settle();
        assertEquals(tickets.getString(R.string.ticked_created), ShadowToast.getTextOfLatestToast());
        assertEquals("مشکل پرداخت", last("tickets").getString("onvan"));
        // The count must grow by exactly one: the new ticket is added to the list, and nothing is
        // duplicated.
        assertEquals(mine.size() + 1, list.getAdapter().getItemCount());

        tap(withText(list, "مشکل پرداخت"));
        TicketsDetails details = follow(tickets, TicketsDetails.class);
        settle();
        RecyclerView thread = details.findViewById(R.id.rc_TicketsDetails);
        assertTrue(visibleTexts(thread).contains("پرداخت من انجام نشد"));

        // A typed reply is stored as the newest ticketMessages record, appears in the thread, and
        // clears the input afterwards.
        EditText input = details.findViewById(R.id.et_ticket_message);
        input.setText("کد پیگیری ۱۲۳");
        details.findViewById(R.id.img_ticket_submit).performClick();
        settle();
        assertEquals("کد پیگیری ۱۲۳", last("ticketMessages").getString("msg"));
        assertTrue(visibleTexts(thread).contains("کد پیگیری ۱۲۳"));
        assertEquals("", input.getText().toString());

        // Taking the last child of the input's parent relies on the camera icon staying last in
        // that bar; if the bar is reordered, this step clicks something else.
        ViewGroup bar = (ViewGroup) input.getParent();
        bar.getChildAt(bar.getChildCount() - 1).performClick();   // the camera icon (onClick addimage)
        // The gallery choice in the camera dialog must start an ACTION_GET_CONTENT pick, which is
        // read back as the next started activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.ln_customdialogcamera_gallery).performClick();
        Intent pick = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A URI to the app's own catting drawable is returned as the picked image, so the app
        // reads real image bytes from its resources.
        Uri image = Uri.parse("android.resource://" + details.getPackageName() + "/" + R.drawable.catting);
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        // After the image result, the app shows a new dialog with its own message field and send
        // button, which reuse the activity's ids, so typing targets the dialog.
        Dialog send = ShadowDialog.getLatestDialog();
        type(send, R.id.et_ticket_message, "تصویر رسید");
        send.findViewById(R.id.img_ticket_submit).performClick();
        settle();
        JSONObject sent = last("ticketMessages");
        assertEquals("تصویر رسید", sent.getString("msg"));
        assertTrue(sent.getString("img"), sent.getString("img").endsWith(".jpg"));   // the backend took it as a JPEG
        // listRow finds the row that holds the text, and that row's img_ticket view must be
        // visible for a message that carries an image.
        assertTrue(listRow(withText(thread, "تصویر رسید")).findViewById(R.id.img_ticket).isShown());

        String ticket = last("tickets").getString("id");
        // An admin reply (from_admin 1) is added straight to the backend for the newest ticket, so
        // the app can learn of it only by asking again.
        BackendServer.data().getJSONArray("ticketMessages").put(new JSONObject().put("id", "900").put("ticket", ticket)
                .put("msg", "پرداخت شما بررسی شد").put("dates", "1403/03/01 10:00").put("from_admin", 1).put("img", ""));
        // Advancing the main looper by 15 seconds lets the screen's timed refresh run; the reply
        // then has to appear without any user action.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        settle();
        assertTrue(visibleTexts(thread).contains("پرداخت شما بررسی شد"));
    }

    @Test
    public void aReplySentAfterTheThreadFailedToLoadIsShown() throws Exception {
        Home home = logInFromSideMenu("09120000001", "123456");
        Tickets tickets = openFromSideMenu(home, R.string.tickets, Tickets.class);
        settle();
        tap(withText(tickets.findViewById(R.id.rc_Tickets), find("tickets", "uid", "1").getString("onvan")));
        TicketsDetails details;
        // With the backend stopped, the thread request fails as the screen opens; start() in
        // finally restarts it even if follow or settle throws.
        BackendServer.stop();   // the thread fails to load
        try {
            details = follow(tickets, TicketsDetails.class);
            settle();
        } finally {
            BackendServer.start();
        }
        assertEquals(details.getString(R.string.problem), ShadowToast.getTextOfLatestToast());
        // The list never loaded, yet a reply sent now must still be stored and shown in the empty
        // thread.
        type(details, R.id.et_ticket_message, "هنوز جوابی نیامده");
        details.findViewById(R.id.img_ticket_submit).performClick();
        settle();
        assertEquals("هنوز جوابی نیامده", last("ticketMessages").getString("msg"));
        assertTrue(visibleTexts(details.findViewById(R.id.rc_TicketsDetails)).contains("هنوز جوابی نیامده"));
    }

    @Test
    public void blogCategoriesPostsPagedThenAPostItsCommentsACommentAndItsLink() throws Exception {
        JSONArray posts = BackendServer.data().getJSONArray("posts");
        // Twenty extra posts in category "1" ensure that the category spans more than one page,
        // because the first page is asserted to hold exactly 20 rows.
        for (int i = 0; i < 20; i++)
            posts.put(new JSONObject().put("id", String.valueOf(100 + i)).put("cat", "1").put("onvan", "مطلب " + i)
                    .put("img", "post_" + i + ".jpg").put("date", "1403/04/01").put("body", "<p>متن</p>"));
        Home home = logInFromSideMenu("09120000001", "123456");
        BlogCats cats = openFromSideMenu(home, R.string.blog, BlogCats.class);
        settle();
        RecyclerView catList = cats.findViewById(R.id.rc_BlogCats);
        for (JSONObject c : records("blogCats")) assertTrue(visibleTexts(catList).contains(c.getString("onvan")));
        // The slider is shown, and its pager has one page per blogSlider entry.
        assertTrue(cats.findViewById(R.id.slider_ln).isShown());
        assertEquals(BackendServer.data().getJSONArray("blogSlider").length(),
                ((ViewPager) cats.findViewById(R.id.pager)).getAdapter().getCount());

        // The category is tapped by its visible text; the counts below use cat "1", so that text
        // must belong to category "1".
        tap(withText(catList, "آشپزی"));
        Blog blog = follow(cats, Blog.class);
        settle();
        RecyclerView postList = blog.findViewById(R.id.blog);
        assertEquals(20, postList.getAdapter().getItemCount());
        // Scrolling past the twentieth row asks for the next page while the backend is down: the
        // problemload toast appears and the load-more text is hidden.
        BackendServer.stop();   // the next page fails: a message, and scrolling again loads it
        try {
            postList.scrollToPosition(19);
            postList.scrollBy(0, 100);
            settle();
            assertEquals(blog.getString(R.string.problemload), ShadowToast.getTextOfLatestToast());
            assertFalse(blog.findViewById(R.id.loadmoretv).isShown());
        } finally {
            BackendServer.start();
        }
        // Scrolling back up and settling must retry the page, after which the list holds every
        // post of category "1".
        postList.scrollBy(0, -100);
        settle();
        int inCategory = where("posts", "cat", "1").size();
        assertEquals(inCategory, postList.getAdapter().getItemCount());

        JSONObject post = find("posts", "id", "1");
        // Post "1" is expected at the last position of the fully loaded list; withText is called
        // only for its check that the title is there.
        postList.scrollToPosition(inCategory - 1);
        settle();
        withText(postList, post.getString("onvan"));
        View row = postList.getLayoutManager().findViewByPosition(inCategory - 1);
        row.findViewById(R.id.img_blogrow_comment).performClick();
        Blog_Details details = follow(blog, Blog_Details.class);
        settle();
        View screen = details.getWindow().getDecorView();
        assertEquals(post.getString("onvan"), text(details, R.id.onvan));
        String body = post.getString("body");
        String html = shadowOf((WebView) details.findViewById(R.id.wb)).getLastLoadDataWithBaseURL().data;
        // The page HTML must contain the text between the body's first <p> and </p>, so extra
        // markup the page wraps around the body does not matter.
        assertTrue(html.contains(body.substring(body.indexOf("<p>") + 3, body.indexOf("</p>"))));
        for (JSONObject c : where("blogComments", "post", "1")) assertTrue(visibleTexts(screen).contains(c.getString("msg")));

        // The comment dialog stores the text in blogComments for post "1" and, separately, the
        // rating of 4 in postRates.
        withText(screen, "ثبت نظر").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        type(dialog, R.id.body, "با روغن زیتون هم عالی شد");
        ((RatingBar) dialog.findViewById(R.id.rtbProductRating)).setRating(4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(details.getString(R.string.comment_send_successfully), ShadowToast.getTextOfLatestToast());
        JSONObject comment = last("blogComments");
        assertEquals("1", comment.getString("post"));
        assertEquals("با روغن زیتون هم عالی شد", comment.getString("msg"));
        assertEquals(4, last("postRates").getInt("rate"));

        details.findViewById(R.id.imgshare).performClick();
        // Sharing goes through a chooser: the started intent carries the actual share intent in
        // EXTRA_INTENT.
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must end with the url string resource followed by /blog-1/1.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(details.getString(R.string.url) + "/blog-1/1"));
    }

    @Test
    public void faqAnswersTextPageSupportLinkAndVideo() throws Exception {
        Home home = startAppAndCloseThePopup();
        FaqAct faq = openFromSideMenu(home, R.string.faq, FaqAct.class);
        settle();
        RecyclerView questions = faq.findViewById(R.id.rc_faq);
        List<JSONObject> items = records("faq");
        for (JSONObject q : items) assertTrue(visibleTexts(questions).contains(q.getString("question")));
        String answer = items.get(0).getString("answer");
        // An answer stays hidden until its question is tapped, and the tap expands it in place.
        assertFalse(visibleTexts(questions).contains(answer));
        tap(withText(questions, items.get(0).getString("question")));
        assertTrue(visibleTexts(questions).contains(answer));

        PageTextView page = openFromSideMenu(home, R.string.rules, PageTextView.class);
        settle();
        // The page HTML is converted with Html.fromHtml, and both sides are trimmed, so line
        // breaks that the conversion adds at the ends don't count.
        String rules = Html.fromHtml(BackendServer.data().getJSONObject("pages").getString("rules")).toString().trim();
        assertEquals(rules, text(page, R.id.text).trim());

        tab(home, PROFILE_TAB);
        // The support button must open the settings' telegram value as an ACTION_VIEW intent.
        home.findViewById(R.id.support).performClick();
        settle();
        Intent telegram = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, telegram.getAction());
        assertEquals(BackendServer.data().getJSONObject("settings").getString("telegram"), telegram.getDataString());

        // a home slide that links to a video plays it
        String video = home.getString(R.string.url) + "videos/intro.mp4";
        // tapSlide with "video" must open the player dialog on the URL built from the url
        // resource.
        tapSlide(home, "video");
        Dialog player = ShadowDialog.getLatestDialog();
        VideoView view = player.findViewById(R.id.vv_playdialog);
        assertTrue(player.isShowing());
        assertEquals(video, shadowOf(view).getVideoURIString());
        // a full-HD video is shown scaled to the screen's width: the dialog takes the height so shown
        ((MediaController) ReflectionHelpers.getField(view, "mMediaController")).setMediaPlayer(view);   // as its player's opening does
        // The player reports 1920 by 1080, so the dialog height is 1080 × screenWidth / 1920 plus
        // two margins. For example, 720 pixels wide with an 8-pixel margin gives 405 + 16 = 421.
        shadowOf(view).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override public int getVideoWidth() { return 1920; }
            @Override public int getVideoHeight() { return 1080; }
        });
        int margin = (int) home.getResources().getDimension(R.dimen.video_margin);
        // The multiplication is done before the division, so the integer result keeps its
        // precision.
        assertEquals(1080 * home.getResources().getDisplayMetrics().widthPixels / 1920 + 2 * margin, player.getWindow().getAttributes().height);
        // The close icon must dismiss the dialog.
        player.findViewById(R.id.img_closevideodialog).performClick();
        settle();
        assertFalse(player.isShowing());
    }

    @Test
    public void aPushBecomesANotificationThatOpensHomeWithTheMessageAndItsLink() throws Exception {
        Home home = startAppAndCloseThePopup();
        String link = home.getString(R.string.url) + "getPage.php?name=festival";
        // A push with userId "0" is shown even though no one is logged in here, and it becomes
        // exactly one notification titled with onvan and text from message.
        push(home, "0", null, link);
        List<Notification> shown = notifications(home);
        assertEquals(1, shown.size());
        assertEquals("تخفیف ویژه", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("میوه‌ها امروز با تخفیف", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The notification's content intent is replayed into a new Home. That Home shows the push
        // in a dialog and, because linktype is webview, then opens Page on the link.
        Intent tapped = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        Home opened = Robolectric.buildActivity(Home.class, tapped).setup().get();
        settle();
        List<String> message = visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(message.contains("تخفیف ویژه"));
        assertTrue(message.contains("میوه‌ها امروز با تخفیف"));
        Page page = follow(opened, Page.class);
        assertEquals(link, shadowOf((WebView) page.findViewById(R.id.webview_page)).getLastLoadedUrl());
    }

    @Test
    public void aPushReachesOnlyTheUsersItNames() throws Exception {
        Home home = logInFromSideMenu("09120000001", "123456");
        // Notifications are never cleared, so each assertion counts the running total: 0, 1, 2, 2,
        // 3 and 4.
        push(home, "2", null, "");
        assertEquals(0, notifications(home).size());
        // With userId "2", the push reaches this user only when the users JSON names uid "1". A
        // userId "1" push reaches them without that list.
        push(home, "2", "[{\"uid\":\"3\"},{\"uid\":\"1\"}]", "");
        assertEquals(1, notifications(home).size());
        push(home, "1", null, "");
        assertEquals(2, notifications(home).size());
        // a city's push reaches only the users of that city (the start chose the first)
        push(home, "2", null, "", "id", records("cities").get(1).getString("id"));
        assertEquals(2, notifications(home).size());
        push(home, "2", null, "", "id", records("cities").get(0).getString("id"));
        assertEquals(3, notifications(home).size());
        // a push with a picture reaches the users it names as a plain one does
        push(home, "2", "[{\"uid\":\"1\"}]", "", "img", home.getString(R.string.url) + "Opitures/festival.jpg");
        assertEquals(4, notifications(home).size());
    }

    @Test
    public void aShortTicketTitleAnEmptyMessageAndAnEmptyCommentAreNotSent() throws Exception {
        Home home = logInFromSideMenu("09120000001", "123456");
        int ticketCount = BackendServer.data().getJSONArray("tickets").length();
        int messageCount = BackendServer.data().getJSONArray("ticketMessages").length();
        Tickets tickets = openFromSideMenu(home, R.string.tickets, Tickets.class);
        settle();
        withText(tickets.getWindow().getDecorView(), "تیکت جدید").performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // A title of one letter padded with spaces is refused with enter_title; the form stays
        // open and no ticket is added.
        type(form, R.id.et_onvan, " ا ");
        form.findViewById(R.id.bt_submit).performClick();
        settle();
        assertEquals(tickets.getString(R.string.enter_title), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
        assertEquals(ticketCount, BackendServer.data().getJSONArray("tickets").length());

        tap(withText(tickets.findViewById(R.id.rc_Tickets), find("tickets", "uid", "1").getString("onvan")));
        TicketsDetails details = follow(tickets, TicketsDetails.class);
        settle();
        // Sending with an empty input shows short_message_length, and no message record is added.
        details.findViewById(R.id.img_ticket_submit).performClick();
        settle();
        assertEquals(details.getString(R.string.short_message_length), ShadowToast.getTextOfLatestToast());
        assertEquals(messageCount, BackendServer.data().getJSONArray("ticketMessages").length());

        int commentCount = BackendServer.data().getJSONArray("blogComments").length();
        BlogCats cats = openFromSideMenu(home, R.string.blog, BlogCats.class);
        settle();
        tap(withText(cats.findViewById(R.id.rc_BlogCats), "آشپزی"));
        Blog blog = follow(cats, Blog.class);
        settle();
        ((RecyclerView) blog.findViewById(R.id.blog)).getChildAt(0).performClick();
        Blog_Details post = follow(blog, Blog_Details.class);
        settle();
        withText(post.getWindow().getDecorView(), "ثبت نظر").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(post.getString(R.string.short_comment_lenght), ShadowToast.getTextOfLatestToast());
        assertEquals(commentCount, BackendServer.data().getJSONArray("blogComments").length());
    }

    /** A push from the backend's messaging, handed to the app's service; more: further keys and values. */
    static void push(Activity context, String userId, String users, String link, String... more) {
        // onvan and message are fixed, so the notification title and text checked above always
        // come from here; linktype is always webview.
        Map<String, String> data = new HashMap<>();
        data.put("onvan", "تخفیف ویژه");
        data.put("message", "میوه‌ها امروز با تخفیف");
        data.put("userId", userId);
        if (users != null) data.put("users", users);
        data.put("link", link);
        data.put("linktype", "webview");
        // more must hold key and value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // when the last key is read.
        for (int i = 0; i < more.length; i += 2) data.put(more[i], more[i + 1]);
        // The service is created and its onMessageReceived is called directly, much as a delivered
        // data message would be, with the map as the data payload.
        Robolectric.setupService(AppMessagingService.class).onMessageReceived(new RemoteMessage.Builder("topic").setData(data).build());
        settle();
    }

    /**
     * Everything posted so far through the app's NotificationManager, as the Robolectric shadow
     * records it.
     */
    static List<Notification> notifications(Activity context) {
        return shadowOf((NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
