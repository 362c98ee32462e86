/*
 * Callback receiving a web service result as an untyped Object.
 */
package com.allemex.P.ws;

public interface WebServiceCallback {
    public void OnWebServiceReturn(Object result);
}
