package unnamed;

/**
 * 表示時のフォーマットの種類
 *
 * <li>MM_SS_MS: mm:ss.SS フォーマット</li>
 * <li>MM_SS: mm:ss フォーマット(短)</li>
 */
public enum TimeFormat {
    /** mm:ss.SS フォーマット */
    MM_SS_MS,
    /** mm:ss フォーマット(短) */
    MM_SS
}
