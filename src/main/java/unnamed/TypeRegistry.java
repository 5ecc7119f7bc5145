/*
 * Builds a TableInfo for each configured model class once, at construction, and registers the File
 * adapter. The LinkedHashMap keeps the configuration's order for getTableInfos. Looking up a class
 * that is not in the configuration returns null.
 */
package unnamed;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The model classes of the configuration with their TableInfo, and the type adapters.
 */
final class TypeRegistry {

    private final Map<Class<? extends Model>, TableInfo> tableInfos =
            new LinkedHashMap<Class<? extends Model>, TableInfo>();
    private final Map<Class<?>, ModelAdapter> modelAdapters = new HashMap<Class<?>, ModelAdapter>();

    TypeRegistry(DbConfig configuration) {
        for (Class<? extends Model> type : configuration.getModelClasses()) {
            tableInfos.put(type, new TableInfo(type));
        }
        // File is the only type with an adapter, so getModelAdapter returns null for any other
        // type.
        modelAdapters.put(File.class, new FileConverter());
    }

    TableInfo getTableInfo(Class<? extends Model> type) {
        return tableInfos.get(type);
    }

    Collection<TableInfo> getTableInfos() {
        return tableInfos.values();
    }

    ModelAdapter getModelAdapter(Class<?> type) {
        return modelAdapters.get(type);
    }
}
