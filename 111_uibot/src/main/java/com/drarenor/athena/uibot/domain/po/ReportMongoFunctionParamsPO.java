/*
 * Adds nothing to ReportMongoPO, and without @SuperBuilder it has no builder of its own.
 */
package com.drarenor.athena.uibot.domain.po;

import lombok.Data;

@Data
public class ReportMongoFunctionParamsPO extends ReportMongoPO {
}
