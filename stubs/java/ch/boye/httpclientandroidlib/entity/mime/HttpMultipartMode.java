/*
 * Stand-in for the part of ch.boye.httpclientandroidlib (HttpClient repackaged for Android, not
 * served by any registry) that the app calls; it hands the work on to Apache HttpClient/HttpMime.
 */
package ch.boye.httpclientandroidlib.entity.mime;

public enum HttpMultipartMode {
    BROWSER_COMPATIBLE(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);

    final org.apache.http.entity.mime.HttpMultipartMode mMode;

    HttpMultipartMode(org.apache.http.entity.mime.HttpMultipartMode mode) {
        mMode = mode;
    }
}
