// Stand-in for the school's REST server (the real one can't be had): the request body parser.
package schoolserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fields (and uploaded files) of an application/x-www-form-urlencoded or multipart/form-data
 * POST body.
 */
public class Form {

    /** One uploaded file part. */
    public static class Upload {
        public final String field;
        public final String fileName;
        public final byte[] bytes;

        Upload(String field, String fileName, byte[] bytes) {
            this.field = field;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    private final Map<String, String> fields = new HashMap<>();
    private final List<Upload> uploads = new ArrayList<>();

    /** The field's value, or "" when it was not sent. */
    public String get(String name) {
        String value = fields.get(name);
        return value == null ? "" : value;
    }

    /** The files sent under the field name (empty parts are left out). */
    public List<Upload> files(String field) {
        List<Upload> list = new ArrayList<>();
        for (Upload upload : uploads) {
            if (upload.field.equals(field)) {
                list.add(upload);
            }
        }
        return list;
    }

    public static Form parse(String contentType, InputStream in) throws IOException {
        byte[] body = readAll(in);
        Form form = new Form();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (contentType != null && contentType.startsWith("multipart/form-data") && boundary.find()) {
            form.parseMultipart(body, ("--" + boundary.group(1)).getBytes("ISO-8859-1"));
        } else {
            form.parseUrlEncoded(new String(body, "UTF-8"));
        }
        return form;
    }

    private void parseUrlEncoded(String body) throws UnsupportedEncodingException {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!fields.containsKey(name)) {
                fields.put(name, value);
            }
        }
    }

    /** Each part sits between two delimiter lines: headers, a blank line, then the content. */
    private void parseMultipart(byte[] body, byte[] delimiter) throws UnsupportedEncodingException {
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0 || headersStart > body.length) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), headersStart);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, headersStart, headersEnd - headersStart, "UTF-8");
                int contentStart = headersEnd + 4;
                int contentEnd = Math.max(contentStart, next - 2);
                byte[] content = new byte[contentEnd - contentStart];
                System.arraycopy(body, contentStart, content, 0, content.length);
                addPart(headers, content);
            }
            start = next;
        }
    }

    private void addPart(String headers, byte[] content) throws UnsupportedEncodingException {
        Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
        Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
        if (!name.find()) {
            return;
        }
        if (fileName.find()) {
            if (content.length > 0 || !fileName.group(1).isEmpty()) {
                uploads.add(new Upload(name.group(1), fileName.group(1), content));
            }
        } else if (!fields.containsKey(name.group(1))) {
            fields.put(name.group(1), new String(content, "UTF-8"));
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
