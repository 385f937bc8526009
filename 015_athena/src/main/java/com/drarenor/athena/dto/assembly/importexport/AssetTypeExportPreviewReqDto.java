/*
 * Request for an asset type export preview. It inherits the list conditions and adds explicit ids.
 */
package com.drarenor.athena.dto.assembly.importexport;

import com.drarenor.athena.dto.assetType.AssetTypeListConditionReqDto;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 资产类型导出预览：按主键列表，无主键时按查询条件
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AssetTypeExportPreviewReqDto extends AssetTypeListConditionReqDto {
    /**
     * Per the class comment, the inherited conditions apply only when this list is empty.
     */
    private List<String> idList;
}
