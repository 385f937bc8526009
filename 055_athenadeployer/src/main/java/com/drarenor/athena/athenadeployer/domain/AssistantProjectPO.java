/*
 * Holds a project code with two string-to-string maps, one for beta and one for commercial, using
 * chained setters.
 */
package com.drarenor.athena.athenadeployer.domain;

import java.util.Map;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AssistantProjectPO {
    private String projectCode;
    private Map<String,String> betaModel;
    private Map<String,String> commercialModel;
}
