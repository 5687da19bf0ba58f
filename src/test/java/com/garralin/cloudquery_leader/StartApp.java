/*
 * Starts the app server, logs in through AppDriver with its default user, and prints
 * MainActivity's class name and screen text. The server is stopped after the test, even when the
 * test fails.
 */
package com.garralin.cloudquery_leader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: the app under Robolectric, through login to MainActivity; prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Before
    public void setUp() throws Exception {
        // Setting the system property start.log to true sends Robolectric's Android log output to
        // standard out.
        if (Boolean.getBoolean("start.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        AppDriver.startServer();
    }

    @After
    public void tearDown() {
        AppDriver.stopServer();
    }

    @Test
    public void start() {
        MainActivity main = AppDriver.loginToMain(AppDriver.USER, AppDriver.PASSWORD);
        System.out.println("== " + main.getClass().getSimpleName() + " ==");
        System.out.println(AppDriver.screenText(main));
    }
}
