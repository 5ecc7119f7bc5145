/*
 * Immutable holder pairing a File with a key, a label and a flag marking it temporary; it has no
 * behaviour.
 */
package unnamed;

import java.io.File;

final class FileEntry {
    public final File file;
    public final String key;
    public final String label;
    public final boolean isTemporary;

    public FileEntry(File file, String key, String label, boolean isTemporary) {
        this.file = file;
        this.key = key;
        this.label = label;
        this.isTemporary = isTemporary;
    }
}
