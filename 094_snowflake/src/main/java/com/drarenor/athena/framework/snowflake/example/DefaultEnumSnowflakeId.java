/*
 * Maps business key names to snowflake generators, one per constant, each built when the enum
 * initializes from config A or B and the adapter's handler at that moment. Lookups by key string
 * or by constant return that constant's generator, and an unknown string falls back to
 * DEFAULT_MODULE_A's generator. The nextId overloads draw an ID from whichever generator the
 * lookup resolves.
 */
package com.drarenor.athena.framework.snowflake.example;

import com.drarenor.athena.framework.snowflake.DwSnowflakeIdConfigUtil;
import com.drarenor.athena.framework.snowflake.DwWorkerIdAdapter;
import com.galritor.agile.framework.core.util.algorithm.id.snowflake.JaSnowflakeId;

import java.util.Arrays;
import java.util.Optional;

// 2. 扩展预留枚举类
// 参数尽量根据具体业务调整
public enum DefaultEnumSnowflakeId {

    /**
     * The two constants differ only in start time, so each has its own generator instance with a
     * different epoch.
     */
    DEFAULT_MODULE_A("default_module_a", JaSnowflakeId.newInstance(DwSnowflakeIdConfigUtil.createDefaultA(), DwWorkerIdAdapter.INSTANCE)),
    DEFAULT_MODULE_B("default_module_b", JaSnowflakeId.newInstance(DwSnowflakeIdConfigUtil.createDefaultB(), DwWorkerIdAdapter.INSTANCE));

    private final String keyName;
    private final JaSnowflakeId snowflakeId;


    DefaultEnumSnowflakeId(String keyName, JaSnowflakeId snowflakeId) {
        this.keyName = keyName;
        this.snowflakeId = snowflakeId;
    }

    public String getKeyName() {
        return keyName;
    }

    public JaSnowflakeId getSnowflakeId() {
        return snowflakeId;
    }

    /**
     * Exact, case-sensitive match; a null key gives an empty Optional, since equals is called on
     * each constant's key.
     */
    public static java.util.Optional<JaSnowflakeId> findByKeyName(String keyName) {
        return Arrays.stream(values())
                .filter(e -> e.getKeyName().equals(keyName))
                .findFirst()
                .map(DefaultEnumSnowflakeId::getSnowflakeId);
    }

    public static JaSnowflakeId findByKeyNameOrDefault(String keyName) {
        // An unknown key falls back to the shared DEFAULT_MODULE_A generator, so IDs from separate
        // calls share one sequence state.
        return findByKeyName(keyName).orElseGet(DEFAULT_MODULE_A::getSnowflakeId);
    }

    public static Long nextId(String keyName) {
        return findByKeyNameOrDefault(keyName).get();
    }

    public static Long nextId(DefaultEnumSnowflakeId bizKey) {
        return findByEnumDefault(bizKey).get();
    }

    /**
     * A non-null constant always matches itself in findEnum; a null bizKey throws
     * NullPointerException inside the filter.
     */
    public static JaSnowflakeId findByEnumDefault(DefaultEnumSnowflakeId bizKey) {
        return findEnum(bizKey).orElse(JaSnowflakeId.newInstance(DwSnowflakeIdConfigUtil.createDefaultA(), DwWorkerIdAdapter.INSTANCE));
    }

    public static java.util.Optional<JaSnowflakeId> findEnum(DefaultEnumSnowflakeId bizKey) {
        return Arrays.stream(values())
                .filter(e -> e.getKeyName().equals(bizKey.getKeyName()))
                .findFirst()
                .map(DefaultEnumSnowflakeId::getSnowflakeId);
    }


}
