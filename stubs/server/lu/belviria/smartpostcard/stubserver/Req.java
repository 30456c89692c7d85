/*
 * Parses one HttpExchange in its constructor. It takes the Host header without its port and the
 * query pairs, then reads the whole body and splits it as a URL-encoded form or as multipart
 * parts, according to Content-Type. Body values overwrite query values of the same name in params.
 * Handlers then read values through p and cookie and answer once through send or its wrappers,
 * each of which closes the exchange.
 */
package lu.belviria.smartpostcard.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * One request to the stub server: host, method, path, the parameters of the query and of the body (form or
 * multipart), the uploaded files, the cookies, and the ways to answer.
 */
final class Req {
    static final Charset UTF8 = Charset.forName("UTF-8");

    final HttpExchange ex;
    final String host;
    final String method;
    final String path;
    final String scheme;
    /** Query and body parameters, names without case. */
    final Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    /** Multipart parts that carry a file name: part name -> bytes. */
    final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    final Map<String, String> fileNames = new LinkedHashMap<String, String>();
    /** Body parameters in the order they came (multipart and form), names as sent. */
    final Map<String, String> ordered = new LinkedHashMap<String, String>();
    byte[] body;

    Req(HttpExchange ex, boolean https) throws IOException {
        this.ex = ex;
        this.scheme = https ? "https" : "http";
        String h = ex.getRequestHeaders().getFirst("Host");
        if (h == null) h = "";
        h = h.trim().toLowerCase();
        int colon = h.lastIndexOf(':');
        if (colon > 0 && h.indexOf(']') < colon) h = h.substring(0, colon);
        this.host = h;
        this.method = ex.getRequestMethod().toUpperCase();
        this.path = ex.getRequestURI().getPath();
        parseForm(ex.getRequestURI().getRawQuery(), false);
        body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct == null || body.length == 0) return;
        String lct = ct.toLowerCase();
        if (lct.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, charset(ct)), true);
        } else if (lct.startsWith("multipart/")) {
            parseMultipart(param(ct, "boundary"));
        }
    }

    String p(String name) { return params.get(name); }

    /** First name=value pair of the Cookie header (the app sends back the whole Set-Cookie value), or null. */
    String cookie(String name) {
        for (String h : ex.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.<String>emptyList())) {
            for (String pair : h.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).trim().equalsIgnoreCase(name)) return pair.substring(eq + 1).trim();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- answers

    void send(int status, String type, byte[] data) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        boolean none = data == null || data.length == 0 || status == 204 || "HEAD".equals(method);
        ex.sendResponseHeaders(status, none ? -1 : data.length);
        if (!none) {
            OutputStream os = ex.getResponseBody();
            os.write(data);
            os.close();
        }
        ex.close();
    }

    void text(int status, String type, String text) throws IOException { send(status, type, text == null ? null : text.getBytes(UTF8)); }

    void json(int status, String json) throws IOException { text(status, "application/json; charset=utf-8", json); }

    void xml(String xml) throws IOException { text(200, "text/xml; charset=utf-8", xml); }

    void html(int status, String title, String bodyHtml) throws IOException {
        text(status, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body>" + bodyHtml + "</body></html>");
    }

    /** 302 to location, with a page naming the next address for a client that does not follow it. */
    void redirect(String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        text(302, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta http-equiv=\"refresh\" content=\"0;url="
                + esc(location) + "\"></head><body><a href=\"" + esc(location) + "\">" + esc(location) + "</a></body></html>");
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- parsing

    private void put(String name, String value, boolean fromBody) {
        params.put(name, value);
        if (fromBody) ordered.put(name, value);
    }

    private void parseForm(String raw, boolean fromBody) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            put(k, v, fromBody);
        }
    }

    private void parseMultipart(String boundary) {
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(UTF8);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next - 2; // CRLF before the next boundary
            int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
            if (hdrEnd < 0 || hdrEnd > end) { pos = next; continue; }
            String headers = new String(body, start, hdrEnd - start, UTF8);
            byte[] content = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, end));
            String name = null, filename = null, type = null;
            for (String line : headers.split("\r\n")) {
                String l = line.toLowerCase();
                if (l.startsWith("content-disposition:")) {
                    name = param(line, "name");
                    filename = param(line, "filename");
                } else if (l.startsWith("content-type:")) {
                    type = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            if (name != null) {
                if (filename != null) {
                    files.put(name, content);
                    fileNames.put(name, filename);
                } else {
                    put(name, new String(content, type == null ? UTF8 : charset(type)), true);
                }
            }
            pos = next;
        }
    }

    /** The value of a ;-separated header parameter (quoted or not), e.g. boundary, name, charset. */
    static String param(String header, String name) {
        for (String part : header.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = part.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static Charset charset(String contentType) {
        String cs = param(contentType, "charset");
        try {
            return cs == null ? UTF8 : Charset.forName(cs);
        } catch (Exception e) {
            return UTF8;
        }
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
