/*
 * Declares a GET request to the user host that fetches passport info for a game account, sending
 * the game id and token as cookies and the app id as a query parameter.
 */
package com.kwai.common.push;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.Cookie;
import com.kwai.common.internal.net.annotation.GET;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.login.bean.PassportInfoBean;

public interface PushPassportRequest {

  @GET(
      host = KwaiHttpHost.USER,
      path = "/passport/token/game_id/v2"
  )
  KwaiHttp.KwaiHttpDescriber<PassportInfoBean> requestPassportInfo(
      @Cookie(value = "game_id") String gameId, @Cookie(value = "game_token") String gameToken,
      @Param(value = "app_id") String appId);
}
