// Stand-in for China Unicom's one-click login SDK: hears its JSON answer.
package com.unicom.xiaowo.login;

public interface ResultListener {
    void onResult(String json);
}
