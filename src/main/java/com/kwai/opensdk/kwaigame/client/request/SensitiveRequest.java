/*
 * Declares the sensitive-word check for KwaiHttp. The arguments are positional strings sent under
 * app_id, text and types, and the answer is parsed as SensitiveResult, whose code is tested before
 * its word fields are read.
 */
package com.kwai.opensdk.kwaigame.client.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.opensdk.kwaigame.client.model.SensitiveResult;

public interface SensitiveRequest {

    /** Checks a text against the word lists of the given types (all lists when types is "[]"). */
    @POST(host = KwaiHttpHost.USER, path = "/sensitive/check")
    KwaiHttp.KwaiHttpDescriber<SensitiveResult> check(
            @Param("app_id") String appId,
            @Param("text") String text,
            @Param("types") String types
    );
}
