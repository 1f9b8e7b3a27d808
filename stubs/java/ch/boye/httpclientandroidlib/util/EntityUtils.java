/*
 * Stand-in for the part of ch.boye.httpclientandroidlib (HttpClient repackaged for Android, not
 * served by any registry) that the app calls; it hands the work on to Apache HttpClient/HttpMime.
 */
package ch.boye.httpclientandroidlib.util;

import java.io.IOException;

import org.apache.http.HttpEntity;

public class EntityUtils {

    public static String toString(HttpEntity entity) throws IOException {
        return org.apache.http.util.EntityUtils.toString(entity);
    }
}
