/*
 * Stand-in for the part of ch.boye.httpclientandroidlib (HttpClient repackaged for Android, not
 * served by any registry) that the app calls; it hands the work on to Apache HttpClient/HttpMime.
 */
package ch.boye.httpclientandroidlib.entity.mime.content;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody {

    public FileBody(File file) {
        super(file);
    }
}
