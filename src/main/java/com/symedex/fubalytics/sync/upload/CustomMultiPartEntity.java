/*
 * Counts the bytes of a wrapped HTTP entity as they are written to the connection and passes the
 * running total to a listener. writeTo wraps the output stream with a counter, and the entity
 * itself is unchanged.
 */
package com.symedex.fubalytics.sync.upload;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.HttpEntityWrapper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps a multipart entity and reports the number of bytes written so far while it is sent.
 */
public class CustomMultiPartEntity extends HttpEntityWrapper {

    private final ProgressListener mListener;

    public CustomMultiPartEntity(ProgressListener listener, HttpEntity entity) {
        super(entity);
        mListener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // A new counter is made on each writeTo call, so a second send of the same entity starts
        // again from 0.
        super.writeTo(new CountingOutputStream(outstream, mListener));
    }

    public interface ProgressListener {
        void transferred(long num);
    }

    private static class CountingOutputStream extends FilterOutputStream {
        private final ProgressListener mListener;
        private long mTransferred = 0;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            mListener = listener;
        }

        /**
         * Overridden because FilterOutputStream's own bulk write sends one byte at a time through
         * write(int).
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Bytes are handed on before they are counted, so a reported total never includes data
            // not yet written.
            out.write(b, off, len);
            mTransferred += len;
            // Reports the running total, not the chunk size. For example, three 4096-byte writes
            // report 4096, 8192 and 12288.
            mListener.transferred(mTransferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            mTransferred++;
            mListener.transferred(mTransferred);
        }
    }
}
