package com.drarenor.athena.atmc.http.restful.im.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;

/**
 * Lombok Data generates the accessors, equals and hashCode from every field listed here.
 */
@Data
public class TeamMemberInfoDTO {
    /**
     * 租户sid
     */
    private Long tenantSid;

    /**
     * 【webim】用户类型 1创建者 2管理员 3普通成员
     */
    private Integer type;

    /**
     * 【webim】用户的eocid
     */
    private String eocId;

    /**
     * 【iShare】用户的userid
     */
    private String uniqueId;

    /**
     * 【webim】是否为创建者 1是 0否
     */
    private Integer ifOwner;

    /**
     * {@link com.drarenor.athena.atmc.enums.TeamMemberTypeEnum}
     * 1 外部用户 2 集团用户
     */
    private Integer ifExternal;

    /**
     * JsonIgnore keeps this derived flag out of the JSON, so only the raw ifExternal field is
     * serialized.
     */
    @JsonIgnore
    public boolean isExternal() {
        // ifExternal is unboxed for the comparison, so a null value throws NullPointerException
        // rather than returning false. Only 1 counts as external; 2 or any other value returns
        // false.
        return 1 == ifExternal;
    }
}
