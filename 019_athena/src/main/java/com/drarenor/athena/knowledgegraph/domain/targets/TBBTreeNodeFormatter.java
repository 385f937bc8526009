/*
 * Holds display settings for an indicator value: type, decimal places, unit code, thousands
 * separator and an optional custom unit string. Objects made by the no-args constructor start at
 * type 1, one decimal place, unit 0, separator on and no custom unit.
 */
package com.drarenor.athena.knowledgegraph.domain.targets;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TBBTreeNodeFormatter {
    /**
     * type等类型
     */
    private Integer type = 1;
    /**
     * 显示小数
     */
    private Integer decimalPlaces = 1;
    /**
     * 单位
     */
    private Integer unit = 0;
    /**
     * 使用千位分隔
     */
    private Boolean useThousandth = true;
    /**
     * 是否使用自定义单位
     */
    private Boolean isCustomizeUnit = false;
    /**
     * 自定义单位
     */
    private String customUnit = "";
}
