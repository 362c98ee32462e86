/*
 * Sends HTTP requests through one shared Volley RequestQueue and hands each result to a
 * CallBackFunction. getInstance must run first: it creates and starts the static queue from
 * CacheManager.AppContext, and every request method adds to that queue directly. Each request
 * method builds a JsonObjectRequest, JsonArrayRequest or BodyStringRequest with a 5000 ms retry
 * policy and headers from getHttpHeaders. On success the parsed response goes to OnBusinessReturn;
 * on any error OnBusinessReturn gets null. getVolleyMethod is separate from the queue and fetches
 * synchronously over Apache HttpClient.
 */
package com.allemex.P.ws.Volley;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.allemex.P.Cache.CacheManager;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.FoundationalTools;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class VolleyHelper
{
    private static final String TAG = "VolleyHelper";

    /**
     * Static and shared by all callers; it stays null until getInstance runs, and the request
     * methods assume it is set.
     */
    private static RequestQueue volleyRequestQueue;

    /**
     * Created eagerly; the instance holds no state of its own, so all requests share the static
     * queue.
     */
    private static VolleyHelper helper = new VolleyHelper();

    /**
     * Synchronized so that two threads making the first call together create a single queue rather
     * than two.
     */
    public static synchronized VolleyHelper getInstance()
    {

        if (volleyRequestQueue==null)
            {
            // Needs CacheManager.AppContext to be set before the first call.
            volleyRequestQueue = Volley.newRequestQueue(CacheManager.AppContext);
            volleyRequestQueue.start();
            }

        return helper;
    }

    /**
     * Volley cancels only queued requests whose tag is this activity, so requests with another tag
     * or none keep running.
     */
    public void CancelAll(Activity activity)
    {
        if (volleyRequestQueue != null)
        {
            volleyRequestQueue.cancelAll(activity);
        }
    }

    /**
     * Blocking GET on the caller's thread, so it cannot run on Android's main thread. It returns
     * the body as a JSONObject only for status 200, and null for any other status, a network
     * failure, or a body that is not a JSON object.
     */
    public JSONObject getVolleyMethod(String url)
    {
        JSONObject jObject = null;
        try {
            HttpGet request = new HttpGet(url);
            HttpResponse response = new DefaultHttpClient().execute(request);
            // Any other status, for example 404 or 500, leaves jObject null without reading the
            // body.
            if (response.getStatusLine().getStatusCode() == 200)
            {
                String result = EntityUtils.toString(response.getEntity());
                jObject = new JSONObject(result);
            }
        }catch (Exception e)
        {
            // The exception is logged and not thrown, so the caller sees only the null result.
            FoundationalTools.markException(e);
        }
        return jObject;
    }

    //带json格式参数的请求。
    public void VolleyMethodRequestToJson(int get, String UrlAddress,final JSONObject jsonObject, final CallBackFunction callBack)
    {
        try
        {
            // The JSONObject is sent as JSON text, and the response must parse as a JSON object,
            // otherwise the error listener runs.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(get, UrlAddress,jsonObject,
                    new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject response)
                        {
                                // Volley delivers this on the main thread, so the callback can
                                // touch UI directly.
                                callBack.OnBusinessReturn(response);
                        }
                    }, new Response.ErrorListener()
                            {
                                @Override
                                public void onErrorResponse(VolleyError error)
                                {
                                    // The callback gets null for every kind of failure, so callers
                                    // must treat null as an error.
                                    VolleyErrorHelper.getMessage(error, CacheManager.AppContext);
                                    callBack.OnBusinessReturn(null);
                                }
                            })
            {
                {
                    // 5000 ms for every attempt: backoff 0 keeps the timeout from growing on retry.
                    setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0f));
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // false selects the application/x-www-form-urlencoded Content-Type header.
                    return getHttpHeaders(false);
                }
            };

            // add returns at once; the callback runs later, after the response or after retries
            // run out.
            volleyRequestQueue.add(jsonObjectRequest);

        }
        catch (Exception e)
        {
            // When building or queuing fails, for example because getInstance was never called,
            // the callback is never invoked.
            FoundationalTools.LogE(TAG, e.getMessage() + "");
        }
    }
    //带json格式参数的请求。
    public void VolleyMethodRequestToJson(int get, String UrlAddress,final String jsonObject, final CallBackFunction callBack)
    {
        try
        {
            // This overload sends the string as the request body exactly as given.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(get, UrlAddress,jsonObject,
                    new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject response)
                        {
                                callBack.OnBusinessReturn(response);
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    VolleyErrorHelper.getMessage(error, CacheManager.AppContext);
                    callBack.OnBusinessReturn(null);
                }
            })
            {
                {
                    // With DEFAULT_MAX_RETRIES at 1 there is one try plus one retry, so a server
                    // that never answers reaches the error listener after about 10 s of timeouts.
                    setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0f));
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return getHttpHeaders(false);
                }
            };

            volleyRequestQueue.add(jsonObjectRequest);

        }
        catch (Exception e)
        {
            FoundationalTools.LogE(TAG, e.getMessage() + "");
        }
    }
    //带json格式参数的请求参数。
    public void VolleyMethodRequestToString(int get, String UrlAddress,final JSONObject jsonObject, final CallBackFunction callBack)
    {
        try
        {
            // BodyStringRequest sends jsonObject.toString() in UTF-8, labelled with the
            // form-urlencoded Content-Type that getHttpHeaders(false) gives.
            StringRequest sRequest = new BodyStringRequest(get, UrlAddress,jsonObject,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String arg0)
                        {
                            // arg0 is the raw response text, decoded with the charset from the
                            // response headers; Volley falls back to ISO-8859-1 when none is
                            // given.
                            callBack.OnBusinessReturn(arg0);
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyErrorHelper.getMessage(error, CacheManager.AppContext);
                    callBack.OnBusinessReturn(null);
                }
            }) {
                {
                    setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0f));
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    return getHttpHeaders(false);
                }
            };
            volleyRequestQueue.add(sRequest);
        }
        catch (Exception e)
        {
            FoundationalTools.LogE(TAG, e.getMessage());
        }
    }

    public void VolleyMethodRequestToString(int get, String UrlAddress,final String jsonObject, final CallBackFunction callBack)
    {
        try
        {
            // Same as the JSONObject overload, except that the string is sent unchanged as the
            // body.
            StringRequest sRequest = new BodyStringRequest(get, UrlAddress,jsonObject,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String arg0)
                        {
                            callBack.OnBusinessReturn(arg0);
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyErrorHelper.getMessage(error, CacheManager.AppContext);
                    callBack.OnBusinessReturn(null);
                }
            }) {
                {
                    setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0f));
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    //添加参数的请求头。
                    return getHttpHeaders(false);
                }
            };
            volleyRequestQueue.add(sRequest);
        }
        catch (Exception e)
        {
            FoundationalTools.LogE(TAG, e.getMessage());
        }
    }
    //带json格式参数的请求参数。
    public void VolleyMethodRequestToString(int get,final boolean isLog, String UrlAddress, final JSONObject jsonObject, final CallBackFunction callBack)
    {
        // isLog picks the Content-Type: true gives application/json and false gives
        // form-urlencoded. BodyStringRequest reports the same value as its body type.
        try
        {
            StringRequest sRequest = new BodyStringRequest(get, UrlAddress,jsonObject,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String arg0)
                        {
                            callBack.OnBusinessReturn(arg0);
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyErrorHelper.getMessage(error, CacheManager.AppContext);
                    callBack.OnBusinessReturn(null);
                }
            }) {
                {
                    setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0f));
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    // isLog is final so the anonymous subclass can read it each time Volley asks
                    // for headers.
                    return getHttpHeaders(isLog);
                }
            };
            volleyRequestQueue.add(sRequest);
        }
        catch (Exception e)
        {
            FoundationalTools.LogE(TAG, e.getMessage());
        }
    }

    //数组对象的传递。
    public void VolleyMethodRequestToArray(int get, String UrlAddress,final JSONObject jsonObject, final CallBackFunction callBack)
    {
        try
        {
            // The body is the JSONObject, but the response must parse as a JSON array; an object
            // response fails parsing and the callback gets null.
            JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(get, UrlAddress,jsonObject,
                    new Response.Listener<JSONArray>()
                    {
                        @Override
                        public void onResponse(JSONArray arg0)
                        {
                            callBack.OnBusinessReturn(arg0);
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    VolleyErrorHelper.getMessage(error, CacheManager.AppContext);
                    callBack.OnBusinessReturn(null);
                }
            })
            {
                {
                    setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0f));
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return getHttpHeaders(false);
                }
            };

            volleyRequestQueue.add(jsonObjectRequest);

        }
        catch (Exception e)
        {
            FoundationalTools.LogE(TAG, e.getMessage() + "");
        }
    }

    public void VolleyMethodRequestToArray(int get, String UrlAddress,final String jsonObject, final CallBackFunction callBack)
    {
        try
        {
            // String-body variant: the text is sent unchanged, and the response must still be a
            // JSON array.
            JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(get, UrlAddress,jsonObject,
                    new Response.Listener<JSONArray>()
                    {
                        @Override
                        public void onResponse(JSONArray arg0)
                        {
                            callBack.OnBusinessReturn(arg0);
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    VolleyErrorHelper.getMessage(error, CacheManager.AppContext);
                    callBack.OnBusinessReturn(null);
                }
            })
            {
                {
                    setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0f));
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return getHttpHeaders(false);
                }
            };

            volleyRequestQueue.add(jsonObjectRequest);

        }
        catch (Exception e)
        {
            FoundationalTools.LogE(TAG, e.getMessage() + "");
        }
    }

    /**
     * 获取请求头
     */
    private Map<String, String> getHttpHeaders(boolean islog)
    {
        // A new map on every call, so a request that changes its headers does not affect other
        // requests.
        Map<String, String> headers = new HashMap();
        headers.put("Charset", "UTF-8");
        // true is used only by the isLog overload of VolleyMethodRequestToString; every other
        // caller passes false.
        if (islog)
        headers.put("Content-Type", "application/json");
        else headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    /**
     * StringRequest that sends a body, the text of a JSONObject or a String in UTF-8, with the
     * Content-Type its headers give.
     */
    private static class BodyStringRequest extends StringRequest
    {
        /**
         * Either a JSONObject or a String; toString gives the JSON text or the string itself.
         */
        private final Object body;

        BodyStringRequest(int method, String url, Object body, Response.Listener<String> listener, Response.ErrorListener errorListener)
        {
            super(method, url, listener, errorListener);
            this.body = body;
        }

        @Override
        public byte[] getBody() throws AuthFailureError
        {
            // A null body means no body is sent; a non-null one is encoded in UTF-8, whatever its
            // Content-Type says.
            return body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public String getBodyContentType()
        {
            try {
                // Reads this request's own getHeaders, so the anonymous subclasses that return
                // getHttpHeaders decide the body type. Without that override the default empty
                // header map gives null.
                return getHeaders().get("Content-Type");
            } catch (AuthFailureError e) {
                // Falls back to StringRequest's default content type only if getHeaders throws.
                return super.getBodyContentType();
            }
        }
    }

}
