/*
 * Carries a single tenant id together with lists of numeric ids and user ids; no field is
 * validated, so any of them may be null.
 */
package com.drarenor.athena.semc.dto.menu.manage;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class SaveSpecialTenantIdReq implements Serializable {


    private static final long serialVersionUID = -4717792491663109014L;

    private List<Long> idList;

    private String tenantId;

    private List<String> userIdList;
}
