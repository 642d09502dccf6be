package com.kwai.opensdk.login;

/**
 * Told of an OAuth login that could not start (IKwaiAPI.login with a scope).
 */
public interface IKwaiOauthErrorListener {
}
