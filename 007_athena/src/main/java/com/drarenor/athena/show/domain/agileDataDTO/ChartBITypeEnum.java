/*
 * Maps a chart type key such as "bar" to its display value, which is a Chinese label for most
 * types but a short code string for CARD and TABLE.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import org.apache.commons.lang3.StringUtils;

public enum ChartBITypeEnum {
    BAR("bar", "柱形图"),
    LINE("line", "曲线图"),
    SCATTER("scatter", "散点图"),
    FUNNEL("funnel", "漏斗图"),
    PIE("pie", "饼图"),
    GAUGE("gauge", "仪表盘"),
    CARD("card", "2"),
    TABLE("table", "0"),

    ;

    /**
     * The first argument is the lookup key and the second is the value that getValue returns.
     */
    ChartBITypeEnum(String biValue, String value) {
        this.value = value;
        this.biValue = biValue;
    }

    private String value;

    private String biValue;

    /**
     * Scans every constant with a null-safe compare on biValue: "pie" gives "饼图", while null or an
     * unknown key gives null.
     */
    public static String getValue(String biValue) {
        for (ChartBITypeEnum chartBITypeEnum : ChartBITypeEnum.values()) {
            if (StringUtils.equals(biValue, chartBITypeEnum.biValue)) {
                return chartBITypeEnum.getValue();
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }
}
