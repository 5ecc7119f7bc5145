/*
 * Converts between File and path string: toFile builds a File from a String, toText and convert
 * (which delegates to it) return a File's path, and null maps to null both ways.
 */
package unnamed;

import java.io.File;

public final class FileConverter extends Converter {

    @Override
    public File toFile(Object value) {
        if (value == null) {
            return null;
        }

        return new File((String) value);
    }

    @Override
    public Class<?> getFileType() {
        return File.class;
    }

    public String toText(Object value) {
        if (value == null) {
            return null;
        }

        return ((File) value).toString();
    }

    @Override
    public Class<?> getTextType() {
        return String.class;
    }

    @Override
    public Object convert(Object value) {
        return toText(value);
    }

}
