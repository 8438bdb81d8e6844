// Stand-in for the Hyphenate IM SDK: the answer of an asynchronous call.
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
