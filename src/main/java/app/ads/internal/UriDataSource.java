/*
 * Contract for a URI-backed source offering open by DataSpec, read into a buffer range, getUri and
 * close, each of open, read and close able to throw IOException.
 */
package app.ads.internal;

import android.net.Uri;

import java.io.IOException;

public interface UriDataSource {
  long open(DataSpec dataSpec) throws IOException;

  Uri getUri();

  int read(byte[] buffer, int offset, int maxReadLength) throws IOException;

  void close() throws IOException;
}
