/*
 * Sends one POST per call to the url given at construction and returns the body of a 200 response
 * as a single string with its line breaks removed. Form posts url-encode the parameter map. The
 * image calls first add their own fields to that same map, then write every entry as a
 * multipart/form-data part, followed by an optional JPEG file part. Any status other than 200
 * throws an Exception naming the code, and read disconnects the connection even when it throws. An
 * instance keeps the map it was given, so reusing an instance sends the fields added by earlier
 * calls again.
 */
package hdt.com.hungryaarrecipes.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POSTs to the backend and returns the body of its answer. Form posts send the params
 * url-encoded; the upload calls send multipart/form-data with an "image" file part. A slow server
 * throws SocketTimeoutException, any other failure another exception.
 */
public class HTTPPostNewRequest {

    /**
     * These are milliseconds: 15 s to connect and 30 s of silence while reading before a
     * SocketTimeoutException.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    /**
     * The boundary separates the multipart parts. It must not occur inside any field value or the
     * image bytes, or the body would be split there.
     */
    private static final String BOUNDARY = "----HungrYaarBoundary7MA4YWxkTrZu0gW";

    private final String url;
    /**
     * The map is held by reference, not copied, so the upload methods put entries into the
     * caller's own map.
     */
    private final Map<String, String> params;

    public HTTPPostNewRequest(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }

    public HTTPPostNewRequest(String url) {
        // A LinkedHashMap keeps the parts in the order they were put.
        this(url, new LinkedHashMap<String, String>());
    }

    public String ExecPOSTRequest() throws Exception {
        StringBuilder body = new StringBuilder();
        // For example, {name: "a b", note: null} gives name=a+b&note=, with a null value sent as
        // empty.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0)
                body.append('&');
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        // The body is written before read asks for the response code, and that request for the
        // code is what sends it.
        HttpURLConnection connection = open("application/x-www-form-urlencoded; charset=UTF-8");
        connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
        return read(connection);
    }

    /** Profile picture upload. */
    public String ExecImagePOSTRequest(File image, String userName, String accessToken) throws Exception {
        params.put("userName", userName);
        params.put("accessToken", accessToken);
        return multipart(image);
    }

    /** A new recipe: its JSON, and its photo when one was added. */
    public String ExecImagePOSTRequestMultipleUpload(File image, String json, String userName, String accessToken,
                                                     boolean isPhotoAdded) throws Exception {
        params.put("userName", userName);
        params.put("accessToken", accessToken);
        params.put("recipeData", json);
        params.put("isPhotoAdded", isPhotoAdded ? "Y" : "N");
        // When isPhotoAdded is false, no file part is sent even if a file is passed, and the
        // server still receives isPhotoAdded=N.
        return multipart(isPhotoAdded ? image : null);
    }

    /** An edited recipe: as an upload, plus the id of the recipe it replaces. */
    public String ExecImagePOSTRequestMultipleEdit(File image, String json, String userName, String accessToken,
                                                   boolean isPhotoAdded, String recipeId) throws Exception {
        // recipeId is put first, so in a fresh map it becomes the first part, ahead of userName
        // and the others.
        params.put("recipeId", recipeId);
        return ExecImagePOSTRequestMultipleUpload(image, json, userName, accessToken, isPhotoAdded);
    }

    private String multipart(File image) throws Exception {
        HttpURLConnection connection = open("multipart/form-data; boundary=" + BOUNDARY);
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Values go out as raw UTF-8 text with no escaping, unlike the url-encoded form post.
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
        }
        // A file that does not exist is skipped without an error, and the request then goes out
        // with no image part.
        if (image != null && image.exists()) {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\""
                    + image.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            try (InputStream in = new FileInputStream(image)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; )
                    out.write(buffer, 0, n);
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The boundary followed by two dashes closes the body; without it the multipart body has
        // no end marker.
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        out.flush();
        return read(connection);
    }

    private HttpURLConnection open(String contentType) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        return connection;
    }

    private String read(HttpURLConnection connection) throws Exception {
        try {
            int code = connection.getResponseCode();
            // Any code other than 200 throws, including other 2xx codes.
            if (code != HttpURLConnection.HTTP_OK)
                throw new Exception("HTTP " + code);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                StringBuilder response = new StringBuilder();
                // readLine drops the line terminators, so a multi-line answer comes back joined on
                // one line.
                for (String line; (line = reader.readLine()) != null; )
                    response.append(line);
                return response.toString();
            }
        } finally {
            connection.disconnect();
        }
    }
}
