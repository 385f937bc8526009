/*
 * One count record for an application and type: the total, modified and added items.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class DeployDetail {

    private String application;

    private String type;

    private Integer totalNum;

    private Integer modifyNum;

    private Integer addNum;
}
