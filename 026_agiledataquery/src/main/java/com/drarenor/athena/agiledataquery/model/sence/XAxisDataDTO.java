/*
 * Holds two string fields for an x-axis entry; Lombok's @Data generates their accessors.
 */
package com.drarenor.athena.agiledataquery.model.sence;

import lombok.Data;

@Data
public class XAxisDataDTO {

    /**
     * 朔源
     */
    private String target;

    /**
     * 日期返回值
     */
    private String applyToField;
}
