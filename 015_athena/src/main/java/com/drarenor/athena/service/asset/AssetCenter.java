package com.drarenor.athena.service.asset;

import com.drarenor.athena.dto.PageReqCondition;
import com.drarenor.athena.dto.Pagination;
import com.drarenor.athena.dto.TenantInfo;
import com.drarenor.athena.dto.asset.AssetBatchOpenReqDto;
import com.drarenor.athena.dto.asset.AssetCenterInfoResDto;
import com.drarenor.athena.dto.asset.AssetDetailResDto;
import com.drarenor.athena.dto.asset.AssetInfoDto;
import com.drarenor.athena.dto.asset.AssetInfoResDto;
import com.drarenor.athena.dto.asset.AssetOpenReqDto;
import com.drarenor.athena.dto.asset.AssetPagination;
import com.drarenor.athena.dto.asset.AssetRelationAppInfoResDto;
import com.drarenor.athena.dto.asset.AssetRelationInfoDto;
import com.drarenor.athena.dto.asset.AssetReqDto;
import com.drarenor.athena.dto.asset.CreateAssetReqDto;
import com.drarenor.athena.dto.asset.DepAssetResDto;
import com.drarenor.athena.dto.asset.DependentAssetResDto;
import com.drarenor.athena.dto.asset.DesignerAssetListReqDto;
import com.drarenor.athena.dto.asset.UpdateAssetBasicInfoReqDto;
import com.drarenor.athena.dto.asset.UseAssetListReqDto;
import com.drarenor.athena.mongodb.domain.application.Asset;
import com.drarenor.athena.mongodb.domain.application.AssetDefinition;
import com.drarenor.athena.mongodb.domain.application.AssetRelation;

import java.util.List;
import java.util.Map;

/**
 * Asset center operations over Mongo-backed Asset, AssetDefinition and AssetRelation documents:
 * saving, binding and unbinding references, making assets effective or removed, versions, and
 * paged listings.
 */
public interface AssetCenter {


    /**
     * 保存 DTD 资产
     *
     * @param assetInfo
     * @return
     */
    String saveDTDAsset(AssetInfoDto assetInfo);

    /**
     * 保存工作台事件desc资产
     *
     * @param assetInfo
     * @return
     */
    String saveWorkbenchAsset(AssetInfoDto assetInfo);

    /**
     * 绑定资产关系
     *
     * @param assetInfo
     */
    void bindRelation(AssetRelationInfoDto assetInfo);

    /**
     * 获取已引用资产
     *
     * @param tenantId
     * @param appId
     * @param assetType
     * @return
     */
    List<Asset> getAssetList(String tenantId, String appId, String assetType);

    /**
     * 获取引用的DTD 列表
     *
     * @param tenantId
     * @param appId
     * @param assetId
     * @return
     */
    List<Asset> getRefDTDAssetList(String tenantId, String appId, String assetId);

    /**
     * 删除DTD引用
     *
     * @param relationIds
     * @param tenantId
     * @param appId
     * @param assetId
     * @return
     */
    Boolean removeRefRelation(List<String> relationIds, String tenantId, String appId, String assetId);

    /**
     * 获取应用 DTD 引用关系
     *
     * @param appAssetRelationInfo
     * @return
     */
    List<AssetRelation> getBindDTDRefRelation(AssetRelationInfoDto appAssetRelationInfo);

    /**
     * 删除引用关系
     *
     * @param relationInfo
     * @return
     */
    Boolean removeReferenceRel(AssetRelationInfoDto relationInfo);

    /**
     * 获取生效状态的资产
     *
     * @param id
     * @return
     */
    Asset getEffectAsset(String id);

    /**
     * 获取生效的资产
     *
     * @param ids
     * @return
     */
    List<Asset> getEffectAssets(List<String> ids);

    /**
     * 获取历史中最新一版生效的资产
     *
     * @param ids
     * @return
     */
    Map<String, Asset> getEffectAssetVersion(List<String> ids);


    /**
     * 获取历史指定版本 asset
     *
     * @param assetId
     * @param tenantId
     * @param version
     * @return
     */
    Asset getHistoryAsset(String assetId, String tenantId, String version);

    /**
     * 生效资产
     *
     * @param assetInfo
     * @return
     */
    Boolean availableAsset(AssetInfoDto assetInfo);

    /**
     * 更新Asset definition
     *
     * @param asset
     * @return
     */
    Boolean updateAssetDefinition(AssetOpenReqDto asset);


    /**
     * 生效资产
     *
     * @return
     */
    Boolean availableAsset(AssetOpenReqDto asset);

    /**
     * Batch form of availableAsset(AssetOpenReqDto): the whole request arrives as one
     * AssetBatchOpenReqDto and a single Boolean comes back, so the result does not say which
     * entries in the batch failed.
     */
    Boolean batchAvailableAsset(AssetBatchOpenReqDto assetBatchOpenReqDto);

    /**
     * 失效资产
     *
     * @param assetId
     * @param tenantId
     * @return
     */
    Boolean removedAsset(String assetId, String tenantId);

    /**
     * 物理删除
     *
     * @param assetId
     * @return
     */
    Boolean removedAsset(String assetId);

    /**
     * 删除资产中离线版本
     *
     * @param assetInfo
     */
    void deleteVersionAsset(AssetInfoDto assetInfo);

    /**
     * 删除资产对象
     *
     * @param asset
     */
    void deleteAsset(Asset asset);


    /**
     * 获取资产定义的业务数据
     *
     * @param assetId
     * @param tenantId
     * @return
     */
    String getAssetDefinitionBusinessData(String assetId, String tenantId);

    /**
     * 资产中心列表
     *
     * @param pageRequest
     * @param type
     * @return
     */
    AssetPagination<AssetCenterInfoResDto> getAssetCenterList(PageReqCondition<String> pageRequest, String type);

    /**
     * 获取资产基础信息
     *
     * @param assetId
     * @return
     */
    AssetDetailResDto getAsset(String assetId);

    /**
     * 获取资产所有引用关系
     *
     * @param assetCode
     * @param online
     * @return
     */
    List<AssetRelationAppInfoResDto> getAssetRefRelation(String assetCode, Boolean online);

    /**
     * 资产错误个数
     *
     * @param assetType
     * @return
     */
    Integer assetErrorCount(String assetType);

    /**
     * 查询资产对应的 应用信息
     *
     * @param pageRequest
     * @param type
     * @param appId
     * @return
     */
    Pagination<AssetCenterInfoResDto> appAssetList(PageReqCondition<String> pageRequest, List<String> type, List<String> appId);

    /**
     * 资产初始化
     *
     * @param appId
     * @param publishComponent
     */
    void assetInit(String appId, String publishComponent);

    /**
     * 关于dtd 资产的信息
     *
     * @param pageRequest
     * @param assetCode 资产ID
     * @param tenantId  租户ID
     * @return
     */
    Pagination<DependentAssetResDto> getDependAssetInfoList(PageReqCondition<String> pageRequest, String assetCode, String tenantId);

    /**
     * 获取资产所有版本信息
     *
     * @param assetId 资产ID
     * @return
     */
    List<AssetInfoResDto> assetVersionList(String assetId);


    /**
     * 获取同租户下 DTD记录信息
     * @param assetPageRequest
     * @return
     */
    Pagination<AssetDetailResDto> getSameTenantDtdAsset(PageReqCondition<String> assetPageRequest);

    /**
     * 获取平台型下所有dtd资产
     *
     * @param assetPageRequest
     * @return
     */
    Pagination<AssetDetailResDto> getPlatformDtdAsset(PageReqCondition<String> assetPageRequest);

    /**
     * 删除开放租户
     *
     * @param tenantId
     */
    Boolean removedAssetOpenTenant(String tenantId);

    /**
     * 复制应用引用
     *
     * @param appSyncId
     * @param appId
     * @param superAppId
     */
    void copyAppRef(String appSyncId, String appId, String superAppId);

    /**
     * 复制多版本关系
     *
     * @param appId
     * @param appSyncId
     * @param type
     * @param tenantId
     */
    void copyRelationMultipleVersions(String appId, String appSyncId, String type, String tenantId);

    /**
     * 删除多版本关系
     *
     * @param appId
     * @param appSyncId
     * @param tenantId
     */
    void removeRelationMultipleVersions(String appId, String appSyncId, String tenantId);

    /**
     * 批量数据同步
     *
     * @param id
     * @return
     */
    Boolean batchSyncAsset(List<String> id);

    /**
     * 资产定义信息
     *
     * @param assetCode
     * @return
     */
    AssetDefinition findAssetDefinition(String assetCode);

    /**
     * Persists an AssetDefinition and returns nothing, so any outcome of the write is not reported
     * through this method.
     */
    void save(AssetDefinition definition);

    /**
     * Takes only a definition id, and the DTD versions it acts on are chosen by the
     * implementation.
     */
    void draftDtdAllVersion(String defId);


    /**
     * 获取应用使用的资产
     *
     * @param pageRequest
     * @return
     */
    Pagination<AssetCenterInfoResDto> appUseAssetList(PageReqCondition<UseAssetListReqDto> pageRequest);

    /**
     * 解绑应用关系
     *
     * @param id
     * @param appId
     * @param userId
     */
    void unbindingRelationship(String id, String appId, String userId);

    /**
     * 获取资产版本信息
     * @param assetId
     * @return
     */
    List<AssetInfoResDto> assetCanCopyVersionList(String assetId);

    /**
     * 获取资产定义信息
     *
     * @param assetId
     * @param tenantId
     * @return
     */
    AssetCenterInfoResDto getAssetDefinitionInfo(String assetId, String tenantId);

    /**
     * 获取资产所有版本信息
     * @param assetId
     * @return
     */
    Map<String,Asset> getAssetAllVersion(String assetId);

    /**
     * 保存资产
     * @param req
     * @param tenant
     * @return
     */
    AssetDetailResDto saveAsset(CreateAssetReqDto req, TenantInfo tenant);

    /**
     * 删除资产
     */
    void deleteAsset(AssetReqDto assetReqDto);

    /**
     * 我设计的资产list
     * @param req
     * @return
     */
    AssetPagination<AssetDetailResDto> designerAssetList(PageReqCondition<DesignerAssetListReqDto> req);

    /**
     * 获取资产依赖树
     * @param assetId
     * @return
     */
    List<DepAssetResDto> getDepAssets(String assetId);

    /**
     * 生成AssetId
     * @param appId
     * @param assetCode
     * @return
     */
    String buildAssetId(String appId,String assetCode);

    /**
     * 更新资产的基础信息
     * @param req
     */
    void updateAssetBasicInfo(UpdateAssetBasicInfoReqDto req);

    /**
     * 获取资产详情
     * @param assetReq
     * @return
     */
    AssetDetailResDto assetDetailV2(AssetReqDto assetReq);

    /**
     * 获取资产管理菜单资产实体
     *
     * @return
     */
    List<AssetDetailResDto> getAssetMenuInfo(Asset.ManageContext manageContext);

    /**
     * List overload of deleteAsset. The name deleteAsset also has an Asset overload and a single
     * AssetReqDto overload, so the argument type alone picks which one runs.
     */
    void deleteAsset(List<AssetReqDto> assetReqDtos);
}
