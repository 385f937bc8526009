/*
 * Records a named job's last execution time, plus who created and last edited the record and when.
 */
package com.drarenor.athena.athenadeployer.domain;

import java.util.Date;
import lombok.Data;

@Data
public class SysCronJobExecutionTime {
    private String id;
    private String jobName;
    private Date lastExecuteTime;
    private Date createDate;
    private Date editDate;
    private String createBy;
    private String editBy;
}
