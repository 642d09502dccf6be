package com.kwai.common.plugins;

/** An account plugin that serves only some of the account methods. */
public interface IUserImpl {
    /** Whether the plugin serves the method of that API name ("login", "bind_v2", ...). */
    boolean isMethodSupport(String api);
}
