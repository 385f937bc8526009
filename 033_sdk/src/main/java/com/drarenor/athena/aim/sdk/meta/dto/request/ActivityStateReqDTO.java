/*
 * Lombok request bean for an activity state: a code, description and comment text, plus two
 * Boolean switches that may be null. The all-args constructor takes the fields in declaration
 * order.
 */
package com.drarenor.athena.aim.sdk.meta.dto.request;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 活动状态，例如 {"code":"Z","description":"z","comment":"z","enablePostilComment":true,"enablePostilAttachment":true}
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ActivityStateReqDTO {

    private String code;

    private String description;

    private String comment;

    private Boolean enablePostilComment;

    private Boolean enablePostilAttachment;
}
