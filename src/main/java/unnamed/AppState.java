/*
 * Three states: background, just returned to foreground, and foreground.
 */
package unnamed;

/**
 * 状態クラス
 */
public enum AppState{
    BACKGROUND,
    RETURNED_TO_FOREGROUND,
    FOREGROUND
}
