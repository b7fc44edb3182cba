/*
 * Posts a system notification for a pushed message when it is meant for this device's user,
 * packing title, text, link and link type as extras into the intent that opens on tap.
 * sendNotification decides from usersJson, userId and a city id, then either builds and posts a
 * text notification at once, or starts ImageNotificationTask, which downloads the picture off the
 * main thread and builds a big-picture notification in onPostExecute. Both paths leave the built
 * notification in the shared builder field and call showNotification, which sets up the channel on
 * Android 8 and later and posts it. userId must be set before sendNotification is called.
 */
package app.ui;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.obtedor.alibabafood.Home;
import com.obtedor.alibabafood.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;

public class NotificationHelper {

    /**
     * Inner, not static: it reads the helper's link, linkType and builder and calls
     * showNotification. link and linkType are read when the download finishes, so a later
     * sendNotification on the same helper changes what this task puts in its intent.
     */
    public class ImageNotificationTask extends AsyncTask<String, Void, Bitmap> {

        private String title;
        private String message;
        private String imageUrl;
        private Context context;

        public ImageNotificationTask(Context context,
                                     String title,
                                     String message,
                                     String imageUrl) {
            this.context = context;
            this.title = title;
            this.message = message;
            this.imageUrl = imageUrl;
        }

        /**
         * Downloads from the URL given to the constructor; the execute arguments are not used.
         * Returns null when the URL is malformed or the download fails, and onPostExecute still
         * posts with that null as the picture.
         */
        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                return BitmapFactory.decodeStream(input);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // sendNotification starts this task only for a user it has allowed, so it posts without
            // checking again.
            Intent intent = new Intent(context, Home.class);
            // A tap opens Home whatever activity class the caller passed to sendNotification;
            // title, message, link and link type go along as extras.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("onvan", title);
            intent.putExtra("message", message);
            intent.putExtra("link", link);
            intent.putExtra("linktype", linkType);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            taskStackBuilder.addParentStack(Home.class);
            taskStackBuilder.addNextIntent(intent);
            // A random request code gives each notification its own PendingIntent; with a reused
            // code, FLAG_UPDATE_CURRENT would overwrite the extras of an earlier one still
            // showing.
            PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(
                    new Random().nextInt(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Replaces the shared builder, which showNotification reads next.
            builder = new NotificationCompat.Builder(context, CHANNEL_ID);

            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            builder.setContentIntent(pendingIntent);

            builder.setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));

            showNotification();
        }
    }


    private Context context;
    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;
    private String link;
    private String linkType;
    public String userId;
    public String usersJson;

    private static final String CHANNEL_ID = "10001";


    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Reads the builder last set by either path, so it must run right after that builder is
     * filled.
     */
    private void showNotification() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // On Android 8 and later a notification needs a channel; this one is created on each
            // call with high importance, lights and vibration, and creating it again with the same
            // id leaves the existing channel in place.
            NotificationChannel notificationChannel =
                    new NotificationChannel(CHANNEL_ID,
                            "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // The values alternate wait and vibrate durations in milliseconds, starting with a 100
            // ms wait.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            builder.setChannelId(CHANNEL_ID);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // A random id makes each notification appear separately instead of replacing the previous
        // one.
        notificationManager.notify(new Random().nextInt(), builder.build());

    }


    /**
     * Posts when the current user's id is listed in usersJson, when userId is "0" or equals the
     * current user, or when the boolean resource chand_shahre is true and id is the user's city
     * (not "0"). An imageUrl longer than three characters selects the image path.
     */
    public void sendNotification(String title, String message,
                                 String imageUrl,
                                 String link, String linkType,
                                 Class<?> activityClass, String id) {
        // Stored on the helper so that ImageNotificationTask can read them later.
        this.link = link;
        this.linkType = linkType;

        Boolean allowed = false;
        String currentUser = AppUtils.getUserId(context);

        if (usersJson != null) {

            // usersJson is expected to be a JSON array; wrapping it as the value of users lets
            // JSONObject parse it, and optJSONArray gives null if it is not an array. Unparsable
            // text is printed and leaves allowed false. For example, [{"uid":"42"}] with current
            // user 42 allows the post.
            String wrapped = "{\"users\":" + usersJson + "}";

            try {
                JSONObject jsonObject = new JSONObject(wrapped);

                JSONArray jsonArray = jsonObject.optJSONArray("users");
                if (jsonArray != null) {

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject user = jsonArray.optJSONObject(i);

                        // optString yields an empty string when uid is missing, which matches only
                        // if the current user id is empty too.
                        String selectedUserId = user.optString("uid");
                        if (selectedUserId.equals(currentUser)) {
                            allowed = true;
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        if (allowed == null) {
            allowed = false;
        }
        // userId "0" addresses every user; userId must not be null, since it is compared directly.
        if (allowed || userId.equals("0")) {
            allowed = true;
        }

        // City targeting runs only when the chand_shahre boolean resource is true; a null id or
        // "0" never matches, and any other id must equal the stored cityId.
        if (context.getResources().getBoolean(R.bool.chand_shahre)) {
            if (id != null) {
                if (!id.equals("0")) {
                    SettingsStore settings = new SettingsStore(context);
                    if (settings.cityId.equals(id))
                        allowed = true;
                }
            }
        }


        // A notification addressed through userId to this user is posted even if nothing above
        // allowed it.
        if (!(allowed || userId.equals(AppUtils.getUserId(context)))) {
            return;
        }

        // An imageUrl longer than three characters takes the download path; null, "" or "abc" post
        // a text notification at once.
        if (imageUrl != null && imageUrl.length() > 3) {
            new ImageNotificationTask(context, title, message, imageUrl).execute();
        } else {
            // Unlike the image path, this opens the caller's activityClass, with the same four
            // extras.
            Intent intent = new Intent(context, activityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("onvan", title);
            intent.putExtra("message", message);
            intent.putExtra("link", link);
            intent.putExtra("linktype", linkType);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            taskStackBuilder.addParentStack(activityClass);
            taskStackBuilder.addNextIntent(intent);

            PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(
                    new Random().nextInt(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


            builder = new NotificationCompat.Builder(context, CHANNEL_ID);

            // BigTextStyle lets the expanded notification show the whole message rather than a
            // single line.
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            builder.setContentIntent(pendingIntent);

            builder.setContentTitle(title)
                    .setAutoCancel(true)
                    .setContentText(message)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setContentIntent(pendingIntent);

            showNotification();
        }

    }


}
