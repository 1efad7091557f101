/*
 * Sends one blocking HTTP POST with a form-encoded UTF-8 body and returns the response body
 * decoded as UTF-8. Callers must run it off Android's main thread, where network access is
 * forbidden.
 */
package newdim.com.dwgview.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpHelp {

    /**
     * Posts formBody (application/x-www-form-urlencoded) to url and returns the answer's body.
     * An answer other than 2xx throws.
     */
    public static String post(String url, String formBody) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Allows ten seconds for connecting and ten for each read; a timeout reaches the
            // caller as an exception.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(formBody.getBytes(StandardCharsets.UTF_8));
            out.close();
            int code = connection.getResponseCode();
            // Integer division groups status codes: 200 to 299 give 2, so 204 passes while 301 or
            // 404 throw.
            if (code / 100 != 2) {
                throw new Exception("HTTP " + code + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Runs on success and on every thrown exception, releasing the connection either way.
            connection.disconnect();
        }
    }
}
