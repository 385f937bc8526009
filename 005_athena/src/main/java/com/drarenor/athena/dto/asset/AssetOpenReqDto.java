/*
 * Request body for opening an asset to other users. Bean validation requires a non-empty asset id,
 * application, asset name and open range. The other fields start from safe defaults so an omitted
 * value never reads as null: empty lists, both permission flags false, and the current-tenant
 * range.
 */
package com.drarenor.athena.dto.asset;

import com.drarenor.athena.domain.pagedesign.TenantInfo;
import com.drarenor.athena.dto.action.MultiLanguageDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class AssetOpenReqDto {

    @Schema(description = "资产id")
    @NotEmpty(message = "资产id不能为空")
    private String assetId;

    @Schema(description = "应用code")
    @NotEmpty(message = "应用code不能为空")
    private String application;

    @Schema(description = "资产名称")
    @NotEmpty(message = "资产名称不能为空")
    private String assetName;

    @Schema(description = "资产描述")
    private String assetDesc;

    @Schema(description = "标签")
    private List<String> tags=new ArrayList<>();

    /**
     * These defaults hold only until a setter runs, so an explicit null passed in replaces the
     * false.
     */
    @Schema(description = "能否引用")
    private Boolean canReference=false;

    @Schema(description = "能否复制")
    private Boolean canCopy=false;

    @Schema(description = "可复制列表,记录的每个版本的objectId")
    private List<String> copyableItems=new ArrayList<>();

    @Schema(description = "开放范围|all-全部，tenant-租户，curTenant-当前租户")
    @NotEmpty(message = "开放范围必选")
    private String openRange="curTenant";

    /**
     * Only meaningful when openRange is "tenant"; otherwise left as the empty list.
     */
    @Schema(description = "指定开发的租户id|openRange=tenant时")
    private List<TenantInfo> tenantInfos=new ArrayList<>();

    /**
     * Has no default, so it stays null unless supplied.
     */
    private Map<String, MultiLanguageDTO> lang;
}
