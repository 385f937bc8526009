package com.drarenor.athena.apimgmt.service.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Text per language in the MDC metadata.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Remark {
    /**
     * Same three language fields as Description, used for remarks.
     */
    private String zh_TW;
    private String zh_CN;
    private String en_US;
}
