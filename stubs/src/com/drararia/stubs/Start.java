package com.drararia.stubs;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start (README): has Robolectric, the Android host, run the app through StartRun with the url
 * given as the first argument; StartRun brings up the stand-in server inside the host's class loader.
 */
public class Start {
    public static void main(String[] args) throws Exception {
        System.setProperty("start.url", args[0]);
        Result result = new JUnitCore().run(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
