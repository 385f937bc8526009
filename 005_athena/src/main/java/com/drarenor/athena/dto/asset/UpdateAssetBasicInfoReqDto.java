/*
 * Request to update an asset's basic information, identified by object id, asset id, code and
 * type; Bean Validation rejects an empty assetName or a null lang map once the DTO is validated.
 */
package com.drarenor.athena.dto.asset;

import com.drarenor.athena.dto.action.MultiLanguageDTO;
import com.drarenor.athena.mongodb.domain.application.Asset;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.Map;

import lombok.Data;

@Data
public class UpdateAssetBasicInfoReqDto {
    /** 资产对象ID */
    private String assetObjectId;
    private String assetId;
    private String code;
    private String type;
    @NotEmpty(message = "资产名称不能为空")
    private String assetName;
    @NotNull(message = "多语言不能为空")
    private Map<String, MultiLanguageDTO> lang;

    /**
     * Defaults to an empty ManageContext rather than null.
     */
    private Asset.ManageContext manageContext = new Asset.ManageContext();
}
