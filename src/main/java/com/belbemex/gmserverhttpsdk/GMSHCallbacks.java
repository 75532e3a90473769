/*
 * Receives the outcome of an asynchronous call: either its result or the exception that stopped
 * it.
 */
package com.belbemex.gmserverhttpsdk;

/**
 * 伺服器呼叫的結果，在主執行緒回傳
 */
public interface GMSHCallbacks<T> {
    void onSuccess(T result);

    void onFailure(Exception e);
}
