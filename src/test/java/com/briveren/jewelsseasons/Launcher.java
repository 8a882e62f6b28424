/*
 * Plays a scripted session: each line of the file named by the steps system property is echoed
 * with a "> " prefix and passed to GameHost.step, with the app's log sent to stdout; afterwards
 * the activity is finished and torn down.
 */
package com.briveren.jewelsseasons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the game in its Android host and plays the steps file named by -Dsteps, printing the
 * app's log. Not a test: the README's test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        GameHost host = new GameHost();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("steps")))) {
            System.out.println("> " + line);
            host.step(line);
        }
        host.game.finish();
        host.controller.pause().stop().destroy();
    }
}
