/*
 * Adapter between a file-side and a text-side type; toFile converts toward the file side.
 */
package unnamed;

/**
 * ファイル型とテキスト型の間の変換(FileConverterの基底)です。
 */
public abstract class Converter extends ModelAdapter {

    public abstract Object toFile(Object value);

    public abstract Class<?> getFileType();

    public abstract Class<?> getTextType();
}
