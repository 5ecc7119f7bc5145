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
     * コードリスト.
     */
    public static final String[] codes = { "100", "120", "130", "240"
    };


}
