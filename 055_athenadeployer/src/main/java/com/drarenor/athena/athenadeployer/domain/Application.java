/*
 * Holds a version together with lists of tenant ids and application codes; SwitchVersionParam
 * carries a list of these.
 */
package com.drarenor.athena.athenadeployer.domain;

import java.util.List;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Application {
    private String version;
    private List<String> tenantId;
    private List<String> applicationCode;
}
