/*
 * Lombok-generated request model carrying a project card id, a template project code and a list of
 * template activity codes.
 */
package com.drarenor.athena.atmc.project.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
public class SubProjectRequestV2DTO {

    /**
     * 项目卡片id
     */
    private Long projectCardId;

    /**
     * 模版项目编号
     */
    private String tmProjectCode;

    /**
     * 模版活动编号
     */
    private List<String> tmActivityCodes;

}
