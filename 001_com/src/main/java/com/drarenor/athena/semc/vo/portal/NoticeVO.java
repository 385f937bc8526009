/*
 * Serializable Lombok holder pairing a business id with an application's name and id.
 */
package com.drarenor.athena.semc.vo.portal;

import lombok.Data;

import java.io.Serializable;

@Data
public class NoticeVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bizId;

    private String appName;

    private String appId;
}
