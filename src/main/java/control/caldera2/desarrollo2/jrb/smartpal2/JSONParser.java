package control.caldera2.desarrollo2.jrb.smartpal2;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Calls the server's scripts and returns their JSON answer.
 */
public class JSONParser {

    /**
     * Base path of the server, ending in "/": the "ruta" preference of "usuario", or the ruta
     * string resource when none is stored.
     */
    public String dameruta(Context context) {
        return context.getSharedPreferences("usuario", Context.MODE_PRIVATE)
                .getString("ruta", context.getString(R.string.ruta));
    }

    /**
     * Sends the params URL-encoded in the query string (every script is called with GET). A
     * failed request or an answer that is not a JSON object gives an empty JSONObject, so the
     * caller reads no "success".
     */
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            StringBuilder query = new StringBuilder();
            for (NameValuePair p : params) {
                if (query.length() > 0) query.append('&');
                query.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }
            HttpURLConnection con = (HttpURLConnection) new URL(url + "?" + query).openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(15000);
            con.setRequestMethod(method);
            InputStream is = con.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0; ) bos.write(buf, 0, n);
            is.close();
            con.disconnect();
            return new JSONObject(bos.toString("UTF-8"));
        } catch (Exception e) {
            Log.e("JSONParser", "Error en " + url + ": " + e);
            return new JSONObject();
        }
    }
}
