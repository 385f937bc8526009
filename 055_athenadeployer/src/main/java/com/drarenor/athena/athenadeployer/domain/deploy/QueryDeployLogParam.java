/*
 * Filters for querying deploy logs: page number and size, a start and end date, target tenant,
 * operation, application and env.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import java.util.Date;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class QueryDeployLogParam {
    private Integer pageNum;
    private Integer pageSize;
    private Date startDate;
    private Date endDate;
    private String targetTenant;
    private String operate;
    private String application;
    private String env;
}
