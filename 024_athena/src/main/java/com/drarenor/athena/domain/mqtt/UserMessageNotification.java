/*
 * Maps a document of the collection userMessageNotification: a message for one user or a list of
 * users, with application, role, texts, per-language versions, a validity window and a send
 * status.
 */
package com.drarenor.athena.domain.mqtt;

import com.drarenor.athena.dto.action.MultiLanguageDTO;

import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 发给用户的站内消息
 */
@Data
@Document(collection = "userMessageNotification")
public class UserMessageNotification {

    @Id
    private String id;
    private String code;
    private String type;
    private String topicType;
    private String userId;
    private List<String> userIds;
    private String application;
    private String role;
    private String title;
    private String writing;
    private String content;
    private Map<String, MultiLanguageDTO<String>> lang;
    private Date validTime;
    private Date invalidTime;
    /**
     * 1 待发送 2 已发送
     */
    private Integer status;
}
