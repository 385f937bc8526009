/*
 * Request data naming an asset by id, code and type; Lombok generates accessors, equals, hashCode
 * and toString.
 */
package com.drarenor.athena.dto.asset;

import com.drarenor.athena.mongodb.domain.application.Asset;

import lombok.Data;

@Data
public class DeleteAssetReqDto {

    private  String assetId;

    private String code;
    private String type;
    /**
     * Starts as a fresh instance, so it is non-null unless a setter replaces it.
     */
    private Asset.ManageContext manageContext = new Asset.ManageContext();


}
