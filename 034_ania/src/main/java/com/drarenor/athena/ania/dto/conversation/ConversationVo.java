/*
 * Extends Conversation into a view object that adds message, session, skill, tenant, creator,
 * version and client type fields, with Lombok generating the accessors, equals, hashCode and
 * toString for the added fields.
 */
package com.drarenor.athena.ania.dto.conversation;

import com.drarenor.athena.ania.mongo.domain.Conversation;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import java.util.List;

@Data
public class ConversationVo extends Conversation {
    private String messageType;
    private String sessionContent;
    /**
     * Both indexes start at 1 instead of null when a caller never sets them.
     */
    private Integer messageIndex=1;
    private Integer readMessageIndex=1;
    private String superSessionId;
    private String sessionId;
    private String subscriptionCode;
    private String skillIcon;
    private String skillName;
    private String skillId;
	private String tenantName;
    private String tenantsid;
    private String createId;
    private String createName;
    private String createTime;
    @ApiModelProperty(value  = "助理版本")
    private String version;
    @ApiModelProperty(value  = "支持终端类型 APP/WEB")
    private List<String> clientType;
}
