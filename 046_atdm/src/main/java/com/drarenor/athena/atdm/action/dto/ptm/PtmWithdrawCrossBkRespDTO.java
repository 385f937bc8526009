/*
 * Response carrying only a list of PtmWorkItemDTO work items.
 */
package com.drarenor.athena.atdm.action.dto.ptm;

import lombok.Data;

import java.util.List;

@Data
public class PtmWithdrawCrossBkRespDTO {

    private List<PtmWorkItemDTO> workitemList;
}
