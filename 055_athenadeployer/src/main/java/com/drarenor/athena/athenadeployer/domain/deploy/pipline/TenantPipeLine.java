/*
 * Lombok @Data bean with chained setters that holds a tenant id, its list of Group entries and the
 * names and dates of its creator and last editor.
 */
package com.drarenor.athena.athenadeployer.domain.deploy.pipline;

import java.util.Date;
import java.util.List;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TenantPipeLine {
    private Date createDate;
    private Date editDate;
    private String createBy;
    private String objectId;
    private String editBy;
    private List<Group> groups;
    private String tenantId;
}
