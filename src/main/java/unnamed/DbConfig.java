/*
 * Carries the database settings as read-only values, made only through DbConfigBuilder. The
 * builder's fields start at their defaults, and build() copies them over unchanged. DatabaseHelper
 * reads the context, name and version to open the database, and the model-class list to create one
 * table per class. TypeRegistry reads the same list to build each class's TableInfo.
 */
package unnamed;

import android.content.Context;

import com.solnefen.model.CharacterMainCategoryModel;
import com.solnefen.model.CharacterProductModel;
import com.solnefen.model.CharacterSubCategoryModel;
import com.solnefen.model.DownloadFileListModel;
import com.solnefen.model.FrameProductModel;
import com.solnefen.model.FrameSizeModel;
import com.solnefen.model.MyCharacterDetailModel;
import com.solnefen.model.MyCharacterModel;
import com.solnefen.model.MyCharacterThrottleModel;
import com.solnefen.model.PointProductModel;
import com.solnefen.model.PurchaseHistoryModel;
import com.solnefen.model.ReleaseProductModel;
import com.solnefen.model.TempCharacterMainCategoryModel;
import com.solnefen.model.TempCharacterProductModel;
import com.solnefen.model.TempCharacterSubCategoryModel;
import com.solnefen.model.TempFrameProductModel;
import com.solnefen.model.UserModel;

import java.util.Arrays;
import java.util.List;

/**
 * DB設定値: コンテキスト、DB名、バージョン、キャッシュサイズとモデルクラスの一覧。
 */
public final class DbConfig {

    private final Context context;
    private final String databaseName;
    private final int databaseVersion;
    private final int cacheSize;
    private final List<Class<? extends Model>> modelClasses;

    private DbConfig(DbConfigBuilder builder) {
        context = builder.context;
        databaseName = builder.databaseName;
        databaseVersion = builder.databaseVersion;
        cacheSize = builder.cacheSize;
        modelClasses = builder.modelClasses;
    }

    public Context getContext() {
        return context;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public int getDatabaseVersion() {
        return databaseVersion;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public List<Class<? extends Model>> getModelClasses() {
        // Returns the builder's list itself, not a copy, so every holder of this config shares one
        // list.
        return modelClasses;
    }

    /**
     * デフォルト値で設定値を組み立てます。
     */
    public static class DbConfigBuilder {
        private final Context context;
        private String databaseName = "solnefen.db";
        /**
         * SQLiteOpenHelper compares this with the version stored in the database file. Raising it
         * makes DatabaseHelper.onUpgrade run, which creates tables for classes newly added to the
         * list.
         */
        private int databaseVersion = 1;
        private int cacheSize = 1024;
        /**
         * Seventeen model classes. Their order is the order in which DatabaseHelper creates tables
         * and TypeRegistry stores table info, and a class missing here gets no table.
         * Arrays.asList makes the list fixed-size, so adding or removing through getModelClasses
         * throws UnsupportedOperationException.
         */
        private List<Class<? extends Model>> modelClasses = Arrays.<Class<? extends Model>>asList(
                CharacterMainCategoryModel.class, CharacterSubCategoryModel.class, CharacterProductModel.class,
                FrameSizeModel.class, FrameProductModel.class, PointProductModel.class, UserModel.class,
                MyCharacterModel.class, MyCharacterDetailModel.class, MyCharacterThrottleModel.class,
                PurchaseHistoryModel.class, ReleaseProductModel.class, DownloadFileListModel.class,
                TempCharacterMainCategoryModel.class, TempCharacterSubCategoryModel.class,
                TempCharacterProductModel.class, TempFrameProductModel.class);

        /**
         * Only the context is required; SQLiteOpenHelper uses it to locate and open the database
         * file.
         */
        public DbConfigBuilder(Context context) {
            this.context = context;
        }

        public DbConfig build() {
            return new DbConfig(this);
        }
    }
}
