/*
 * Tracks deployment progress for one type as left, deployed and total counts.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class DeployProcess {
    private int left;
    private Integer deployedNum = 0;
    private int total;
    private String type;

    /**
     * Moves one unit from left to deployedNum; for example, left 5 and deployedNum 0 become 4 and
     * 1.
     */
    public void deployedNumIncrease() {
        deployedNum++;
        left--;
    }
}
