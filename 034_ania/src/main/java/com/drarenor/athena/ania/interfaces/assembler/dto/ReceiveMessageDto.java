/*
 * Holds one received-message callback as text fields. Lombok generates the accessors, and @NotNull
 * marks the fields that bean validation requires.
 */
package com.drarenor.athena.ania.interfaces.assembler.dto;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 接受消息的dto
 *
 */
@Data
public class ReceiveMessageDto {

    /**
     * 回调事件类型，此处是 1
     */
    @NotNull
    private String eventType;
    /**
     * 会话类型
     */
    @NotNull
    private String convType;
    /**
     * 接收方
     */
    @NotNull
    private String to;
    /**
     * 发送方
     */
    @NotNull
    private String fromAccount;

    private String fromClientType;
    private String fromDeviceId;
    private String fromNick;
    /**
     * The timestamp is kept as text; MessageAssembler parses it to a long, so it must be numeric.
     */
    @NotNull
    private String msgTimestamp;
    /**
     * 消息的类型
     */
    @NotNull
    private String msgType;
    @NotNull
    private String msgidClient;
    @NotNull
    private String msgidServer;
    /**
     * 消息内容
     */
    private String body;
    private String attach;
    private String resendFlag;
    private String customSafeFlag;
    private String customApnsText;
    private String tMembers;
    /**
     * 自定义字段，整体 json
     */
    private String ext;
    /**
     * 反垃圾结果
     */
    private String antispam;
    /**
     * 易盾反垃圾结果
     */
    private String yidunRes;
    private String blacklist;
    private String ip;
    private String port;

    /**
     * 判空
     *
     * @return
     */
    public boolean isEmpty() {
        // Only eventType is checked, so a DTO with every other field set still counts as empty
        // while eventType is null.
        return null == eventType;
    }
}
