package com.drarenor.athena.atmc.http.domain.action;

import lombok.Data;

/**
 * MergeSubmitActionDTO
 */
@Data
public class MergeSubmitActionDTO {
    private String actionMerge;
}
