/*
 * Carries one inbound message event as plain string fields; Lombok's @Data supplies accessors,
 * equals, hashCode and toString, and the @NotNull marks take effect only when a Bean Validation
 * validator checks the object.
 */
package com.drarenor.athena.ania.entity.agora;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class ReceiveMessage {

    @NotNull
    private String eventType;

    @NotNull
    private String convType;

    @NotNull
    private String to;

    @NotNull
    private String fromAccount;

    private String fromClientType;

    private String fromDeviceId;

    private String fromNick;

    @NotNull
    private Long msgTimestamp;

    @NotNull
    private String msgType;

    @NotNull
    private String msgidClient;

    @NotNull
    private String msgidServer;

    private String body;

    private String attach;

    private String resendFlag;

    private String customSafeFlag;

    private String customApnsText;

    private String tMembers;

    private String ext;

    private String antispam;

    private String yidunRes;

    private String blacklist;

    private String ip;

    private String port;

    private String flow;

    private String supplierType;
}
