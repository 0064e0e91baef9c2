package com.ellenex.ggtalk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's file and report servers (they can't be had): stubs/hosts points the hosts
 * the code names at this machine. Port 8080 stores a multipart "myfile" upload (/file/upload,
 * /file/topicupload) and answers its file id as text, and serves it back by fid
 * (/file/download4?fid=); port 10010 takes the error reports (/cgi-bin/exreport).
 */
public final class FileServer {
    private static final Map<String, byte[]> sFiles = new ConcurrentHashMap<String, byte[]>();
    private static final List<String> sReports = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer sFileServer;
    private static HttpServer sReportServer;
    private static int sNextId = 1;

    private FileServer() {
    }

    /** Starts both servers once for the run. */
    public static synchronized void start() throws IOException {
        if (sFileServer != null) {
            return;
        }
        sFileServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        sFileServer.createContext("/file/upload", FileServer::upload);
        sFileServer.createContext("/file/topicupload", FileServer::upload);
        sFileServer.createContext("/file/", FileServer::download);
        sFileServer.start();
        sReportServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 10010), 0);
        sReportServer.createContext("/cgi-bin/exreport", e -> {
            sReports.add(e.getRequestURI().getRawQuery());
            send(e, 200, "ok".getBytes(StandardCharsets.UTF_8));
        });
        sReportServer.start();
    }

    /** Stores a file as an upload would, and gives its id. */
    public static synchronized String store(byte[] data) {
        String fid = "f" + (sNextId++);
        sFiles.put(fid, data);
        return fid;
    }

    public static byte[] file(String fid) {
        return sFiles.get(fid);
    }

    /** The error reports received, each as its query string. */
    public static List<String> reports() {
        return new ArrayList<String>(sReports);
    }

    private static void upload(HttpExchange e) throws IOException {
        byte[] body = readAll(e.getRequestBody());
        String type = e.getRequestHeaders().getFirst("Content-Type");
        byte[] part = type == null ? null : part(body, type, "myfile");
        if (part == null) {
            send(e, 400, new byte[0]);
            return;
        }
        send(e, 200, store(part).getBytes(StandardCharsets.UTF_8));
    }

    private static void download(HttpExchange e) throws IOException {
        String fid = query(e.getRequestURI(), "fid");
        byte[] data = fid == null ? null : sFiles.get(fid);
        if (data == null) {
            send(e, 404, new byte[0]);
        } else {
            send(e, 200, data);
        }
    }

    /** The bytes of the named part of a multipart/form-data body. */
    static byte[] part(byte[] body, String contentType, String name) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start + delimiter.length);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"" + name + "\"")) {
                int from = headersEnd + 4;
                int to = next - 2; // the CRLF before the delimiter
                byte[] data = new byte[Math.max(to - from, 0)];
                System.arraycopy(body, from, data, 0, data.length);
                return data;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String query(URI uri, String key) {
        String q = uri.getRawQuery();
        if (q == null) {
            return null;
        }
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange e, int status, byte[] data) throws IOException {
        e.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = e.getResponseBody()) {
            out.write(data);
        }
    }
}
