/*
 * Chained-setter bean that names a service and its type, and keeps its parameters as a single
 * string, paras.
 */
package com.drarenor.athena.athenadeployer.domain.pageView.design;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class DataProcessorDesign {
    private String paras;
    private String type;
    private String serviceName;
}
