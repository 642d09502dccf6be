/*
 * Mutable pair of a function name and a router string with unchecked getters and setters; both
 * start null.
 */
package com.kwai.opensdk.allin.gamebridge.bean.allinsdkclient;

public class BaseBean {
  private String function;
  private String router;

  public String getFunction() {
    return function;
  }

  public String getRouter() {
    return router;
  }

  public void setRouter(String router) {
    this.router = router;
  }

  public void setFunction(String function) {
    this.function = function;
  }
}
