/*
 * Response record for one asset reference: the reference record's id, the referenced asset's
 * identity and publisher, and that asset's current effective version and remark number. Lombok
 * @Data generates the accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.dto.asset;

import com.drarenor.athena.mongodb.domain.application.AssetRelation;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
public class DependentAssetResDto {
    @Schema(description = "引用记录的objectId")
    private String objectId;
    private String assetId;
    private String assetName;
    private String assetDesc;
    private String publisher;
    private String publisherName;
    private String application;
    private String type;
    private String code;

    /**
     * Starts as true, so a reference counts as invalid unless code sets this to false.
     */
    @Schema(description = "引用是否失效")
    private Boolean referenceInvalid = true;

    @Schema(description = "当前被引用方的生效版本")
    private String adpVersion;
    @Schema(description = "当前被引用方的备注序列号")
    private Integer adpRemarkNumber;

    private AssetRelation assetRelation;
}
