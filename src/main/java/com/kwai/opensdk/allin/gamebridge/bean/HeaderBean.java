/*
 * Mutable holder for a message header: a version string, a callback flag, platform, navigation and
 * session strings, and an extension object. Each field has a plain getter and setter with no
 * checks, so a null passes through unchanged, and fields never set read as null, or false for the
 * flag.
 */
package com.kwai.opensdk.allin.gamebridge.bean;

public class HeaderBean {
  private String messageVersion;
  private boolean needCallback;
  private String platForm;
  private String navigation;
  private String sessionId;
  private ExtensionBean extension;

  public String getMessageVersion() {
    return messageVersion;
  }

  public void setMessageVersion(String messageVersion) {
    this.messageVersion = messageVersion;
  }

  /**
   * The flag is a primitive, so an unset header reports false rather than null.
   */
  public boolean getNeedCallback() {
    return needCallback;
  }

  public void setNeedCallback(boolean needCallback) {
    this.needCallback = needCallback;
  }

  public String getPlatForm() {
    return platForm;
  }

  public void setPlatForm(String platForm) {
    this.platForm = platForm;
  }

  public String getNavigation() {
    return navigation;
  }

  public void setNavigation(String navigation) {
    this.navigation = navigation;
  }

  public String getSessionId() {
    return sessionId;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public ExtensionBean getExtension() {
    return extension;
  }

  public void setExtension(ExtensionBean extension) {
    this.extension = extension;
  }

  /**
   * Declares no fields, so any instance carries no data of its own.
   */
  public static class ExtensionBean {

  }
}
