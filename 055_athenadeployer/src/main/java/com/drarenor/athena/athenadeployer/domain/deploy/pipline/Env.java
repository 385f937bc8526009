/*
 * Chainable data holder for one pipeline environment entry; disable and visible default to true
 * unless set.
 */
package com.drarenor.athena.athenadeployer.domain.deploy.pipline;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Env {
    private String env;
    private String operate;
    private Boolean disable = true;
    private String url;
    private Boolean visible = true;
}
