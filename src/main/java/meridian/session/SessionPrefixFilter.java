/*
 * Applies the same prefix test on names; deleteCachedFiles uses it to select every cached file of
 * one user for deletion.
 */
package meridian.session;

import java.io.File;
import java.io.FilenameFilter;

final class SessionPrefixFilter implements FilenameFilter {
    final String prefix;
    SessionPrefixFilter(String prefix) {
        this.prefix = prefix;
    }
    @Override
    public final boolean accept(File file, String string) {
        return string.startsWith(this.prefix);
    }
}
