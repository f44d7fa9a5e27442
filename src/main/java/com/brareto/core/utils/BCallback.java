/*
 * Receives the outcome of one BHttpUtil post; exactly one of the two methods runs for each
 * request.
 */
package com.brareto.core.utils;

import java.io.IOException;

/**
 * Answer of a {@link BHttpUtil} request, delivered on the main thread: the response body as a
 * string, or the transport failure (a non-2xx status counts as one).
 */
public interface BCallback {

    void onResponse(String result);

    void onFailure(IOException e);
}
