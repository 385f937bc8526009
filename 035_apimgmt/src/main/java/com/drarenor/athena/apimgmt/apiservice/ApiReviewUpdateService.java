/*
 * Reviews the API versions listed in a validated request: each is checked against its field
 * structure and, where one exists, the previous version's field structure. Versions that pass get
 * any new field names registered and their approval status set. Versions approved without review
 * are then pushed to every configured MDC review URL. If any API fails a check, its error entries
 * are written to an Excel sheet, which is uploaded for download. A static lock is held while the
 * shared field-name cache is refreshed, so concurrent reviews do not reload it at the same time.
 */
package com.drarenor.athena.apimgmt.apiservice;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.apimgmt.ApiMgmtApplicationParameter;
import com.drarenor.athena.apimgmt.annotate.OperateAuthorityVerify;
import com.drarenor.athena.apimgmt.dao.ApiMgmtApprovedStatusDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDataNameDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardDataNameDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtTenantConfigDao;
import com.drarenor.athena.apimgmt.enums.ApiAttributeEnum;
import com.drarenor.athena.apimgmt.enums.ApiVersionEnum;
import com.drarenor.athena.apimgmt.enums.MessageFormatEnum;
import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;
import com.drarenor.athena.apimgmt.exception.BaseException;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtMdcProp;
import com.drarenor.athena.apimgmt.model.ApprovedStatus;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiDataName;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.model.StandardDataName;
import com.drarenor.athena.apimgmt.model.StateCode;
import com.drarenor.athena.apimgmt.service.util.ApiDataNameServiceUtil;
import com.drarenor.athena.apimgmt.service.util.ApiVersionServiceUtil;
import com.drarenor.athena.apimgmt.service.util.DevelopmentPlatformServiceUtil;
import com.drarenor.athena.apimgmt.service.util.DmcFileServiceUtil;
import com.drarenor.athena.apimgmt.service.util.StandardApiExportServiceUtil;
import com.drarenor.athena.apimgmt.service.util.StandardApiFileReadServiceUtil;
import com.drarenor.athena.apimgmt.services.ApiMgmtApiSaveAndReviewVerifyProcessor;
import com.drarenor.athena.apimgmt.services.ApiMgmtSyncMdcServiceProcessor;
import com.drarenor.athena.apimgmt.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lombok.extern.slf4j.Slf4j;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@OperateAuthorityVerify
public class ApiReviewUpdateService extends AbstractApiService{
	/**
	 * Static and fair, so it is shared by every instance and waiting threads acquire it in arrival
	 * order; it guards only the field-name cache refresh in checkNewDataName.
	 */
	private static final Lock LOCK = new ReentrantLock(true);
	@Autowired
	ApiMgmtStandardApiDao standardApiDao;
	@Autowired
	ApiMgmtStandardApiVersionDao standardApiVersionDao;
	@Autowired
	ApiMgmtStandardApiDataNameDao standardApiDataNameDao;
	@Autowired
	ApiMgmtApprovedStatusDao approvedStatusDao;
	@Autowired
	ApiMgmtTenantConfigDao tenantConfigDao;
	@Autowired
	ApiMgmtStandardDataNameDao standardDataNameDao;
	@Autowired
	private ApiMgmtSyncMdcServiceProcessor syncMdcServiceProcessor;
	
	@Autowired
	private ApiMgmtApiSaveAndReviewVerifyProcessor apiSaveAndReviewVerifyProcessor;
	
	@Autowired
	private ApiMgmtMdcProp mdcProp;

	{
		// Instance initializer: the inherited schema file name is set at construction, before any
		// method of this service runs.
		jsonSchemaFileName = "api_review_schema.json";
	}
	/**
	 * Loads approved-status record 3 when the tenant skips review, otherwise record 2, and stamps
	 * it on the version with the current time. It returns the skip flag unchanged so callers can
	 * decide whether to sync.
	 */
	public boolean reviewStatus(StandardApiVersion tStandardApiVersion, String userId, boolean tTanantIsSkipReview) throws Exception {
		ApprovedStatus tApprovedStatus ;
		
		if(tTanantIsSkipReview) {
			tApprovedStatus = approvedStatusDao.get(3L);
		}else {
			tApprovedStatus = approvedStatusDao.get(2L);
		}
		tStandardApiVersion.setApprovedStatus(tApprovedStatus);
		//設定審核時間
		tStandardApiVersion.setApprovedTime(LocalDateTime.now());
		// A blank userId leaves any existing approving account on the version untouched.
		if(StrUtil.isNotBlank(userId)) {
			tStandardApiVersion.setApprovedAcct(userId);
		}
		standardApiVersionDao.saveOrupdate(tStandardApiVersion);
		// Only major version 1 is sent to the development platform, e.g. "1.0.3" is sent and
		// "2.0.0" is not; it runs after the save, so the stored status is already updated.
		if(tStandardApiVersion.getVersion().startsWith("1.")) {
			DevelopmentPlatformServiceUtil.sendApiToDevelopmentPlatform(tStandardApiVersion);
		}
		return tTanantIsSkipReview;
	}
	
	/**
	 * Does nothing when no review URL is configured (null or empty list).
	 */
	public void reviewSync(List<Long> apiVerIds, String userId) {
		if(CollUtil.isEmpty(mdcProp.getReviewUrlList())) {
			return;
		}
		// Router key and token are read once from the request context and passed to each sync
		// call.
		String routerKey = ApiMgmtServiceContextHolder.getRouterKey();
		String tToken = ApiMgmtServiceContextHolder.getToken();
		String url;
		for(int index=0;index<mdcProp.getReviewUrlList().size();index++) {
			// Each URL is tried independently: a failure is only logged, so the remaining URLs are
			// still synced and the caller never sees the exception.
			try {
				url = mdcProp.getReviewUrlList().get(index);
				syncMdcServiceProcessor.runSyncMdcMetadata(apiVerIds, url, userId, tToken, routerKey);
			}catch (Exception e) {
				log.error("Sync MDC error", e);
			}
		}
	}
	
	/**
	 * Always passes true as the skip flag, so the version gets status record 3 and is always
	 * synced.
	 */
	public void reviewAndSync(StandardApiVersion tStandardApiVersion, String userId) throws Exception {
		boolean needSync = reviewStatus(tStandardApiVersion, userId, true);
		if(needSync) {
			reviewSync(Collections.singletonList(tStandardApiVersion.getId()), userId);
		}
	}
	
	@Override
	protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
		Map<String, Object> tResponse = new HashMap<>();
		// 成功
		StateCode tStateCode = getStateCode(ValidateStateEnum.SUCCESS.getCode());
		String tDescription = tStateCode.getDescription();
		StandardApi tStandardApi;
		ArrayList<Long> tListApiVerIdNeedToSyncMetadata = new ArrayList<>();
		ApiMgmtServiceContextHolder.getRouterKey();
		String tTenantId = ApiMgmtServiceContextHolder.getTenantId();
		String tUserId = ApiMgmtServiceContextHolder.getUserId();		
		// Two separate tenant flags: the first controls whether new field names are registered,
		// the second controls the approval status and the MDC sync.
		boolean tSkipReview = tenantConfigDao.getSkipReviewDataNameTenant(tTenantId);
		boolean tTanantIsSkipReview = tenantConfigDao.getSkipReviewTenant(tTenantId);
		boolean tApiSpecErrorExist = false;
		Map<String, List<Map<String,String>>> tTotalApiErrorMap = new HashMap<>();
		JsonNode tRequestJsonNode = validatorResult.getJsonContent();
		ArrayNode tApiArrayNode =  (ArrayNode) tRequestJsonNode.get("apiList");
		for(JsonNode tApiNode : tApiArrayNode) {
			String tApiName = tApiNode.get(ApiAttributeEnum.apiName.toString()).asText();
			String tVersion = tApiNode.get(ApiAttributeEnum.version.toString()).asText();
			// Lookup key is apiName plus version, narrowed to the tenant only when the request
			// node carries a tenantId.
			Map<String, String> tConditionMap = new HashMap<String, String>();
			tConditionMap.put(ApiAttributeEnum.apiName.toString(), tApiName);
			tConditionMap.put(ApiAttributeEnum.version.toString(), tVersion);
			if(tApiNode.get(ApiAttributeEnum.tenantId.toString())!=null) {
				tConditionMap.put(ApiAttributeEnum.tenantId.toString(), tApiNode.get(ApiAttributeEnum.tenantId.toString()).asText());
			}
			StandardApiVersion tStandardApiVersion = standardApiVersionDao.fetchApiVersion(tConditionMap);
			tStandardApi = tStandardApiVersion.getStandardApi();
			//查詢欄位結構資訊
			List<StandardApiDataName> tStandardApiDataNames = standardApiDataNameDao.getByApiVerId(tStandardApiVersion.getId(), true);
			// 設定需要異動的資料
			Map<String, StandardApiDataName> tAddDataName = this.convertToMap(tStandardApiDataNames);
			// 取得前一增版
			String tPreviousVersion = ApiVersionServiceUtil.getPreviousVersion(tVersion);
			Map<String, String> tVersionCondition = new HashMap<>();
			tVersionCondition.put(ApiVersionEnum.API_NAME.toString(), tApiName);
			tVersionCondition.put(ApiVersionEnum.API_VERSION.toString(), tPreviousVersion);
			if(tApiNode.get(ApiAttributeEnum.tenantId.toString())!=null) {
				tVersionCondition.put(ApiVersionEnum.TENANT_ID_FULL_MATCHING.toString(), tApiNode.get(ApiAttributeEnum.tenantId.toString()).asText());
			}
			List<StandardApiVersion> tPreviStandardApiVersionList = standardApiVersionDao.fetch(tVersionCondition);
			// Collects every rule failure for this API; an empty list at the end means the API
			// passes review.
			List<Map<String, String>> tApiDataNameCheckResult =  new ArrayList<Map<String, String>>();
			//欄位資料格式校驗
			apiSaveAndReviewVerifyProcessor.checkListEnum(tApiDataNameCheckResult, tAddDataName);
			//API dataName requester or provider contains Athena, msfFormat contains JSON
			if((tStandardApi.getRequester().equalsIgnoreCase("Athena") || tStandardApi.getProvider().equalsIgnoreCase("Athena"))
				    && !tStandardApi.getMsgFormat().equals(MessageFormatEnum.JSON.getMsgFormat())) {
				Map<String, String> tReqErrorLog = new HashMap<String, String>();
				tReqErrorLog.put("description", "發起方、接收方產品包含「Athena」，則信息格式必須為「JSON」");
				tApiDataNameCheckResult.add(tReqErrorLog);	
			}
			if(tStandardApi.needCheckDataNameColumnTypeE()) {
				apiSaveAndReviewVerifyProcessor.checkRequiredDataName(tApiDataNameCheckResult, tAddDataName);
			}
			//檢核是否有分頁
			if(tStandardApi.checkPaging()) {
				apiSaveAndReviewVerifyProcessor.checkPagingRequiredDataName(tApiDataNameCheckResult, tAddDataName);
			}

			apiSaveAndReviewVerifyProcessor.checkIsArrayCannotBeY(tApiDataNameCheckResult, tAddDataName);
			apiSaveAndReviewVerifyProcessor.checkDataKey(tApiDataNameCheckResult, tAddDataName);
			//如果有前一版
			if(!tPreviStandardApiVersionList.isEmpty()) {
				List<StandardApiDataName> tPreviApiDataName = standardApiDataNameDao.getByApiVerId(tPreviStandardApiVersionList.get(0).getId(), true);
				apiSaveAndReviewVerifyProcessor.compareDataName(tApiDataNameCheckResult, tPreviApiDataName, tAddDataName);
			}
			//API群組的調用模式為全異步、報文格式沒填寫JSON
			if(tStandardApi.getStandardApiSyncType().getId().longValue() == 2L && !tStandardApi.getMsgFormat().equals(MessageFormatEnum.JSON.getMsgFormat())) {
				Map<String, String> tReqErrorLog = new HashMap<String, String>();
				tReqErrorLog.put("description", "調用模式為「全異步」，則信息格式必須為「JSON」");
				tApiDataNameCheckResult.add(tReqErrorLog);
			}
			if(!tApiDataNameCheckResult.isEmpty()) {
				// Errors are keyed "apiName/version", e.g. "orderQuery/1.0.2", so a repeated pair
				// in apiList overwrites the earlier entry.
				String tApiError = tApiName + "/" + tVersion;
				tTotalApiErrorMap.put(tApiError, tApiDataNameCheckResult);
				if(!tApiSpecErrorExist) {
					tApiSpecErrorExist = true;
				}
			}else {
				//審核處理:註冊新欄位名
				checkNewDataName(tStandardApiDataNames, tUserId, tSkipReview);
				//審核處理:審核狀態改變
				this.reviewStatus(tStandardApiVersion, tUserId, tTanantIsSkipReview);
				// Only versions approved with review skipped are queued for the MDC sync; the rest
				// wait for review.
				if(tTanantIsSkipReview) {
					tListApiVerIdNeedToSyncMetadata.add(tStandardApiVersion.getId());
				}
			}
		}
		//呼叫mdc API:同步metadata
		if (!tListApiVerIdNeedToSyncMetadata.isEmpty()) {
			reviewSync(tListApiVerIdNeedToSyncMetadata, tUserId);
		}
		// When any API failed, the response is the downloadable error file instead of a plain
		// success code.
		if(tApiSpecErrorExist) {
			return this.result(tStateCode, tDescription, tTotalApiErrorMap);
		}else {
			tDescription = tStateCode.getDescription();
			tResponse.put("code", tStateCode.getCode());
			tResponse.put("description", tDescription);
			return tResponse;
		}
		
		
	}
	
    /**
     * Builds the response wrapper with the success code, then switches the state to the
     * spec-format error and writes the error workbook.
     */
    private Map<String, Object> result(StateCode tStateCode, String tDescription, Map<String, List<Map<String,String>>> pTotalApiErrorMap) throws Exception {
		ObjectNode tResponseNode = mapper.createObjectNode();
		ObjectNode tResponseJsonNode = createResponseJsonNode(tStateCode.getCode(), tDescription, tResponseNode);
		//更新狀態
		tStateCode = getStateCode(ValidateStateEnum.IMPORT_SPEC_FORMAT_ERROR.getCode());
		tDescription = tStateCode.getDescription();
        //匯出錯誤檔
        //取得匯出檔案
        HSSFWorkbook tHSSFWorkbook = StandardApiExportServiceUtil.getTemplateFile(false);
        //產生錯誤檔清單 Sheet
        Sheet tErrorSheet = tHSSFWorkbook.createSheet("錯誤明細");
        StandardApiFileReadServiceUtil.writeImportErrorFile(tErrorSheet, pTotalApiErrorMap);
        //產生檔案
        String tFileName = ApiMgmtApplicationParameter._TEMPLATE_FILE_NAME;
        // The random UUID prefix keeps concurrent exports with the same template name from
        // overwriting each other.
        String tFileExportPath = ApiMgmtApplicationParameter._FILE_EXPORT_PATH + "/" + UUID.randomUUID() + "_" + tFileName;
        FileOutputStream fileOut = new FileOutputStream(tFileExportPath);
        tHSSFWorkbook.write(fileOut);
        fileOut.close();
        //上傳檔案
        int pFailedNum = pTotalApiErrorMap.keySet().size();
        DmcFileServiceUtil.uploadFileAndGenerateDownloadLink(tResponseNode, tFileExportPath, tFileName, true, pFailedNum);
        // Local file is deleted once the upload call returns, so nothing stays in the export
        // directory after a normal run.
        Files.deleteIfExists(Paths.get(tFileExportPath));
        // Error code and description go on the inner node passed to createResponseJsonNode; the
        // wrapper built from it is converted and returned.
        tResponseNode.put("code", tStateCode.getCode());
		tResponseNode.put("description", tDescription);
		return this.converJsonNodeToMap(tResponseJsonNode);
	}
    

	/**
	 * Keys concatenate column type, field name, message type and parent field name with no
	 * separator; a top-level field uses an empty parent, e.g. "P"+"qty"+"NUMBER"+"" gives
	 * "PqtyNUMBER". Entries with the same key keep only the last one.
	 */
	private Map<String, StandardApiDataName> convertToMap(List<StandardApiDataName> pStandardApiDataNameList) {
		Map<String, StandardApiDataName> tDataNameMap = new HashMap<>();
		for(StandardApiDataName tStandardApiDataName : pStandardApiDataNameList) {
			String tColumnType = tStandardApiDataName.getColumnType();
			String tDataName = tStandardApiDataName.getStandardDataName();
			String tDataType = tStandardApiDataName.getMsgType().toString();
			StandardApiDataName tParent = tStandardApiDataName.getParent();
			String tParentDataName = tParent == null ? "" : tParent.getStandardDataName();
			tDataNameMap.put(tColumnType + tDataName + tDataType + tParentDataName, tStandardApiDataName);
		}
		return tDataNameMap;
	}
	
	/**
	 * Only when review is not skipped: refreshes the cached platform field-name list, then
	 * registers each field name the list lacks. With review skipped, nothing is read or added.
	 */
	private void checkNewDataName(List<StandardApiDataName> pStandardApiDataNames, String pUserId, boolean pSkipReview) {
		List<String> tDataNameAllList = null;
		LOCK.lock();
		try {
			if(pSkipReview == false) {
				//從快取取欄位名清單
				tDataNameAllList = ApiDataNameServiceUtil.getApiDataNameList();
				
				// The cache is reloaded only when its size differs from the database count; equal
				// counts keep the cached list.
				Long tDataNameCount = standardDataNameDao.getDataNameCount();
				//更新cache中的dataName
				if (tDataNameAllList.size() != tDataNameCount.longValue()) {
					//取平台欄位名清單
					tDataNameAllList = standardDataNameDao.getAllDataName();
					ApiDataNameServiceUtil.setApiDataNameList(tDataNameAllList);
				}
			}
		}finally {
			LOCK.unlock();
		}
		// The lock is released before this loop, so inserts run without it.
		if(pSkipReview == false) {
			List<String> tAddedDataNames = new ArrayList<>();
			for(StandardApiDataName tStandardApiDataName : pStandardApiDataNames) {
				String tDataName = tStandardApiDataName.getStandardDataName();
				//比對清單是否有此欄位名 有的話就不用新增了
				String tFlag = tDataNameAllList.stream()
						.filter(dataName -> dataName.equals(tDataName))
						.findAny()
						.orElse(null);
				// tAddedDataNames stops a name appearing several times in this API from being
				// added more than once in the same call.
				if(tFlag == null && !tAddedDataNames.contains(tDataName)) {
					//新增欄位名
					this.addDataName(tDataName, tStandardApiDataName.getDescriptionZhTw(), tStandardApiDataName.getDescriptionZhCn(), 
							tStandardApiDataName.getDescriptionEnUs(), pUserId, pUserId, LocalDateTime.now());
					tAddedDataNames.add(tDataName);
				}
			}
		}
	}
	
	/**
	 * Saves a new platform field name with approved status 1, using the given account as approver
	 * and the current time as approval and update time.
	 */
	private void addDataName( String pDataName, String pDescriptionZhTW, String pDescriptionZhCN, String pDescriptionEnUs, String tBuildAcct, String pLoginAcct, LocalDateTime pBuildTime) {
		StandardDataName tStandardDataName = new StandardDataName();
		tStandardDataName.setDataName(pDataName);
		tStandardDataName.setDescriptionZhTw(pDescriptionZhTW);
		tStandardDataName.setDescriptionZhCn(pDescriptionZhCN);
		tStandardDataName.setDescriptionEnUs(pDescriptionEnUs);
		tStandardDataName.setApprovedStatus(1L);
		tStandardDataName.setApprovedAcct(pLoginAcct);
		tStandardDataName.setApprovedTime(LocalDateTime.now());
		tStandardDataName.setBuildTime(pBuildTime);
		tStandardDataName.setBuildAcct(tBuildAcct);
		tStandardDataName.setLastUpdateTime(LocalDateTime.now());
		tStandardDataName.setDirty(false);
		standardDataNameDao.saveOrupdate(tStandardDataName);
	}
}
