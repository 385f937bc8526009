/*
 * Mutable progress counter: deployedNumIncrease adds one to deployedNum in place, while total,
 * left and type change only through their setters.
 */
package com.drarenor.athena.athena_deployer_service.domain.deploy;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 部署进度：已部署条数 / 总条数
 */
@Data
@Accessors(chain = true)
public class DeployProcess {

    private int deployedNum;

    private int total;

    private int left;

    private String type;

    public void deployedNumIncrease() {
        deployedNum++;
    }
}
