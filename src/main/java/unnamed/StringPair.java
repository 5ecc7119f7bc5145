/*
 * Two strings exposed read-only through getters; the class itself never assigns them.
 */
package unnamed;

/**
 * 文字列Pair.
 */
public class StringPair {

    private String first;

    private String second;

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

}
