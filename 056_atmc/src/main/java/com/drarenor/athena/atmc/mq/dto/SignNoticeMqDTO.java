/*
 * Message payload for a sign notice. It carries a numeric type, the send time, the user sending
 * it, the notified user's id and name, and the activity, backlog and task ids. User nests that
 * sender's ids, tenant details and token.
 */
package com.drarenor.athena.atmc.mq.dto;

import com.drarenor.athena.atmc.mq.dto.SignNoticeMqDTO;
import lombok.Data;

import java.time.LocalDateTime;

/**
 * SignNoticeMqDTO
 */
@Data
public class SignNoticeMqDTO {
    private int type;
    private LocalDateTime signNoticeSendTime;
    private User user;
    private String signNoticeUserId;
    private String signNoticeUserName;
    private Long activityId;
    private Long backlogId;
    private Long taskId;
    private LocalDateTime createTime;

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
