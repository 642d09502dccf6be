// Stand-in for China Telecom's one-click login SDK: hears its JSON answer.
package cn.com.chinatelecom.account.api;

public interface ResultListener {
    void onResult(String json);
}
