/*
 * Lombok response holder of id, parent id, name, status, name-show flag, custom application id and
 * tenant, with orderId kept as text.
 */
package com.drarenor.athena.semc.vo.mobile;

import lombok.Data;

import java.io.Serializable;

@Data
public class MobileAppColumnResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long parentId;

    private String name;

    private Integer status;

    private Integer isNameShow;

    private String orderId;

    private Long customApplicationId;

    private String tenantId;
}
