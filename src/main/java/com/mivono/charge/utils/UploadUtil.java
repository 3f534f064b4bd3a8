/*
 * Builds a multipart/form-data request by hand over HttpURLConnection. post writes every text
 * field, then every file, each as a part opened by the boundary, closes the body with the final
 * boundary and reads the whole reply. post1 and postavatar differ only in how file parts are
 * named. The call blocks on the network, so it must not run on the main thread.
 */
package com.mivono.charge.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * multipart/form-data POST of text fields and files, returning the reply body as text.
 */
public class UploadUtil {
    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";

    /**
     * The files go out as parts named "file[]", one per entry; the map's keys (the callers use
     * the local paths) are not sent. files may be null.
     */
    public static String post1(String url, Map<String, String> params, Map<String, File> files) throws IOException {
        return post(url, params, files, "file[]");
    }

    /**
     * Each file goes out as a part named by its key, e.g. "avatar_src".
     */
    public static String postavatar(String url, Map<String, String> params, Map<String, File> files) throws IOException {
        return post(url, params, files, null);
    }

    private static String post(String actionUrl, Map<String, String> params, Map<String, File> files,
                               String fileField) throws IOException {
        // A random UUID as the boundary is very unlikely to appear inside any part's content.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = (HttpURLConnection) new URL(actionUrl).openConnection();
        // 10 s to connect and 20 s per read; a timeout reaches the caller as an IOException.
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(20 * 1000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        // Opening the output stream sends the request headers, so every request property has to be
        // set before it.
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each text part is "--boundary", a Content-Disposition naming the field, a UTF-8
                // text type, a blank line, the value, and CRLF.
                String part = PREFIX + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                        + "Content-Type: text/plain; charset=UTF-8" + LINE_END
                        + LINE_END
                        + entry.getValue() + LINE_END;
                out.write(part.getBytes("UTF-8"));
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File file = entry.getValue();
                // With fileField set, every file uses that one name, so several files arrive as
                // one array field; with null, each key becomes its file's part name.
                String name = fileField != null ? fileField : entry.getKey();
                String head = PREFIX + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                        + "Content-Type: application/octet-stream" + LINE_END
                        + LINE_END;
                out.write(head.getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                // Copies in 8 KB chunks, so a large file is never held in memory all at once.
                byte[] buffer = new byte[8 * 1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
                // The CRLF after the bytes ends the part before the next boundary starts.
                out.write(LINE_END.getBytes("UTF-8"));
            }
        }
        // The closing boundary has "--" on both sides, which tells the server no parts follow;
        // without it the body is incomplete.
        out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
        out.flush();
        out.close();

        // getInputStream waits for the reply and throws an IOException on an error status, so the
        // caller gets an exception, not the error body.
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // Lines are joined again with '\n' and trim removes the last one, so CRLF line endings
            // come back as '\n'.
            sb.append(line).append('\n');
        }
        reader.close();
        conn.disconnect();
        return sb.toString().trim();
    }
}
