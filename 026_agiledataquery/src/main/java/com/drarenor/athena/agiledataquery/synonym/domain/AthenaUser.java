/*
 * A user with their tenant, token, locale and product. In JSON, "id" and "name" map to userId and
 * userName.
 */
package com.drarenor.athena.agiledataquery.synonym.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AthenaUser {

    private long sid;
    @JsonProperty("id")
    private String userId;
    @JsonProperty("name")
    private String userName;
    private long tenantSid;
    private String tenantId;
    private String tenantName;
    private String token;
    private String locale;
    private String product;

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on sid and tenantSid; every other field is ignored.
        if(obj instanceof AthenaUser test) {
            if(this.getSid() == test.getSid() && this.getTenantSid() == test.getTenantSid()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // XOR of the two longs, cast down to int; it uses the same two fields as equals, so equal
        // users hash alike.
        return (int)(this.sid ^ this.tenantSid);
    }
}
