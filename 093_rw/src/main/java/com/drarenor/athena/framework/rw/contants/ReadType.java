/*
 * The two read modes, old and new, each with the key used in configuration.
 */
package com.drarenor.athena.framework.rw.contants;

import com.drarenor.athena.framework.rw.exception.MyBatisShardException;

/**
 * 读库模式
 */
public enum ReadType {
    OLD("old"),
    NEW("new");

    private final String key;

    ReadType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Matches keys ignoring case, so "NEW" gives NEW; an unknown key, null included, throws
     * MyBatisShardException.
     */
    public static ReadType valueOfKey(String key) {
        for (ReadType type : values()) {
            if (type.key.equalsIgnoreCase(key)) {
                return type;
            }
        }
        throw new MyBatisShardException("未知ReadType：" + key);
    }
}
