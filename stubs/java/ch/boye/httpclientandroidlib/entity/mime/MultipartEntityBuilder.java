/*
 * Stand-in for the part of ch.boye.httpclientandroidlib (HttpClient repackaged for Android, not
 * served by any registry) that the app calls; it hands the work on to Apache HttpClient/HttpMime.
 */
package ch.boye.httpclientandroidlib.entity.mime;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.HttpEntityWrapper;

import org.apache.http.entity.mime.content.ContentBody;

public class MultipartEntityBuilder {
    private final org.apache.http.entity.mime.MultipartEntityBuilder mBuilder =
            org.apache.http.entity.mime.MultipartEntityBuilder.create();

    public static MultipartEntityBuilder create() {
        return new MultipartEntityBuilder();
    }

    public MultipartEntityBuilder setMode(HttpMultipartMode mode) {
        mBuilder.setMode(mode.mMode);
        return this;
    }

    public MultipartEntityBuilder addPart(String name, ContentBody body) {
        mBuilder.addPart(name, body);
        return this;
    }

    public HttpEntity build() {
        return new HttpEntityWrapper(mBuilder.build());
    }
}
