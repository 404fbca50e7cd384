package com.unity3d.player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start: plays Android's part, launching the game's activity, and prints the app's log. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() {
        // Sends the app's log to standard output so the run shows it.
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }
}
