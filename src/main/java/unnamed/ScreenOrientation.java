/*
 * The three screen orientation modes: automatic, portrait and landscape.
 */
package unnamed;

public enum ScreenOrientation {
    AUTO,
    PORTRAIT,
    LANDSCAPE
}
