/*
 * Carries a caller's tenant, user and team data; team id and team type may instead come lazily
 * from transient suppliers, read when their getters run.
 */
package com.drarenor.athena.apimgmt.infra.auth;

import java.util.function.Function;
import java.util.function.Supplier;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ApiMgmtIdentity {

    private String tenantId;
    private String tenantName;
    private String userId;
    private String userName;
    private String teamId;
    private String teamType;

    private boolean teamIdRetrieved = false;
    // 延迟获取 teamId
    private transient Supplier<String> teamIdSupplier;
    // 延迟获取 teamType
    private transient Function<ApiMgmtIdentity,String> teamTypeSupplier;

    /**
     * Unless teamIdRetrieved is true, a set supplier runs on each call and its result, even null,
     * replaces teamId.
     */
    public String getTeamId() {
        if(teamIdRetrieved)
            return teamId;
        if(teamIdSupplier!=null){
            this.teamId = teamIdSupplier.get();
        }
        return teamId;
    }
    /**
     * Caches only non-null results; the function receives this identity, so it can read the other
     * fields.
     */
    public String getTeamType() {
        if(teamType!=null)
            return teamType;
        if(teamTypeSupplier!=null){
            this.teamType = teamTypeSupplier.apply(this);
        }
        return teamType;
    }

}
