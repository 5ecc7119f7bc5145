/*
 * Holds fixed defaults: two flags that are both false, and automatic screen orientation.
 */
package unnamed;

final class Defaults {
    final static Boolean flagA = false;
    static final Boolean flagB = false;
    static final ScreenOrientation defaultOrientation = ScreenOrientation.AUTO;
}
