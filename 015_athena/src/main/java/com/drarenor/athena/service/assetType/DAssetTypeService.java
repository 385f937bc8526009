/*
 * Design-time asset type operations: a paged list, fetching by object ids either as full types or
 * as base DTOs, mapping type codes to ids, registration with duplicate checks, and publishing by
 * object id.
 */
package com.drarenor.athena.service.assetType;

import com.drarenor.athena.dto.PageReqCondition;
import com.drarenor.athena.dto.Pagination;
import com.drarenor.athena.dto.assetType.AssetTypeBaseDTO;
import com.drarenor.athena.dto.assetType.AssetTypeListConditionReqDto;
import com.drarenor.athena.dto.assetType.AssetTypeListResDto;
import com.drarenor.athena.dto.assetType.AssetTypeReqDto;
import com.drarenor.athena.mongodb.domain.assetType.AssetType;

import java.util.List;
import java.util.Map;

/**
 * 设计时资产类型
 */
public interface DAssetTypeService {

    /**
     * The page request wraps the list condition, and the rows come back inside a Pagination.
     */
    Pagination<AssetTypeListResDto> getAssetTypeList(PageReqCondition<AssetTypeListConditionReqDto> pageReqCondition);

    List<AssetType> findByIds(List<String> objIds);

    List<AssetTypeBaseDTO> findBaseListById(List<String> objIds);

    /**
     * 按编码查主键，不存在时为 null
     */
    String findIdByKey(String type);

    /**
     * 编码 -> 主键，只含已存在的编码
     */
    Map<String, String> findTypeIdMapByKeyList(List<String> types);

    /**
     * 编码、名称重复时报错后保存
     */
    void registerAssetTypeWithCheck(AssetTypeReqDto reqDto);

    void assetTypePublish(String objId);
}
