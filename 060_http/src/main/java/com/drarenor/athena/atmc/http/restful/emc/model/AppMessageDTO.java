/*
 * Describes an application message to push, with its title, type, content, template key and
 * receivers, on top of fields shared from MessageBase.
 */
package com.drarenor.athena.atmc.http.restful.emc.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Because callSuper is false, equals and hashCode ignore MessageBase fields. Builder-made
 * instances get emailPush TRUE unless it is set, and content is an untyped Object.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@EqualsAndHashCode(callSuper = false)
public class AppMessageDTO extends MessageBase {
    /**
     * 消息来源
     */
    private String source;
    /**
     * 标题
     */
    private String title;
    /**
     * 类别
     */
    private String type;
    /**
     * 是否推送通知
     */
    private Boolean push;
    /**
     * 子类别
     */
    private String subType;
    /**
     * 内容
     */
    private Object content;
    /**
     * 模板key值
     */
    private String categoryKey;
    /**
     * 操作人名称
     */
    private String creatorName;
    /**
     * 附加参数（传递前台需要的数据，json格式）
     */
    private String detailUrl;
    /**
     * 可以存中英文消息，前台识别
     */
    private String msg;
    /**
     * 消息接收人集合
     */
    private List<AppMessageReceiverDTO> receivers;

    /** 是否发送邮件，默认为true */
    @Builder.Default
    private Boolean emailPush = Boolean.TRUE;
}
