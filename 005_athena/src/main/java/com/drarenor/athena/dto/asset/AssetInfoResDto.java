/*
 * Turns a stored Asset into a response view. Spring's BeanUtils.copyProperties fills the fields
 * whose names match properties on Asset. The application, branch, version and status then come
 * from the asset's manage context when it exists. Without a context those four fields keep
 * whatever the copy gave them.
 */
package com.drarenor.athena.dto.asset;

import com.drarenor.athena.mongodb.domain.application.Asset;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

import org.springframework.beans.BeanUtils;

@Data
public class AssetInfoResDto {

    @Schema(description = "id")
    private String objectId;

    @Schema(description = "资产id")
    private String assetId;

    @Schema(description = "业务code")
    private String code;

    @Schema(description = "归属应用")
    private String application;

    @Schema(description = "版本号")
    private String adpVersion;

    @Schema(description = "备注序列号")
    private Integer adpRemarkNumber;

    @Schema(description = "分支")
    private String sourceBranch;

    @Schema(description = "资产状态|draft-草稿，effect-生效")
    private String adpStatus;

    /**
     * Builds the view in two steps. The property copy runs first, so the manage-context values set
     * afterwards win over any same-named values copied from the asset. The asset must not be null,
     * because the copy rejects a null source before the context is read.
     */
    public static AssetInfoResDto create(Asset asset){
        AssetInfoResDto assetInfoResDto=new AssetInfoResDto();
        BeanUtils.copyProperties(asset,assetInfoResDto);
        Asset.ManageContext manageContext=asset.getManageContext();
        if(manageContext != null){
            assetInfoResDto.setApplication(manageContext.getApplication());
            assetInfoResDto.setSourceBranch(manageContext.getBranch());
            assetInfoResDto.setAdpVersion(manageContext.getAdpVersion());
            assetInfoResDto.setAdpStatus(manageContext.getAdpStatus());
        }
        return assetInfoResDto;
    }
}
