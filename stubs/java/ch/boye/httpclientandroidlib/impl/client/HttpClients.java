/*
 * Stand-in for the part of ch.boye.httpclientandroidlib (HttpClient repackaged for Android, not
 * served by any registry) that the app calls; it hands the work on to Apache HttpClient/HttpMime.
 */
package ch.boye.httpclientandroidlib.impl.client;

public class HttpClients {

    public static CloseableHttpClient createDefault() {
        return new CloseableHttpClient(org.apache.http.impl.client.HttpClients.createDefault());
    }
}
