/*
 * Deploy log filter for one application across several envs, plus the result values to match.
 */
package com.drarenor.athena.athenadeployer.domain.deploy.pipline;

import java.util.List;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class DeployLogParam {
    private String application;
    private List<Env> envs;
    private List<String> result;

    /**
     * One env entry, carrying its service id and operation.
     */
    @Data
    @Accessors(chain = true)
    public static class Env {
        private String env;
        private String serviceId;
        private String operate;
    }
}
