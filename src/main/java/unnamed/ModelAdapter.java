package unnamed;

/**
 * 1つのJava型とカラム値の変換を受け持つアダプタです。TypeRegistryに型ごとに登録されます。
 */
public abstract class ModelAdapter {

    /**
     * Javaの値をカラムに保存する値に変換します。
     */
    public abstract Object convert(Object value);
}
