// Stand-in for China Telecom's one-click login SDK: request settings (none are used here).
package cn.com.chinatelecom.account.api;

public class CtSetting {
}
