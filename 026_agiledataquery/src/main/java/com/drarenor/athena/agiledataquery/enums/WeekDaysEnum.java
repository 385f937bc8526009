/*
 * Maps the seven weekdays to codes 1 (Mon) through 7 (sun) and single-character labels, with
 * byDesc resolving a label back to its day.
 */
package com.drarenor.athena.agiledataquery.enums;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum WeekDaysEnum implements IOption<String> {
    Mon(1, Lists.newArrayList("一")),
    Tus(2, Lists.newArrayList("二")),
    Wen(3, Lists.newArrayList("三")),
    Thu(4, Lists.newArrayList("四")),
    Fri(5, Lists.newArrayList("五")),
    Sat(6, Lists.newArrayList("六")),
    sun(7, Lists.newArrayList("日"));

    WeekDaysEnum(int code, List<String> desc) {
        this.code = code;
        this.desc = desc;
    }

    private final int code;
    private final List<String> desc;

    /**
     * Scans constants in declaration order and returns the first whose label list contains value,
     * or null when none does; a null value also yields null.
     */
    public static WeekDaysEnum byDesc(String value) {
        return Arrays.stream(WeekDaysEnum.values()).filter(v -> v.desc.contains(value)).findFirst().orElse(null);
    }

    public String getValue() {
        return this.name();
    }

    public int getCode() {
        return code;
    }

    public List<String> getDesc() {
        return desc;
    }
}
