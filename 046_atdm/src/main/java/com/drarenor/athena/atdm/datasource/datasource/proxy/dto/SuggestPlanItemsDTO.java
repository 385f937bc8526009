/*
 * One suggestion: a key and its targets; Lombok generates only getters and setters here.
 */
package com.drarenor.athena.atdm.datasource.datasource.proxy.dto;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class SuggestPlanItemsDTO {
    private String key;
    private List<TargetDTO> targets;
}
