/*
 * Serializable Lombok message payload holding an integer type plus string app id, user id and app
 * name.
 */
package com.drarenor.athena.semc.dto.mq;

import lombok.Data;

import java.io.Serializable;

@Data
public class MessageDO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer type;

    private String appId;

    private String userId;

    private String appName;
}
