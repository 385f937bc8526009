/*
 * Lombok data holder for a module update: a code, one ModulesInfo and a list of
 * MultiLanguageResource entries.
 */
package com.drarenor.athena.dto.assembly.goods;

import java.util.List;

import lombok.Data;

@Data
public class UpdateModulesRequest {

    private String code;
    private ModulesInfo modules;
    private List<MultiLanguageResource> multiLanguageResource;
}
