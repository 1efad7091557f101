/*
 * Builds a Volley POST request that sends a parameter map as the form body, with the same gzip,
 * user-agent, timestamp and derived-key headers as the GET request, and hands the body or a
 * failure to an optional callback.
 */
package newdim.com.dwgview.http;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import newdim.com.dwgview.common.MD5Utility;
import newdim.com.dwgview.http.unit.DeviceUtility;

public class NSVolleyPost extends StringRequest {

    /**
     * Returned by getParams, which Volley's default getBody form-encodes as UTF-8; a null or empty
     * map means no body is sent.
     */
    private Map<String, String> params;

    public NSVolleyPost(String url, ConcurrentHashMap<String, String> paramsIn, final NSVolleyResponseContent responseContent) {

        super(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Post", response);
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
        params = paramsIn;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;

    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return this.getHeadValues();
    }

    /**
     * Rebuilt on every getHeaders call: the timestamp is the current milliseconds and apiKeyData
     * is characters 8 to 23 of MD5Utility.enc32 of the fixed prefix followed by that timestamp, so
     * both headers in one call come from the same timestamp.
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
