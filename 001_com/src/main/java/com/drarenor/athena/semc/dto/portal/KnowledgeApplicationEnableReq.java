/*
 * Serializable Lombok request pairing a list of Long ids with one integer status value.
 */
package com.drarenor.athena.semc.dto.portal;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class KnowledgeApplicationEnableReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Long> idList;

    private Integer status;
}
