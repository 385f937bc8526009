/*
 * Response entry naming an application tied to an asset, with its code, tenant and optional
 * per-language texts.
 */
package com.drarenor.athena.dto.asset;

import com.drarenor.athena.dto.action.MultiLanguageDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;

import lombok.Data;

@Data
public class AssetRelationAppInfoResDto {

    @Schema(description = "资产id")
    private String assetId;

    @Schema(description = "应用名称")
    private String name;

    @Schema(description = "应用code")
    private String application;

    @Schema( description = "应用所属租户id")
    private String tenantId;

    private Map<String, MultiLanguageDTO> lang;

}
