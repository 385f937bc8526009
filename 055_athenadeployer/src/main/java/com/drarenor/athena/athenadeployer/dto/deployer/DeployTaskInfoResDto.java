/*
 * Chained-setter response for a deploy task: its name, status, DeployDetailV2 entries and
 * execution time in milliseconds as a primitive long.
 */
package com.drarenor.athena.athenadeployer.dto.deployer;

import com.drarenor.athena.athenadeployer.domain.deploy.DeployDetailV2;
import java.util.List;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class DeployTaskInfoResDto {
    private String status;
    private String taskName;
    private List<DeployDetailV2> detailList;
    private long executeTimeMills;
}
