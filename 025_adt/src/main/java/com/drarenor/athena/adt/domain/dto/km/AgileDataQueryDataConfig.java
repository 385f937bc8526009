/*
 * Carries an app's code and name plus three Boolean feature switches, with Lombok-generated
 * accessors.
 */
package com.drarenor.athena.adt.domain.dto.km;

import lombok.Data;

@Data
public class AgileDataQueryDataConfig {
    private String appCode;
    private String appName;
    private Boolean enableDataInsights;
    private Boolean enableDataRecommend;
    private Boolean enableDataSearch;
}
