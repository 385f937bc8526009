/*
 * Sign notice: the users to notify, each with tenant and token details, plus the backlog id and a
 * numeric type.
 */
package com.drarenor.athena.atmc.common.domain.backlog;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import com.fasterxml.jackson.annotation.JsonAlias;
import lombok.Data;

import java.util.List;

/**
 * SignNoticeDTO
 */
@Data
public class SignNoticeDTO {
    private List<User> users;
    private Long backlogId;
    /**
     * Jackson fills this field from either a "type" or a "noticeType" JSON property.
     */
    @JsonAlias("noticeType")
    private Integer type;

    @Data
    public static class User {
        private Long userSid;
        private String userId;
        private String userName;
        private Long tenantSid;
        private String tenantId;
        private String tenantName;
        private String token;
    }
}
