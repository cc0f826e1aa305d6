package com.solnevik.LiveTrailer;

import static org.junit.Assert.*;

import com.solnevik.LiveTrailer.activity.MainActivity;
import com.solnevik.LiveTrailer.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {
    @Test
    public void splashUploadsDeviceAndOpensHomeWithLists() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = next(MainActivity.class);
        assertTrue(!server.received("upload").isEmpty());
        assertNotNull(main);
    }
}
