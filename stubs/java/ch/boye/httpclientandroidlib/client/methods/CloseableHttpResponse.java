/*
 * Stand-in for the part of ch.boye.httpclientandroidlib (HttpClient repackaged for Android, not
 * served by any registry) that the app calls; it hands the work on to Apache HttpClient/HttpMime.
 */
package ch.boye.httpclientandroidlib.client.methods;

public interface CloseableHttpResponse extends org.apache.http.client.methods.CloseableHttpResponse {
}
