/*
 * Stand-in for the Facebook SDK's com.facebook.CallbackManager. Own code written for the
 * project's FacebookLoginManager, which forwards its activity results here. A login that was
 * registered with this manager (LoginManager.registerCallback) takes the result of its own
 * sign-in screen.
 */
package com.facebook;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class CallbackManager {
    /** What a registered login does with an activity result; true when the result was its own. */
    public interface ResultHandler {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private final List<ResultHandler> handlers = new ArrayList<ResultHandler>();

    private CallbackManager() {
    }

    public void register(ResultHandler handler) {
        handlers.add(handler);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ResultHandler handler : handlers) {
            if (handler.onActivityResult(requestCode, resultCode, data))
                return true;
        }
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
