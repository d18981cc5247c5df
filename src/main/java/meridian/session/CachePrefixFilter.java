/*
 * Accepts directory entries whose names start with a fixed prefix; loadCached uses it to find a
 * user's cached session file.
 */
package meridian.session;

import java.io.File;
import java.io.FilenameFilter;

final class CachePrefixFilter implements FilenameFilter {
    final String prefix;
    CachePrefixFilter(String prefix) {
        this.prefix = prefix;
    }
    @Override
    public final boolean accept(File file, String string) {
        return string.startsWith(this.prefix);
    }
}
