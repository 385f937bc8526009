/*
 * Carries the application code, product and product version for one T100 run. A new instance
 * starts with a fixed application code, and product and version stay null until set.
 */
package com.drarenor.athena.ai.generate.tools.t100.dto;

import com.drarenor.athena.ai.generate.tools.db.bo.SclProduct;
import com.drarenor.athena.ai.generate.tools.db.bo.SclProductVersion;

import lombok.Data;

@Data
public class T100ExeccuteContext {
    private String appCode;
    private SclProduct sclProduct;
    private SclProductVersion sclProductVersion;

    public T100ExeccuteContext() {
        this.appCode = "A418b8774aAT";
    }
}
