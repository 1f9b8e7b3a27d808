/*
 * Stand-in for the part of ch.boye.httpclientandroidlib (HttpClient repackaged for Android, not
 * served by any registry) that the app calls; it hands the work on to Apache HttpClient/HttpMime.
 */
package ch.boye.httpclientandroidlib.entity;

import ch.boye.httpclientandroidlib.HttpEntity;

public class HttpEntityWrapper extends org.apache.http.entity.HttpEntityWrapper implements HttpEntity {

    public HttpEntityWrapper(org.apache.http.HttpEntity wrappedEntity) {
        super(wrappedEntity);
    }
}
