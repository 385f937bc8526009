/*
 * Serializable Lombok request holding an id, a qryCondition text, and page number and size.
 */
package com.drarenor.athena.semc.dto.portal;

import lombok.Data;

import java.io.Serializable;

@Data
public class LabelSystemPreReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String qryCondition;

    private Integer pageNum;

    private Integer pageSize;
}
