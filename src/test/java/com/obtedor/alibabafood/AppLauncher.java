package com.obtedor.alibabafood;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way its host does (README: `mvn -B -q test -Dtest=AppLauncher`): the backend stand-in, then the
 * launcher activity of the manifest, created and resumed; the main looper runs until the network replies are in, and
 * each activity started is followed. On a first run the intro and the city list wait for the user: the launcher
 * taps Done and the first city as a user would. It prints what each screen shows, top to bottom, and saves a
 * screenshot of the last one to target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestSupport {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity current = start(launch);
        while (true) {
            settle();
            show(current);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) next = answerFirstRun(current);
            if (next == null) break;
            if (next.getComponent() == null) {
                System.out.println("   (asks another app for " + next + ")");
                continue;
            }
            current = start(next);
        }
        View screen = current.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File file = new File("target/screenshot.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : visibleTexts(activity.getWindow().getDecorView())) System.out.println("   " + text);
    }

    /** The first-run screens that wait for the user: the intro (Done) and the city list (the first city). */
    private static Intent answerFirstRun(Activity current) {
        if (current instanceof Act_AppIntro) {
            while (shadowOf(current).peekNextStartedActivity() == null)
                current.findViewById(android.R.id.button1).performClick();
        } else if (current instanceof MainActivity) {
            RecyclerView cities = current.findViewById(R.id.rc_cities);
            if (cities.getChildCount() == 0) return null;
            cities.getChildAt(0).performClick();
        } else {
            return null;
        }
        System.out.println("   (tapped as a user would)");
        return shadowOf(current).getNextStartedActivity();
    }
}
