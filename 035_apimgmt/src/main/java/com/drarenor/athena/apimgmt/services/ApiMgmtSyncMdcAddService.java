/*
 * Builds "add" metadata messages for standard API versions and passes them in batches to
 * ApiMgmtSyncMdcService, either for a first sync or to retry failed ones. For each version id,
 * buildModel loads the version and its API and fills one api_data entry. That entry carries name,
 * type, category, app name, tenant and remark, plus version info whose metadata has request,
 * success-response and failed-response sections. buildRequestModel builds each section from the
 * version's data-name rows for that message type: header fields plus a std_data body split into
 * execution and parameter branches, which buildSubModel fills recursively. The batch size comes
 * from ApiMgmtMdcProp and is read on every call.
 */
package com.drarenor.athena.apimgmt.services;

import cn.hutool.core.collection.CollUtil;

import com.drarenor.athena.apimgmt.dao.ApimgmtProductDao;
import com.drarenor.athena.apimgmt.enums.MessageTypeEnum;
import com.drarenor.athena.apimgmt.enums.SyncMetaDataCacheResultEnum;
import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtMdcProp;
import com.drarenor.athena.apimgmt.model.Product;
import com.drarenor.athena.apimgmt.model.ProductApiDataName;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiDataName;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.model.SyncMdcFailData;
import com.drarenor.athena.apimgmt.service.model.AddApiData;
import com.drarenor.athena.apimgmt.service.model.AddApiVer;
import com.drarenor.athena.apimgmt.service.model.ApiDataName;
import com.drarenor.athena.apimgmt.service.model.ApiDataNameLength;
import com.drarenor.athena.apimgmt.service.model.ApiDataNamePrecision;
import com.drarenor.athena.apimgmt.service.model.ApiMetaData;
import com.drarenor.athena.apimgmt.service.model.ApiVerInfo;
import com.drarenor.athena.apimgmt.service.model.Description;
import com.drarenor.athena.apimgmt.service.model.HeaderField;
import com.drarenor.athena.apimgmt.service.model.IRequest;
import com.drarenor.athena.apimgmt.service.model.ListEnum;
import com.drarenor.athena.apimgmt.service.model.Remark;
import com.drarenor.athena.apimgmt.service.model.Request;
import com.drarenor.athena.apimgmt.service.model.ResponseFailed;
import com.drarenor.athena.apimgmt.service.model.ResponseSuccess;
import com.drarenor.athena.apimgmt.service.util.DaoServiceUtil;
import com.drarenor.athena.apimgmt.util.StandardApiMessageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Holds only injected collaborators; every message is built in local objects within a single call.
 */
@Service
public class ApiMgmtSyncMdcAddService {

    /**
     * Supplies the product list that buildModel reads again for every version to decide whether
     * app_name is set.
     */
    @Autowired
    private ApimgmtProductDao productDao;
    /**
     * Performs the send of each built batch, receiving the batch's ids or failure records together
     * with the message.
     */
    @Autowired
    private ApiMgmtSyncMdcService syncMdcService;

    /**
     * Source of the batch size used to split the input lists.
     */
    @Autowired
    private ApiMgmtMdcProp mdcProp;

    /**
     * Splits the version ids into consecutive batches, builds one AddApiData per batch and hands
     * it to the sync service with the caller's URL, user, token and router key. Whenever the
     * method returns, the map holds RESULT=true, also for an empty list.
     */
    public Map<String, String> runSyncMdcMetadataAdd(List<Long> pListApiVerIdNeedToSyncMetadata,
        String pSyncUrl,String tUserId,String tToken, String routerKey) {
        Map<String, String> tResult = new HashMap<>();

        int tSize = pListApiVerIdNeedToSyncMetadata.size();
        // An empty list sends nothing and goes straight to the result.
        if (0 < tSize) {
            Integer mdcBatchNum = mdcProp.getBatchNum();

            // Number of batches rounded up, e.g. 25 ids with batch size 10 gives ceil(2.5) = 3
            // batches.
            int sum = (int) Math.ceil((double) tSize / mdcBatchNum);
            for (int i = 0; i < sum; i++) {
                // api_data節點建立
                AddApiData tAddApiData = new AddApiData();
                // Batch i covers indexes [i*n, min(i*n+n, size)), so with 25 ids and n=10 the
                // batches are [0,10), [10,20) and [20,25). subList is a view on the caller's list,
                // which must not change structurally while the loop runs.
                List<Long> data = pListApiVerIdNeedToSyncMetadata.subList(i * mdcBatchNum,Math.min(i * mdcBatchNum + mdcBatchNum,tSize));
                for (Long tApiVerId : data) {
                    AddApiVer tAddApiVer = buildModel(tApiVerId);
                    // Each version is fully built, database reads included, before the skip check,
                    // because the check needs the API type and extension taken from the built
                    // model.
                    if (StandardApi.skipSyncMdc(tAddApiVer.getApiType(), tAddApiVer.getApi_extend())) {
                        continue;
                    }
                    tAddApiData.getApi_data().add(tAddApiVer);
                }
                // The whole batch of ids is passed on, including skipped ones, and the send
                // happens even if every version was skipped and nothing was added to api_data.
                syncMdcService.reqSyncMdcMetadataAdd(data,tAddApiData,pSyncUrl,tUserId,tToken,routerKey);
            }
        }
        // RESULT = true
        tResult.put(SyncMetaDataCacheResultEnum.RESULT.toString(), Boolean.TRUE.toString());
        return tResult;
    }

    /**
     * Retries failed versions the same way as runSyncMdcMetadataAdd, batching the failure records
     * by the same size and rebuilding each message from the current database rows. Only the URL is
     * passed on, with no user, token or router key, and nothing is returned.
     */
    public void reqSyncMdcMetadataAddCompensate(List<SyncMdcFailData> syncMdcFailDataList,String pSyncUrl) {
        int tSize = syncMdcFailDataList.size();
        if (0 < tSize) {
            Integer mdcBatchNum = mdcProp.getBatchNum();

            int sum = (int) Math.ceil((double) tSize / mdcBatchNum);
            for (int i = 0; i < sum; i++) {
                // api_data節點建立
                AddApiData tAddApiData = new AddApiData();
                // The failure records themselves are batched, so the send gets this batch's
                // records alongside the message built from their version ids.
                List<SyncMdcFailData> data = syncMdcFailDataList.subList(i * mdcBatchNum,Math.min(i * mdcBatchNum + mdcBatchNum,tSize));
                for (SyncMdcFailData syncMdcFailData : data) {
                    AddApiVer tAddApiVer = buildModel(syncMdcFailData.getApiVerId());
                    if (StandardApi.skipSyncMdc(tAddApiVer.getApiType(), tAddApiVer.getApi_extend())) {
                        continue;
                    }
                    tAddApiData.getApi_data().add(tAddApiVer);
                }
                syncMdcService.reqSyncMdcMetadataAddCompensate(data,tAddApiData,pSyncUrl);
            }
        }
    }

    // #region 子分支
    private void buildSubModel(ApiDataName pApiDataName, List<StandardApiDataName> pListOfHierarchyNodes) {
        // Turns each hierarchy node into an ApiDataName appended to the parent's field list,
        // recursing into children so the output mirrors the node tree.
        for (StandardApiDataName tStandardApiDataName : pListOfHierarchyNodes) {
            ApiDataName tApiDataName = new ApiDataName();
            tApiDataName.setData_name(tStandardApiDataName.getStandardDataName());

            // This check comes first, so a node with children is sent as an object whatever its
            // column type, and its fields are built before its own attributes are set.
            if (null != tStandardApiDataName.getChildrens() && 0 < tStandardApiDataName.getChildrens().size()) {
                tApiDataName.setData_type("object");
                buildSubModel(tApiDataName, tStandardApiDataName.getChildrens());
            }
            else if ("M".equals(tStandardApiDataName.getColumnType())) {
                // A column of type "M" without children is still sent as an object, with an empty
                // field list in place of a data type.
                tApiDataName.setData_type("object");
                tApiDataName.setField(new ArrayList<>());
            }
            else {
                // Leaf nodes keep the data type stored on their row.
                tApiDataName.setData_type(tStandardApiDataName.getDataType());
            }

            // The flags are copied as stored, for object and leaf nodes alike.
            tApiDataName.setRequired(tStandardApiDataName.getIsRequired());
            tApiDataName.setIs_datakey(tStandardApiDataName.getIsDatakey());
            tApiDataName.setIs_array(tStandardApiDataName.getIsArray());
            tApiDataName.setCanSort(tStandardApiDataName.getCanSort());
            tApiDataName.setCanFilter(tStandardApiDataName.getCanFilter());
            tApiDataName.setIs_business_key(tStandardApiDataName.getIsBusinesskey());

            // 描述
            tApiDataName.setDescription(new Description(tStandardApiDataName.getDescriptionZhTw(),tStandardApiDataName.getDescriptionZhCn(), tStandardApiDataName.getDescriptionEnUs()));

            // 枚舉描述
            tApiDataName.setListEnum(new ListEnum( tStandardApiDataName.getListEnumZhTw(),tStandardApiDataName.getListEnumZhCn(), tStandardApiDataName.getListEnumEn()));

            // 備註描述
            if (null != tStandardApiDataName.getRemarkZhTw()) {
                // A remark is set only when its zhTw text is non-null; the zhCn and enUs texts are
                // then copied even if they are null.
                tApiDataName.setRemark(new Remark(tStandardApiDataName.getRemarkZhTw(),tStandardApiDataName.getRemarkZhCn(), tStandardApiDataName.getRemarkEnUs()));
            }

            // 數值精度資訊
            ApiDataNameLength tApiDataNameLength = new ApiDataNameLength();
            // One precision entry per product mapping of the node; a null mapping list leaves
            // prod_type empty, but data_length is still set.
            for (ProductApiDataName tProductApiDataName : CollUtil.emptyIfNull(tStandardApiDataName.getProductApiDataNames())) {
                ApiDataNamePrecision tApiDataNamePrecision = new ApiDataNamePrecision();
                tApiDataNamePrecision.setProd_name(tProductApiDataName.getProductName());
                // Only string and numeric types get a precision: string uses length alone, numeric
                // uses length and precision. Any other type still adds an entry holding only the
                // product name.
                if ("string".equals(tStandardApiDataName.getDataType())) {
                    tApiDataNamePrecision.setPrecision(tProductApiDataName.getLength());
                }
                else if ("numeric".equals(tStandardApiDataName.getDataType())) {
                    tApiDataNamePrecision.setPrecision(tProductApiDataName.getLength(),tProductApiDataName.getPrecision());
                }
                tApiDataNameLength.getProd_type().add(tApiDataNamePrecision);
            }
            tApiDataName.setData_length(tApiDataNameLength);

            // The node is appended once its subtree and attributes are complete, so field order
            // follows the order of the hierarchy list.
            pApiDataName.getField().add(tApiDataName);
        }
    }
    // #endregion

    // #region 子分支
    private ApiDataName buildStdDataModel(ApiDataName pApiDataName_StdData, Long pApiVerId,
            MessageTypeEnum pStandardApiMessageType) {
        // Loads this version's data-name rows for the message type and arranges them into the
        // hierarchy from which both branches below are filtered.
        List<StandardApiDataName> tListOfHierarchyNodes = StandardApiMessageUtil.generateListOfHierarchyNodes(DaoServiceUtil.getStandardApiDataNameDao().getByApiVerIdAndMsgType(pApiVerId, pStandardApiMessageType.getValue(),true),pApiVerId);

        // 在分支下添加子分支（execution）
        List<StandardApiDataName> tListOfHierarchyNodes_Execution = StandardApiMessageUtil.filterHierarchyNodes(tListOfHierarchyNodes,"E");
        // The execution branch is added only when the "E" filter finds nodes, so std_data may end
        // up with just a parameter branch or with no fields.
        if (0 != tListOfHierarchyNodes_Execution.size()) {
            ApiDataName tApiDataName_Execution = new ApiDataName("execution","object", Boolean.TRUE);
            buildSubModel(tApiDataName_Execution, tListOfHierarchyNodes_Execution);
            pApiDataName_StdData.getField().add(tApiDataName_Execution);
        }

        // 在分支下添加子分支（parameter）
        List<StandardApiDataName> tListOfHierarchyNodes_Parameter = StandardApiMessageUtil.filterOutHierarchyNodesForParameter(tListOfHierarchyNodes);
        // The parameter branch holds the nodes chosen by filterOutHierarchyNodesForParameter; an
        // empty result adds no branch.
        if (0 != tListOfHierarchyNodes_Parameter.size()) {
            ApiDataName tApiDataName_Parameter = new ApiDataName("parameter","object", Boolean.TRUE);
            buildSubModel(tApiDataName_Parameter, tListOfHierarchyNodes_Parameter);
            pApiDataName_StdData.getField().add(tApiDataName_Parameter);
        }
        // Returns the object it was given, now holding zero, one or two branch fields.
        return pApiDataName_StdData;
    }
    // #endregion

    // #region 子分支
    private IRequest buildRequestModel(IRequest pRe, Long pApiVerId, MessageTypeEnum pStandardApiMessageType) {
        // header節點
        pRe.getHeader().add(new HeaderField("ContentType",new Description("application/json","application/json","application/json")));
        // Every section starts with a ContentType header, and only the request section adds the
        // four fixed digi-* headers, whose descriptions are constant text in three languages.
        if (MessageTypeEnum.REQUEST.equals(pStandardApiMessageType)) {
            pRe.getHeader().add(new HeaderField("digi-type",new Description("\u8abf\u7528\u6a21\u5f0f\uff1async(\u540c\u6b65)/async(\u7570\u6b65)/fasync(\u5168\u7570\u6b65)","\u8c03\u7528\u6a21\u5f0f\uff1async(\u540c\u6b65)/async(\u5f02\u6b65)/fasync(\u5168\u5f02\u6b65)","Integration Type\uff1async/async/fasync")));
            pRe.getHeader().add(new HeaderField("digi-host",new Description("\u767c\u8d77\u65b9\u8cc7\u8a0a\uff1a{\"prod\":\"Athena\",\"ver\":\"1.0\",\"ip\":\"\",\"id\":\"BpmCloud\",\"lang\":\"zh_CN\",\"acct\":\"DS\",\"timestamp\":\"20200605151102484\"}","\u767c\u8d77\u65b9\u8d44\u8baf\uff1a{\"prod\":\"Athena\",\"ver\":\"1.0\",\"ip\":\"\",\"id\":\"BpmCloud\",\"lang\":\"zh_CN\",\"acct\":\"DS\",\"timestamp\":\"20200605151102484\"}","host info\uff1a{\"prod\":\"Athena\",\"ver\":\"1.0\",\"ip\":\"\",\"id\":\"BpmCloud\",\"lang\":\"zh_CN\",\"acct\":\"DS\",\"timestamp\":\"20200605151102484\"}")));
            pRe.getHeader().add(new HeaderField("digi-service",new Description("\u670d\u52d9\u65b9\u8cc7\u8a0a\uff1a{\"tenant_id\":\"athenaTestW\",\"prod\":\"WFGP\",\"uid\":\"WF_335\",\"name\":\"purchase.order.creation.process\"}","\u670d\u52a1\u65b9\u8cc7\u8a0a\uff1a{\"tenant_id\":\"athenaTestW\",\"prod\":\"WFGP\",\"uid\":\"WF_335\",\"name\":\"purchase.order.creation.process\"}","service info\uff1a{\"tenant_id\":\"athenaTestW\",\"prod\":\"WFGP\",\"uid\":\"WF_335\",\"name\":\"purchase.order.creation.process\"}")));
            pRe.getHeader().add(new HeaderField("digi-key",new Description("\u5b89\u5168\u78bc\uff1aMD5 encode(digi-host + digi-service)","\u5b89\u5168\u7801\uff1aMD5 encode(digi-host + digi-service)","security key\uff1aMD5 encode(digi-host + digi-service)")));
        }

        // Rows loaded here feed only the header fields; buildStdDataModel loads the same rows
        // again on its own for the body.
        List<StandardApiDataName> tListOfHierarchyNodes = StandardApiMessageUtil.generateListOfHierarchyNodes(DaoServiceUtil.getStandardApiDataNameDao().getByApiVerIdAndMsgType(pApiVerId, pStandardApiMessageType.getValue(),true),pApiVerId);

        // 在分支下添加子分支（header）
        List<StandardApiDataName> tListOfHierarchyNodes_H = StandardApiMessageUtil.filterHierarchyNodes(tListOfHierarchyNodes, "H");
        // Nodes kept by the "H" filter become extra header fields after the fixed ones, carrying
        // only name and description.
        for (StandardApiDataName tStandardApiDataName : tListOfHierarchyNodes_H) {
            pRe.getHeader().add(new HeaderField(tStandardApiDataName.getStandardDataName(),new Description(tStandardApiDataName.getDescriptionZhTw(),tStandardApiDataName.getDescriptionZhCn(), tStandardApiDataName.getDescriptionEnUs())));
        }

        // body節點
        pRe.setBody(buildStdDataModel(new ApiDataName("std_data","object", Boolean.TRUE),pApiVerId, pStandardApiMessageType));
        // Returns pRe itself, which is why CreateApiMetaData can cast each result back to the type
        // it passed in.
        return pRe;
    }
    // #endregion
    private AddApiVer CreateAddApiVer(StandardApi pStandardApi) {

        // Maps the API row into the api_data entry: type is the sync type's English name and
        // category is the category's zhTw name.
        String tApiName = pStandardApi.getName();
        String tType = pStandardApi.getStandardApiSyncType().getNameEnUs();
        String tCategory = pStandardApi.getStandardApiCategory().getNameZhTw();
        String provider = pStandardApi.getProvider();
        String tParentApiName = pStandardApi.getParentApiName();
        Description tDescription = new Description(pStandardApi.getDescriptionZhTw(),pStandardApi.getDescriptionZhCn(), pStandardApi.getDescriptionEnUs());
        String tApiExtend = pStandardApi.getApiExtend();
        AddApiVer addApiVer = new AddApiVer(tApiName,tType,tCategory,provider,tDescription,tParentApiName,tApiExtend);
        // Kept on the model because the batch loops call skipSyncMdc with this type.
        addApiVer.setApiType(pStandardApi.getApiType());
        return addApiVer;
    }

    private ApiVerInfo CreateApiVerInfo(StandardApiVersion pStandardApiVersion) {
        ApiVerInfo tApiVerInfo = new ApiVerInfo();
        tApiVerInfo.setApi_version(pStandardApiVersion.getVersion());
        tApiVerInfo.setIdempotency(pStandardApiVersion.getIdempotency());
        // The approved status is sent as the string form of its id.
        tApiVerInfo.setApproved_status(String.valueOf(pStandardApiVersion.getApprovedStatus().getId()));
        return tApiVerInfo;
    }

    /**
     * Builds the three message sections for one version, each from the rows of its own message
     * type.
     */
    public ApiMetaData CreateApiMetaData(Long pApiVerId) {
        ApiMetaData tApiMetaData = new ApiMetaData();

        IRequest tRequest = this.buildRequestModel(new Request(),pApiVerId,MessageTypeEnum.REQUEST);
        IRequest tResponseSuccess = this.buildRequestModel(new ResponseSuccess(),pApiVerId,MessageTypeEnum.RESPONSE_SUCCESS);
        IRequest tResponseFailed = this.buildRequestModel(new ResponseFailed(),pApiVerId,MessageTypeEnum.RESPONSE_FAILED);
        // These casts hold because buildRequestModel returns the same Request, ResponseSuccess and
        // ResponseFailed instances it received.
        tApiMetaData.setRequest((Request)tRequest);
        tApiMetaData.setResponse_success((ResponseSuccess)tResponseSuccess);
        tApiMetaData.setResponse_failed((ResponseFailed)tResponseFailed);

        return tApiMetaData;
    }


    private boolean IsApi(List<Product> pListPrd, final StandardApi tStandardApi) {

        // True only when a product flagged agile has a name equal to the API's provider; a null
        // product list yields false.
        boolean tIsApi = (CollUtil.emptyIfNull(pListPrd)).stream().filter(tProduct -> Boolean.TRUE.equals(tProduct.getIsAgile()))
                .anyMatch(tProduct -> tProduct.getName().equals(tStandardApi.getProvider()));
        return tIsApi;
    }
    private void IsTenantId(StandardApi pStandardApi, AddApiVer pAddApiVer) {

        String tTenantId = pStandardApi.getTenantId();

        // Tenant and package are set only for APIs with a non-blank tenant id. In that case a
        // blank package name is sent as "" rather than left unset.
        if(!StringUtils.isBlank(tTenantId)) {
            pAddApiVer.setTenant_id(tTenantId);
            String tPackageName = pStandardApi.getPackageName();
            if( !StringUtils.isBlank(tPackageName)) {
                pAddApiVer.setPackage_name(tPackageName);
            }
            else {
                pAddApiVer.setPackage_name("");
            }
        }

    }

    /**
     * Assembles the complete api_data entry for one version id; both batch loops use it and run
     * the skip check on its result.
     */
    private AddApiVer buildModel(Long tApiVerId) {

        // The version row is read first, and its linked API supplies every api_data field.
        StandardApiVersion tStandardApiVersion = DaoServiceUtil.getStandardApiVersionDao().get(tApiVerId);
        StandardApi tStandardApi = tStandardApiVersion.getStandardApi();

        // api_data節點
        AddApiVer tAddApiVer = this.CreateAddApiVer(tStandardApi);

        // The full product list is read again for each version that is built.
        List<Product> tListPrd = productDao.getAll();
        if(true == this.IsApi(tListPrd, tStandardApi)) {
            tAddApiVer.setApp_name(tStandardApi.getProvider());
        }

        this.IsTenantId(tStandardApi, tAddApiVer);


        // Same rule as for data-name remarks: a remark is attached only when its zhTw text is
        // non-null.
        if (null != tStandardApi.getRemarkZhTw()) {
            Remark tRemark = new Remark(tStandardApi.getRemarkZhTw(), tStandardApi.getRemarkZhCn(), tStandardApi.getRemarkEnUs());
            tAddApiVer.setRemark(tRemark);
        }
        // api_version_info節點
        ApiVerInfo tApiVerInfo =this.CreateApiVerInfo(tStandardApiVersion);

        // data_metadata節點
        ApiMetaData tApiMetaData = this.CreateApiMetaData(tApiVerId);
        // The three-section metadata is placed under the version info, not directly under the
        // api_data entry.
        tApiVerInfo.setData_metadata(tApiMetaData);


        // 將需要同步服務的資訊放進消息包裡
        tAddApiVer.getApi_version_info().add(tApiVerInfo);
        // The returned entry holds exactly one version info element, for the version id that was
        // asked for.
        return tAddApiVer;
    }
}
