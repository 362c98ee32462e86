package com.allemex.P.ws.Volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.allemex.P.Worker.FoundationalTools;

public class VolleyErrorHelper {

    private static String no_internet = "无网络连接~！";
    private static String generic_server_down = "连接服务器失败~！";
    private static String generic_error = "网络异常,请稍后再试~！";

    /**
     * Returns appropriate message which is to be displayed to the user
     * against the specified error object.
     */
    public static String getMessage(Object error, Context context) {
        if (error instanceof TimeoutError) {
            return generic_server_down;
        } else if (isServerProblem(error)) {
            return handleServerError(error, context);
        } else if (isNetworkProblem(error)) {
            return no_internet;
        }
        return generic_error;
    }

    /**
     * Determines whether the error is related to network
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }
    /**
     * Determines whether the error is related to server
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }
    /**
     * Handles the server error, tries to determine whether to show a stock message or to
     * show a message retrieved from the server.
     */
    private static String handleServerError(Object err, Context context) {
        // Only reached for ServerError or AuthFailureError, both VolleyError subclasses.
        VolleyError error = (VolleyError) err;

        String result="";
        NetworkResponse response = error.networkResponse;

        if (response != null) {
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                    // For 404, 422 and 401 the body is decoded with the charset from the response
                    // headers. It is shown as-is if it contains "error". Otherwise, or if decoding
                    // throws, the error's own message is used, which may be null.
                    try {
                        // server might return error like this { "error": "Some error occured" }
                        result = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers));
                        FoundationalTools.LogE("Error", result);
                          if(result != null && result.contains("error")){

                          }else{
                              result = error.getMessage();
                          }
                        return result;
                    } catch (Exception e) {
                        FoundationalTools.markException(e);
                    }
                    result = error.getMessage();
                    break;
                // Any other status shows the server-down message.
                default:
                    result = generic_server_down;
                    return result;

            }
        }else{
            // An error carrying no response gets the generic message.
            result = generic_error;
        }

        return result;
    }
}
