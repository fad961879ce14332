/*
 * Builds and sends one multipart/form-data POST over a single HttpURLConnection. The constructor
 * opens the connection, sets the headers and gets the request body stream, so the caller then adds
 * parts with addFormField and addFilePart and ends with finish, which writes the closing boundary,
 * reads the status and returns the reply lines. Each part goes straight into the open stream
 * through write, encoded with the charset given to the constructor, and the one boundary separates
 * them all.
 */
package com.elriLin.api;

import com.elriLin.global.GlobalAppConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart/form-data POST of form fields and files, with the same headers as the other REST
 * calls. It blocks, so it runs off the main thread.
 */
public class MultipartUtility {

    private static final String LINE = "\r\n";
    /**
     * Built from the current time so it is unlikely to appear inside a field value or file; the
     * same string goes in the Content-Type header and before each part.
     */
    private final String boundary = "===" + System.currentTimeMillis() + "===";
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        httpConn.setRequestProperty("Auth-Key", GlobalAppConfiguration.auth);
        httpConn.setRequestProperty("Client-Service", GlobalAppConfiguration.client);
        // Getting the output stream connects, so every request header must be set above this line;
        // setRequestProperty after connecting throws IllegalStateException.
        outputStream = httpConn.getOutputStream();
    }

    public void addFormField(String name, String value) throws IOException {
        write("--" + boundary + LINE
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE
                + "Content-Type: text/plain; charset=" + charset + LINE + LINE
                + value + LINE);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        InputStream inputStream = new FileInputStream(uploadFile);
        write("--" + boundary + LINE
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE
                + "Content-Type: " + URLConnection.guessContentTypeFromName(fileName) + LINE + LINE);
        byte[] buffer = new byte[4096];
        int bytesRead;
        // Copies the file in 4096-byte chunks, so a large file is never held whole in memory; read
        // returns -1 at end of file.
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        inputStream.close();
        write(LINE);
    }

    /**
     * Ends the request and returns the reply's lines; a status other than 200 throws IOException.
     */
    public List<String> finish() throws IOException {
        // The closing boundary carries an extra "--", which tells the server no parts follow.
        write("--" + boundary + "--" + LINE);
        outputStream.close();
        int status = httpConn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("Server returned non-OK status: " + status);
        }
        List<String> response = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
        String line;
        while ((line = reader.readLine()) != null) {
            response.add(line);
        }
        reader.close();
        httpConn.disconnect();
        return response;
    }

    private void write(String text) throws IOException {
        outputStream.write(text.getBytes(charset));
    }
}
