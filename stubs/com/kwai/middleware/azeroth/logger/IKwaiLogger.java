// Stand-in for the Azeroth middleware's logger interface.
package com.kwai.middleware.azeroth.logger;

public interface IKwaiLogger {
    void addCustomStatEvent(CustomStatEvent event);
}
