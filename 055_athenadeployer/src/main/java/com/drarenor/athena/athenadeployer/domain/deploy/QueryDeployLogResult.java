/*
 * Holds a list of DeployLog entries and a separate Long count.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import com.drarenor.athena.athenadeployer.domain.DeployLog;
import java.util.List;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class QueryDeployLogResult {
    private Long count;
    private List<DeployLog> deployLogList;
}
