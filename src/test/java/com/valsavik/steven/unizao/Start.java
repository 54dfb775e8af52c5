package com.valsavik.steven.unizao;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** The start command's host part: runs the app in Robolectric from ActWelcome to MainActivity, with the backend replacement. */
public class Start {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(StartTest.class);
        System.out.println(result.wasSuccessful() ? "MainActivity shown; picture in target/main.png" : "start failed: " + result.getFailures());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
