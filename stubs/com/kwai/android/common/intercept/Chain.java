// Stand-in for the Kwai push SDK (ZT push): runs its interceptors in order, each one going on to
// the next through proceed().
package com.kwai.android.common.intercept;

import java.util.List;

public abstract class Chain<T extends Chain<T>> {
    private final List<Interceptor<T>> interceptors;
    private int index;

    protected Chain(List<Interceptor<T>> interceptors) {
        this.interceptors = interceptors;
    }

    @SuppressWarnings("unchecked")
    public void proceed() {
        if (index < interceptors.size()) {
            interceptors.get(index++).intercept((T) this);
        }
    }
}
