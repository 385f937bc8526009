/*
 * Filters by tenant, protocol type and a list of ids; any field may be left null.
 */
package com.drarenor.athena.semc.dto.erpsso;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class QuerySsoListReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tenantId;

    private Integer protocolType;

    private List<Long> idList;
}
