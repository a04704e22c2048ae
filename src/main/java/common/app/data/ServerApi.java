/*
 * HTTP client for the trip backend. Every call builds a form body, posts it to the base address
 * plus a path ("query", "insert" or "update"), and returns the response text line by line. The
 * base comes from a system property, so tests can redirect it. The package-visible read is also
 * what DownloadThread uses for the open data.
 */
package common.app.data;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** 行程伺服器的 HTTP 介面 */
public class ServerApi {
    /** 行程伺服器網址的設定，預設為本機 */
    public static final String ADDRESS = "tripserver.url";

    /** sql 中的 ? 依序代入 values；查詢結果每行後接 "\n"：各筆資料的 JSON 陣列，沒有資料時為 "0 results" */
    public static String query(String sql, String... values) throws IOException {
        // For example, query("… WHERE a = ? AND b = ?", "x", "y") sends sql, 1=x and 2=y.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("sql", sql));
        for (int i = 0; i < values.length; i++) params.add(new BasicNameValuePair(String.valueOf(i + 1), values[i]));
        return post("query", params);
    }

    public static String insert(String query, List<NameValuePair> params) throws IOException {
        return post("insert", params);
    }

    public static String update(String url, List<NameValuePair> params) throws IOException {
        return post("update", params);
    }

    private static String post(String path, List<? extends NameValuePair> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (NameValuePair pair : params) {
            if (body.length() > 0) body.append('&');
            // Only values are URL-encoded, as UTF-8, so names must already be form-safe. A space
            // in a value becomes '+'.
            body.append(pair.getName()).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        // The path is appended directly, so the configured base must end with "/".
        URLConnection connection = new URL(System.getProperty(ADDRESS, "http://localhost:8080/") + path).openConnection();
        // Enabling output makes an HTTP connection send a POST.
        connection.setDoOutput(true);
        // The body stream is closed before reading, which completes the request.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        return read(connection);
    }

    /** 讀回應，每行後接 "\n" */
    static String read(URLConnection connection) throws IOException {
        StringBuilder answer = new StringBuilder();
        // For an HTTP error status, HttpURLConnection.getInputStream throws an IOException, so
        // callers see failures as exceptions.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            // readLine strips line endings, and each line gets "\n" back. A reply of "0 results"
            // therefore returns "0 results\n".
            for (String line = reader.readLine(); line != null; line = reader.readLine()) answer.append(line).append('\n');
        }
        return answer.toString();
    }
}
