/*
 * Chained-setter bean of a service name, a type and a params string; DataProcessorDesign calls the
 * last field paras.
 */
package com.drarenor.athena.athenadeployer.domain.pageView.work;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class DataProcessorWork {
    private String serviceName;
    private String type;
    private String params;
}
