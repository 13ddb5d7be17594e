// Part of the backend stand-in for the maker's servers, which can't be had (see README).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One call the app made to the stand-in: host, path and all its parameters (query and body). */
public final class Request {

    public final String method;
    public final String host;
    public final String path;
    public final boolean https;
    /** Header names in lower case. */
    public final Map<String, String> headers;
    /** Query, form, multipart (file parts give their file name) and top-level JSON body fields. */
    public final Map<String, String> params = new LinkedHashMap<>();
    public final byte[] body;
    /** Headers a handler adds to its reply (a Location makes it a redirect, a Content-Type replaces the guessed one). */
    public final Map<String, String> reply = new LinkedHashMap<>();

    Request(String method, String host, String path, String query, boolean https, Map<String, String> headers, byte[] body) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.https = https;
        this.headers = headers;
        this.body = body;
        parseForm(query);
        String type = headers.containsKey("content-type") ? headers.get("content-type") : "";
        if (type.startsWith("multipart/")) {
            parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (type.contains("json") || (body.length > 0 && body[0] == '{')) {
            JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : ((JsonObject) json).entrySet()) {
                    JsonElement v = e.getValue();
                    params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** The parameter, or "" when it was not sent. */
    public String get(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    public int getInt(String name, int def) {
        try {
            return Integer.parseInt(get(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private void parseMultipart(String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int at = part.indexOf("name=\"");
            if (split < 0 || at < 0 || at > split) {
                continue;
            }
            String head = part.substring(0, split);
            String name = head.substring(at + 6, head.indexOf('"', at + 6));
            int file = head.indexOf("filename=\"");
            String value = file >= 0 ? head.substring(file + 10, head.indexOf('"', file + 10))
                    : part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    @Override
    public String toString() {
        return method + " " + (https ? "https://" : "http://") + host + path + " " + params;
    }
}
