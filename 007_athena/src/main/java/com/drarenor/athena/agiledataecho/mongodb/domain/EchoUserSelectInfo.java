/*
 * Stores a user's remembered selections. tenantId, userId, sceneCode, actionId and type describe
 * the context, selectInfo holds arbitrary values, and updateTime records the last write.
 */
package com.drarenor.athena.agiledataecho.mongodb.domain;

import java.util.Date;
import java.util.List;

import lombok.Data;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 用户在场景(sceneCode/actionId/type)下记住的选择
 */
@Data
@Document("agile_echo_user_select_info")
public class EchoUserSelectInfo {
    @Id
    private String id;

    private String tenantId;

    private String userId;

    private String sceneCode;

    private String actionId;

    private String type;

    private List<Object> selectInfo;

    private Date updateTime;
}
