/*
 * T fixes what onSuccess carries; a raw UnionCallBack hands over a plain Object that the receiver
 * casts.
 */
package com.brareto.core.interfaces;

/**
 * Result of an SDK call: onSuccess with the call's value (may be null), or onFailure with the text
 * to show.
 */
public interface UnionCallBack<T> {

    void onSuccess(T t);

    void onFailure(String msg);
}
