/*
 * Message sent from one EOC id and tenant to another, with int type, operation and subtype codes
 * and a String body.
 */
package com.drarenor.athena.atmc.http.restful.im.model;

import lombok.Data;

/**
 * IMSendMessageDTO
 */
@Data
public class IMSendMessageDTO {
    private String fromEocId;
    private Long fromTenantId;
    private String toEocId;
    private Long toTenantId;
    private int type;
    private int ope;
    private int subType;
    private String body;
}
