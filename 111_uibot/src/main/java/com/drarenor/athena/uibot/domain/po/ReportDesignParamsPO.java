/*
 * Report parameter record with a default value added; ReportDesignParamsServiceImpl puts that
 * value into the form's page data.
 */
package com.drarenor.athena.uibot.domain.po;

import lombok.experimental.SuperBuilder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@SuperBuilder
@NoArgsConstructor
public class ReportDesignParamsPO extends ReportMongoParamsPO {
    private Object defaultValue;
}
