/*
 * The four write modes, old, new, newold and oldnew, each with its configuration key.
 */
package com.drarenor.athena.framework.rw.contants;

import com.drarenor.athena.framework.rw.exception.MyBatisShardException;

/**
 * 写库模式
 */
public enum WriteType {
    OLD("old"),
    NEW("new"),
    NEWOLD("newold"),
    OLDNEW("oldnew");

    private final String key;

    WriteType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Case-insensitive lookup, so "OldNew" gives OLDNEW; an unknown or null key throws
     * MyBatisShardException.
     */
    public static WriteType valueOfKey(String key) {
        for (WriteType type : values()) {
            if (type.key.equalsIgnoreCase(key)) {
                return type;
            }
        }
        throw new MyBatisShardException("未知WriteType：" + key);
    }
}
