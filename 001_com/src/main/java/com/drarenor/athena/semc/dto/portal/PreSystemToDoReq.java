/*
 * Serializable Lombok request combining an id, appId and appCode with a qryCondition text and page
 * number and size.
 */
package com.drarenor.athena.semc.dto.portal;

import lombok.Data;

import java.io.Serializable;

@Data
public class PreSystemToDoReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String appId;

    private String qryCondition;

    private Integer pageNum;

    private Integer pageSize;

    private String appCode;
}
