/*
 * Wraps a single code string; ReportSceneDTO holds one as its businessType.
 */
package com.drarenor.athena.agiledataquery.model.sence;

import lombok.Data;

@Data
public class BusinessTypeDTO {

    private String code;
}
