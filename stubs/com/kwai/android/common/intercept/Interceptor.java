// Stand-in for the Kwai push SDK (ZT push): one step of a notification or click chain; it calls
// chain.proceed() to let the next step run.
package com.kwai.android.common.intercept;

public interface Interceptor<T> {
    void intercept(T chain);
}
