package com.brirorel.android;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start as a person sees it (the README's start command): the backend replacement, then the
 * launcher activity and each activity it hands on to; prints the last screen and saves its picture
 * as target/start-screen.png. The system property "taps" names views (by id name, comma
 * separated) to tap in turn on the way, as a person would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Backend replacement at " + AppRunner.backend().url());
        Activity activity = AppRunner.follow(AppRunner.launch());
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.isEmpty()) {
                System.out.println("Tap " + tap);
                AppRunner.view(activity, tap).performClick();
                activity = AppRunner.follow(activity);
            }
        }
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        System.out.print(AppRunner.screen(activity));
        AppRunner.savePng(activity, "target/start-screen.png");
        System.out.println("Picture: target/start-screen.png");
    }
}
