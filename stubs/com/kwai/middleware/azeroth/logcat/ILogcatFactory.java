// Stand-in for the Azeroth middleware: makes its log writers.
package com.kwai.middleware.azeroth.logcat;

public interface ILogcatFactory {
    IKwaiLogcat create();

    IKwaiLogcat create(String tag);
}
