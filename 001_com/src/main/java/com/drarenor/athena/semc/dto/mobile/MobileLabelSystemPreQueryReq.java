/*
 * Serializable Lombok query request with page number and size, a name filter, and dataCategory and
 * validStatus integer codes, all nullable.
 */
package com.drarenor.athena.semc.dto.mobile;

import lombok.Data;

import java.io.Serializable;

@Data
public class MobileLabelSystemPreQueryReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer pageNum;

    private Integer pageSize;

    private String name;

    private Integer dataCategory;

    private Integer validStatus;
}
