/*
 * Stand-in for the part of ch.boye.httpclientandroidlib (HttpClient repackaged for Android, not
 * served by any registry) that the app calls; it hands the work on to Apache HttpClient/HttpMime.
 */
package ch.boye.httpclientandroidlib.impl.client;

import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.protocol.HttpContext;

import java.io.Closeable;
import java.io.IOException;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.params.HttpParams;

/**
 * Wraps an Apache HttpClient client and offers only close and execute for an HttpPost with a
 * context. The library's CloseableHttpClient is an abstract HttpClient with execute overloads for
 * any request, with or without a context or target host.
 */
public class CloseableHttpClient implements Closeable {
    private final org.apache.http.impl.client.CloseableHttpClient mClient;

    CloseableHttpClient(org.apache.http.impl.client.CloseableHttpClient client) {
        mClient = client;
    }

    public CloseableHttpResponse execute(HttpPost request, HttpContext context) throws IOException {
        return new Response(mClient.execute(request, context));
    }

    @Override
    public void close() throws IOException {
        mClient.close();
    }

    /**
     * Presents Apache's response as this package's type.
     */
    private static class Response implements CloseableHttpResponse {
        private final org.apache.http.client.methods.CloseableHttpResponse mResponse;

        Response(org.apache.http.client.methods.CloseableHttpResponse response) {
            mResponse = response;
        }

        @Override public void close() throws IOException { mResponse.close(); }
        @Override public StatusLine getStatusLine() { return mResponse.getStatusLine(); }
        @Override public void setStatusLine(StatusLine statusline) { mResponse.setStatusLine(statusline); }
        @Override public void setStatusLine(ProtocolVersion ver, int code) { mResponse.setStatusLine(ver, code); }
        @Override public void setStatusLine(ProtocolVersion ver, int code, String reason) { mResponse.setStatusLine(ver, code, reason); }
        @Override public void setStatusCode(int code) { mResponse.setStatusCode(code); }
        @Override public void setReasonPhrase(String reason) { mResponse.setReasonPhrase(reason); }
        @Override public HttpEntity getEntity() { return mResponse.getEntity(); }
        @Override public void setEntity(HttpEntity entity) { mResponse.setEntity(entity); }
        @Override public Locale getLocale() { return mResponse.getLocale(); }
        @Override public void setLocale(Locale loc) { mResponse.setLocale(loc); }
        @Override public ProtocolVersion getProtocolVersion() { return mResponse.getProtocolVersion(); }
        @Override public boolean containsHeader(String name) { return mResponse.containsHeader(name); }
        @Override public Header[] getHeaders(String name) { return mResponse.getHeaders(name); }
        @Override public Header getFirstHeader(String name) { return mResponse.getFirstHeader(name); }
        @Override public Header getLastHeader(String name) { return mResponse.getLastHeader(name); }
        @Override public Header[] getAllHeaders() { return mResponse.getAllHeaders(); }
        @Override public void addHeader(Header header) { mResponse.addHeader(header); }
        @Override public void addHeader(String name, String value) { mResponse.addHeader(name, value); }
        @Override public void setHeader(Header header) { mResponse.setHeader(header); }
        @Override public void setHeader(String name, String value) { mResponse.setHeader(name, value); }
        @Override public void setHeaders(Header[] headers) { mResponse.setHeaders(headers); }
        @Override public void removeHeader(Header header) { mResponse.removeHeader(header); }
        @Override public void removeHeaders(String name) { mResponse.removeHeaders(name); }
        @Override public HeaderIterator headerIterator() { return mResponse.headerIterator(); }
        @Override public HeaderIterator headerIterator(String name) { return mResponse.headerIterator(name); }
        @Override @Deprecated public HttpParams getParams() { return mResponse.getParams(); }
        @Override @Deprecated public void setParams(HttpParams params) { mResponse.setParams(params); }
    }
}
