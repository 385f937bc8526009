/*
 * Builds an Excel export of standard API search results, uploads it and returns the upload's
 * response data. processData reads the locale, query type, token and tenant from the context
 * holder and request, then runs one advanced search. It passes the resulting page to
 * setAdvanceSearchApiResponse, which fills the workbook, and then writes the workbook to a
 * timestamped local file. That file is uploaded through DmcFileServiceUtil, which writes into the
 * response node, and the local copy is then deleted. Failures inside the export block are logged
 * and reported as an unexpected-error state rather than thrown.
 */
package com.drarenor.athena.apimgmt.apiservice;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.IoUtil;

import com.drarenor.athena.apimgmt.ApiMgmtApplicationParameter;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtTenantConfigDao;
import com.drarenor.athena.apimgmt.enums.ApiAttributeEnum;
import com.drarenor.athena.apimgmt.enums.LocaleEnum;
import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.model.AdvanceSearchValue;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.model.StateCode;
import com.drarenor.athena.apimgmt.service.model.Page;
import com.drarenor.athena.apimgmt.service.util.DmcFileServiceUtil;
import com.drarenor.athena.apimgmt.service.util.StandardApiExportWithXssServiceUtil;
import com.drarenor.athena.apimgmt.util.StandardApiMessageUtil;
import com.drarenor.athena.apimgmt.util.StringUtil;
import com.drarenor.athena.apimgmt.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.FileOutputStream;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class StandardApiQueryExportService extends AbstractApiService {

	@Autowired
	private ApiMgmtTenantConfigDao tenantConfigDao;

	@Autowired
	private ApiMgmtStandardApiDao standardApiDao;

	@Autowired
	private AdvanceSearchApiListGetOtherService advanceSearchApiListGetOtherService;

	/**
	 * Assigns the inherited jsonSchemaFileName field so this service is tied to its own schema
	 * file.
	 */
	public StandardApiQueryExportService() {
		this.jsonSchemaFileName = "standard_api_query_export_schema.json";
	}

	@Override
	protected Map<String, Object> processData(ValidatorResult validatorResult) throws Exception {
		String tLocale = ApiMgmtServiceContextHolder.getLocale();
		// With no locale in the context the English type is used, and later any locale other than
		// zh_CN or zh_TW also takes the English branch.
		tLocale = tLocale == null ? LocaleEnum.EN_US.getType() : tLocale;
		// Starts from the validator's state; only the catch block below replaces it.
		StateCode tStateCode = getStateCode(validatorResult.getState().getCode());
		String tDescription = tStateCode.getDescription();
		JsonNode tRequestJsonNode = validatorResult.getJsonContent();
		// Filled in by the upload call with the download data; if the export fails it is still
		// sent back, possibly empty.
		ObjectNode tResponseNode = mapper.createObjectNode();
		ArrayNode tConditionArrayNode = (ArrayNode) tRequestJsonNode.get("conditionList");
		JsonNode tCategoryId = tRequestJsonNode.get("categoryId");
		JsonNode projectId = tRequestJsonNode.get("projectId");
		JsonNode projectVersionId = tRequestJsonNode.get("projectVersionId");
		JsonNode tType = tRequestJsonNode.get("type");
		// 此为前端的入参type，0:gallery, 1:my
		if (null == tType || StringUtil.isEmptyOrSpace(tType.asBoolean())) {
			// Thrown before the try block, so a missing type reaches the caller as an exception
			// instead of an error state code.
			throw new Exception("请选择查询类型!");
		}

		// 2.取得该请求中的token，tenant
		// 2.1先取得token
		String tToken = ApiMgmtServiceContextHolder.getToken();
		// 若是"My"查询，则需要判断token，Gallery查询则不需要token
		if (tType.asBoolean() && null == tToken) {
			// type is read with asBoolean, where true means a "My" query, and only that case
			// demands a token.
			throw new Exception("当前用户未登录,请登录!");
		}
		String tTenantId = ApiMgmtServiceContextHolder.getTenantId();
		String teamType = ApiMgmtServiceContextHolder.getTeamType();

		// 6.API搜索匹配
		// 获取标准API的最高权限模式(是否存在相关设定)
		boolean tViewAllApi = false;
		// The tenant's view-all setting is looked up only for Gallery queries with a non-blank
		// tenant, and stays false otherwise.
		if (tType.asBoolean() == false && !StringUtil.isEmptyOrSpace(tTenantId)) {
			tViewAllApi = tenantConfigDao.viewAllApiTenantExist(tTenantId);
		}

		// 建立XSSFWorkbook对象
		FileOutputStream fileOut = null;
		Workbook xssfWorkbook = null;
		try {
			xssfWorkbook = StandardApiExportWithXssServiceUtil.createXSSFWorkbook();
			// Name is "StdApi_" plus 17 digits for year through milliseconds, so exports made in
			// the same millisecond would share a path.
			String tNewFileName = "" + "StdApi_" + DateUtil.format(LocalDateTime.now(), "yyyyMMddHHmmssSSS") + ".xlsx";
			String tNewFilePath = ApiMgmtApplicationParameter._FILE_EXPORT_PATH + "/" + tNewFileName;
			// The search below asks for page 1 with a size of 50, so one export holds at most 50
			// API versions. Write, upload and delete then run in that order, because the upload
			// reads the file written here.
			fileOut = new FileOutputStream(tNewFilePath);
			// 初始化查询条件
			List<List<AdvanceSearchValue>> arrayList = StandardApiMessageUtil.generateQuery(tConditionArrayNode,
					tCategoryId, null, tType, projectId, projectVersionId, null);
			// sql搜索
			Page<StandardApiVersion> standardApiVersionPage = standardApiDao.advanceApiSearch(arrayList, teamType, tTenantId,
					tType.asBoolean(), tViewAllApi, 1, 50, true);
			// 转换成所需要的返回内容
			setAdvanceSearchApiResponse(standardApiVersionPage, tLocale, tType.asBoolean(), xssfWorkbook);
			// 写入
			xssfWorkbook.write(fileOut);
			// 上传至DMC
			DmcFileServiceUtil.uploadFileAndGenerateDownloadLink(tResponseNode, tNewFilePath, tNewFileName, false, 0);
			// 删除文件
			boolean isRemoved = StandardApiExportWithXssServiceUtil.removeFile(tNewFilePath);
			// Removal only happens on the success path, so a failure after the stream opens leaves
			// the file in the export directory.
			log.info("导出文件删除:{}", isRemoved);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// Any failure in search, workbook filling, writing or upload ends here and becomes an
			// UNEXPECTED_ERROR state with its description.
			tStateCode = getStateCode(ValidateStateEnum.UNEXPECTED_ERROR.getCode());
			tDescription = tStateCode.getDescription();
		} finally {
			// Both resources may still be null when creation failed, and they are closed on every
			// path.
			StandardApiExportWithXssServiceUtil.close(xssfWorkbook);
			IoUtil.close(fileOut);
		}
	     // 处理返回信息
	     ObjectNode tResponseJsonNode = createResponseJsonNode(tStateCode.getCode(),tDescription, tResponseNode);
	     // The response carries the final state code and description together with whatever the
	     // upload put in tResponseNode.
	     return converJsonNodeToMap(tResponseJsonNode);
	}

	//标准API列表查询->组装回应参数
	private void setAdvanceSearchApiResponse(Page<StandardApiVersion> pStandardApiVersionPage,
									 String tLocale, boolean tType, Workbook xssfWorkbook) {
		// Zero-based counter used as the "numeric" value and as the index passed to
		// createXSSFSheet, so the first version gets 0.
		int number = 0;
		// A null or empty result list writes nothing, leaving the workbook as it was created.
		if(!CollUtil.isNotEmpty(pStandardApiVersionPage.getList())){
			return;
		}
		List<StandardApi> standardApiList = pStandardApiVersionPage.getList().stream().map(standardApiVersion -> standardApiVersion.getStandardApi()).collect(Collectors.toList());
		// Project and version data are filled in batch for all APIs before the loop reads
		// getProjectName and getProjectVersionNameList.
		advanceSearchApiListGetOtherService.setProjectAndVersion(standardApiList);

		for (StandardApiVersion tStandardApiVersion: pStandardApiVersionPage.getList()) {
			Map<String, Object> tApiMap = new HashMap<>();
			StandardApi tStandardApi = tStandardApiVersion.getStandardApi();
			//1.是Gallery搜索，则不关心applicant,故不设置firstApplicant和lastApplicant
			//2.是My搜索，则需要判断列表中的版号是否为被建立版号，决定是否有lastApplicant
			if (tType) {
				// For "My" queries, a version ending in ".0" (for example "1.0") is treated as the
				// creating version, so its applicant is first and lastApplicant is blank. For
				// "1.2", the API's first applicant and this version's applicant are used.
				if (tStandardApiVersion.getVersion().endsWith(".0")) {
					tApiMap.put("firstApplicant", tStandardApiVersion.getApplicant());
					tApiMap.put("lastApplicant", "");
				} else {
					tApiMap.put("firstApplicant", tStandardApi.getFirstApplicant());
					tApiMap.put("lastApplicant", tStandardApiVersion.getApplicant());
				}
			}
			//处理多语
			String tApprovedStatus;
			long tApprovedStatusCode;
			String tDescription, tRemark, tSyncType, tCategory;
			// Only status name, description, remark, sync type and category name vary by locale;
			// the status id is the same in every branch.
			switch (tLocale) {
				case "zh_CN":
					tApprovedStatus = tStandardApiVersion.getApprovedStatus().getNameZhCn();
					tApprovedStatusCode = tStandardApiVersion.getApprovedStatus().getId();
					tDescription = tStandardApi.getDescriptionZhCn();
					tRemark = tStandardApi.getRemarkZhCn();
					tSyncType = tStandardApi.getStandardApiSyncType()
							.getNameZhCn();
					tCategory = tStandardApi.getStandardApiCategory()
							.getNameZhCn();
					break;
				case "zh_TW":
					tApprovedStatus = tStandardApiVersion.getApprovedStatus().getNameZhTw();
					tApprovedStatusCode = tStandardApiVersion.getApprovedStatus().getId();
					tDescription = tStandardApi.getDescriptionZhTw();
					tRemark = tStandardApi.getRemarkZhTw();
					tSyncType = tStandardApi.getStandardApiSyncType()
							.getNameZhTw();
					tCategory = tStandardApi.getStandardApiCategory()
							.getNameZhTw();
					break;
				case "en_US":
				default:
					tApprovedStatus = tStandardApiVersion.getApprovedStatus().getNameEnUs();
					tApprovedStatusCode = tStandardApiVersion.getApprovedStatus().getId();
					tDescription = tStandardApi.getDescriptionEnUs();
					tRemark = tStandardApi.getRemarkEnUs();
					tSyncType = tStandardApi.getStandardApiSyncType()
							.getNameEnUs();
					tCategory = tStandardApi.getStandardApiCategory()
							.getNameEnUs();
			}

			tApiMap.put("numeric", number);
			tApiMap.put("apiId", tStandardApi.getId());
			tApiMap.put("name",tStandardApi.getName());
			tApiMap.put("version", tStandardApiVersion.getVersion());
			tApiMap.put("approvedStatus", tApprovedStatus);
			// Times are formatted with Hutool's default pattern before being placed in the row
			// map.
			tApiMap.put(ApiAttributeEnum.approvedTime.toString(), DateUtil.formatLocalDateTime(tStandardApiVersion.getApprovedTime()));
			tApiMap.put( "approvedStatusCode", tApprovedStatusCode);
			tApiMap.put("description", tDescription);
			tApiMap.put("remark", tRemark);
			tApiMap.put("syncType", tSyncType);
			tApiMap.put("categoryId", tStandardApi.getStandardApiCategory()
					.getId());
			tApiMap.put("categoryName", tCategory);
			tApiMap.put("msgFormat", tStandardApi.getMsgFormat());
			tApiMap.put("requester", tStandardApi.getRequester());
			tApiMap.put("provider", tStandardApi.getProvider());
			tApiMap.put("tenantId", tStandardApi.getTenantId());
			tApiMap.put("apiBuildAcct", tStandardApi.getBuildAcct());
			tApiMap.put("apiBuildTime", DateUtil.formatLocalDateTime(tStandardApi.getBuildTime()));
			tApiMap.put("designTenantId", tStandardApiVersion.getStandardApi().getDesignTenantId());
			tApiMap.put("teamId", tStandardApiVersion.getStandardApi().getTeamId());
			// Holds the same status id as approvedStatusCode under a second key.
			tApiMap.put("statusId",tStandardApiVersion.getApprovedStatus().getId());
			tApiMap.put("apiType",tStandardApiVersion.getStandardApi().getApiType());
			tApiMap.put("projectName",tStandardApiVersion.getStandardApi().getProjectName());
			String projectVerNameStr = tStandardApiVersion.getStandardApi().buildProjectVerNameStr(tLocale);
			// The list is added only when present, copied into a Jackson array; the joined string
			// form is added in every case.
			if (tStandardApiVersion.getStandardApi().getProjectVersionNameList() != null) {
				ArrayNode projectVersionNameListNode = mapper.createArrayNode();
				tStandardApiVersion.getStandardApi().getProjectVersionNameList().forEach(name -> {
					projectVersionNameListNode.add(name);
				});
				tApiMap.put("projectVersionNameList", projectVersionNameListNode);
			}
			// The finished map is written through setEasyApiInfo into the first sheet, then
			// createXSSFSheet is called with this version and its index.
			tApiMap.put("projectVersionNameListStr",projectVerNameStr);

			// 设置easy api 相关资料
			StandardApiExportWithXssServiceUtil.setEasyApiInfo(xssfWorkbook.getSheetAt(0), tApiMap);

			// 创建Sheet
			StandardApiExportWithXssServiceUtil.createXSSFSheet(xssfWorkbook, tStandardApiVersion, number);

			// Advances the index so each version gets its own row number and sheet index.
			number++;
		}
	}

}
