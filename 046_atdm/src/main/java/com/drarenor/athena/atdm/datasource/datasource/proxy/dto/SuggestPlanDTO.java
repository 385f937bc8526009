/*
 * Wraps a list of suggestion items, each a key with its targets.
 */
package com.drarenor.athena.atdm.datasource.datasource.proxy.dto;

import lombok.Data;

import java.util.List;

@Data
public class SuggestPlanDTO {

    private List<SuggestPlanItemsDTO> suggest;

}
