package stub.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend: one member account as the backend stand-in server
 * (BackendServer) keeps it, public so that tests can check the server's state.
 */
public class Member {
    public int memberId;
    public String email, password, nickName, answer = "";
    public int questionType = 1;
    public int gem, point;
    public boolean premium;
    /** extra storage slots bought for girl (mc_storage_frame2) and boy (mc_storage_frame3) characters */
    public int storageGirl, storageBoy;
    public final List<Chara> characters = new ArrayList<>();
    /** unlocked product ids, with their release dates */
    public final Map<Integer, String> released = new LinkedHashMap<>();
    /** gem history, oldest first */
    public final List<Hist> history = new ArrayList<>();

    /** last day (yyyyMMdd) of the daily bonus and of tweet rewards, the tweet rewards of that day */
    String bonusDate, tweetDate;
    int tweetCount;
    /** my_character_data_last_update: stamp (yyyyMMddHHmmss) of the last character change, "" if none */
    String charaStamp = "";

    /** A saved character. */
    public static class Chara {
        public int id, rank, topViewRank;
        public String type, channel, name, created;
        /** stamp (yyyyMMddHHmmss) of the last change */
        public String stamp;
        public boolean deleted;
        public final List<Integer> products = new ArrayList<>();
    }

    /** A row of the gem history, named as GetGemPurchaseHistory sends it. */
    public static class Hist {
        public String gd_event_type, gd_datetime, gd_purchase_amount, gd_balance, gd_type, item_id, create_date, update_date;
    }
}
