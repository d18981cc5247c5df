/*
 * Streams each zip entry into a file under destDir, creating directories as needed; an IOException
 * reaches the caller after the open streams are closed.
 */
package meridian.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtils {
  /** Extracts the zip into destDir. */
  public static void unzip(File zip, File destDir) throws IOException {
    ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
    try {
      byte[] buffer = new byte[8192];
      ZipEntry entry;
      // getNextEntry positions the stream at the start of the next entry's data, or returns null
      // after the last one.
      while ((entry = in.getNextEntry()) != null) {
        File target = new File(destDir, entry.getName());
        if (entry.isDirectory()) {
          target.mkdirs();
          continue;
        }
        // A file entry can come without a directory entry for its folder, so the parent folders
        // are made here.
        target.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(target);
        try {
          int read;
          // read returns -1 at the end of the current entry, not of the archive, so this loop
          // copies exactly one entry.
          while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
          }
        } finally {
          out.close();
        }
      }
    } finally {
      in.close();
    }
  }
}
