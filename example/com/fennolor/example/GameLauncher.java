// Game stand-in: the start of the example; runs the example game under Robolectric and ends by itself.
package com.fennolor.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class GameLauncher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(GameRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("[game] run failed: " + failure.getMessage());
            failure.getException().printStackTrace();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
