package com.kwai.opensdk.allin.client.certificaiton;

/**
 * Receives the outcome of the user's real-name certification (IKwaiAPI.startUserCertification).
 */
public interface CertificationCallback {
}
