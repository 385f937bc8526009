/*
 * A tenant's id, numeric sid and name, together with user ids, an option value and a current user
 * id; setters return this for chaining.
 */
package com.drarenor.athena.athenadeployer.domain;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TenantUser {

    private String tenantId;
    private Long tenantSid;
    private List<String> userIdList;

    private Integer option;
    private String currentUserId;
    private String tenantName;
}
