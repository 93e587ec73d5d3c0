// Stand-in for Twitter Kit: Logger.
package com.twitter.sdk.android.core;

public interface Logger {
    void e(String tag, String msg);
}
