package com.bradera.ecash.http;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Blocking HTTP POST for the eCash API; call it off the main thread.
 */
public class SimpleHttpClient {

    /**
     * Posts the body to the url and returns the status code, the headers and the body as text,
     * whatever the status. When no response arrives (connection or I/O failure) the result has
     * code -1, no headers and an empty body, which the API parsers reject as invalid JSON.
     */
    public HttpResult requestPost(String url, HttpEntity body) {
        CloseableHttpClient client = HttpClients.createDefault();
        try {
            HttpPost post = new HttpPost(url);
            post.setEntity(body);
            CloseableHttpResponse response = client.execute(post);
            try {
                HttpEntity entity = response.getEntity();
                String data = entity != null ? EntityUtils.toString(entity, "UTF-8") : "";
                return new HttpResult(response.getStatusLine().getStatusCode(),
                        response.getAllHeaders(), data);
            } finally {
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new HttpResult(-1, null, "");
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
