/*
 * One deploy log row: result, operation, deploy number, date, env and service id, plus the compile
 * version and compile code.
 */
package com.drarenor.athena.athenadeployer.domain.deploy.pipline;

import java.util.Date;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class DeployLogResult {
    private String result;
    private String operate;
    private String deployNo;
    private Date date;
    private String env;
    private String serviceId;
    private String compileVersion;
    private String compileCode;
}
