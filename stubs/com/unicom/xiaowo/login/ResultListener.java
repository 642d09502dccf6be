// Stands in for China Unicom's one-click login SDK: the JSON answer of a request.
package com.unicom.xiaowo.login;

public interface ResultListener {
    void onResult(String json);
}
