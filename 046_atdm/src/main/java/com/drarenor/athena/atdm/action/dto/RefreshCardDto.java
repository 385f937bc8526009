/*
 * Tenant id plus the backlog ids whose cards are to be refreshed.
 */
package com.drarenor.athena.atdm.action.dto;

import lombok.Data;

import java.util.List;

@Data
public class RefreshCardDto {

    private String tenantId;

    private List<Long> backlogIds;
}
