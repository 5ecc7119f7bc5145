/*
 * Maps an integer code to a screen orientation: 1 is PORTRAIT, 3 is USER, and every other value is
 * LANDSCAPE.
 */
package unnamed;

public enum Orientation {
    PORTRAIT,
    LANDSCAPE,
    USER;

    static Orientation fromCode(int code) {
        switch (code) {
            case 1:
                return PORTRAIT;
            case 3:
                return USER;
            default:
                return LANDSCAPE;
        }
    }
}
