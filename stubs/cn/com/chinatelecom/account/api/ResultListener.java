// Stands in for China Telecom's one-click login SDK: the JSON answer of a request.
package cn.com.chinatelecom.account.api;

public interface ResultListener {
    void onResult(String json);
}
