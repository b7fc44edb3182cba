package com.obtedor.alibabafood;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.ui.NotificationHelper;

/**
 * Receives the pushes of the topic Home subscribes to and posts them through NotificationHelper,
 * whose notification opens Home with the title, message, link and link type. Data keys: onvan,
 * message, img (absolute URL), link, linktype, userId ("0" or absent = every user), users (JSON
 * array [{"uid"}]) and id (a city id).
 */
public class AppMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        NotificationHelper helper = new NotificationHelper(this);
        helper.userId = data.containsKey("userId") ? data.get("userId") : "0";
        helper.usersJson = data.get("users");
        helper.sendNotification(data.get("onvan"), data.get("message"), data.get("img"),
                data.get("link"), data.get("linktype"), Home.class, data.get("id"));
    }
}
