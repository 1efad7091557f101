/*
 * Builds a Volley GET request whose query string comes from a parameter map and whose headers
 * carry a timestamp with a key derived from it. The response body, or a bare failure signal
 * without the VolleyError, is handed to the NSVolleyResponseContent callback when one is given.
 */
package newdim.com.dwgview.http;

import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import newdim.com.dwgview.common.MD5Utility;
import newdim.com.dwgview.http.unit.DeviceUtility;

public class NSVolleyGet extends StringRequest {

    public NSVolleyGet(String url, ConcurrentHashMap<String, String> params, final NSVolleyResponseContent responseContent) {

        super(Request.Method.GET, createHttpGetUrl(url, params), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                if (null != responseContent) {
                    responseContent.responseSuccess(response);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //进行错误响应，就是因为一些链接错误，或者是服务器错误啊进行的提示
                if (null != responseContent) {
                    responseContent.responseFail();
                }
            }
        });
        // Rebuilt only for logging; the request already got its URL in the super call.
        String httpUrl = NSVolleyGet.createHttpGetUrl(url, params);
        Log.d("------request------>>>>", httpUrl);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return this.getHeadValues();
    }

    /**
     * Appends each entry as key=value in the map's iteration order, encoding only the value with
     * Uri.encode, then drops the last "&"; a null or empty map still leaves a trailing "?".
     * Example: "a/b" with {q: "x y"} gives "a/b?q=x%20y".
     */
    public static String createHttpGetUrl(String url, ConcurrentHashMap<String, String> params) {
        StringBuffer target = new StringBuffer();
        target.append(url);
        StringBuffer query = new StringBuffer();

        if (null != params) {
            Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                System.out.println(entry.getKey() + "--->" + entry.getValue());
                query.append(entry.getKey() + "=" + Uri.encode(entry.getValue()) + "&");
            }
        }

        if (query.toString().endsWith("&")) {
            query.replace(query.length() - 1, query.length(), "");
        }
        target.append("?" + query);

        // Values are already encoded by Uri.encode, so this only affects spaces in the base url or
        // the keys.
        return target.toString().replaceAll(" ", "%20");
    }

    /**
     * Runs on every getHeaders call, so the timestamp is taken when Volley reads the headers;
     * apiKeyData is characters 8 to 23 of MD5Utility.enc32 of the fixed prefix plus that
     * millisecond timestamp, which is sent beside it in timeStampData.
     */
    public Map<String, String> getHeadValues() {
        Map<String, String> headValues = new HashMap<>();

        headValues.put("Accept-Encoding", "gzip");
        headValues.put("user-agent", new DeviceUtility().getCurrentUserAgent());

        String timeStamp = String.valueOf(System.currentTimeMillis());
        String apiKeyInfo = "API_KEY_SALT" + timeStamp;
        String apiKey = MD5Utility.enc32(apiKeyInfo).substring(8, 24);
        headValues.put("apiKeyData", apiKey);
        headValues.put("timeStampData", timeStamp);

        return headValues;

    }
}
