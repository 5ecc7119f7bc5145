package unnamed;

/**
 * 定数保持クラス
 */
public final class AppConstants {

    /**
     * デイリーボーナス種類.
     */
    public enum BonusType {
        /** 毎日ボーナス. */
        DAILY_BONUS
    }

    /**
     * 「選択なし」を付けないビューランク.
     */
    public static final String[] requiredViewRanks = { "100", "120", "130", "240"
    };


}
