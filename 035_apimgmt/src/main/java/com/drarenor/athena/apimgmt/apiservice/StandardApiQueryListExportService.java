/*
 * Exports the standard APIs that match a search request into an Excel workbook and returns a
 * download link for it. processData first checks the query type and the login. It then builds the
 * search conditions and fetches the matching ids to count them. After that it pulls pages of 2000
 * versions and hands each page to setAdvanceSearchApiResponse, which writes one row per version
 * into the first sheet. A running row number is passed from page to page, so numbering continues
 * across batches. The finished workbook is written to a temporary file, uploaded, and deleted
 * locally; a failure inside that block yields an unexpected-error state instead of an exception.
 */
package com.drarenor.athena.apimgmt.apiservice;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.IoUtil;

import com.drarenor.athena.apimgmt.ApiMgmtApplicationParameter;
import com.drarenor.athena.apimgmt.constants.ApiTypeConstants;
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
import com.fasterxml.jackson.databind.ObjectMapper;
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
public class StandardApiQueryListExportService extends AbstractApiService {

	@Autowired
	private ApiMgmtStandardApiDao standardApiDao;

	@Autowired
	private ApiMgmtTenantConfigDao tenantConfigDao;

	@Autowired
	private AdvanceSearchApiListGetOtherService advanceSearchApiListGetOtherService;

    /**
     * Jackson mapper shared by the response object node and the per-row arrays of project version
     * names.
     */
    ObjectMapper mapper = new ObjectMapper();

	public StandardApiQueryListExportService() {
		super();
		// Selects the JSON schema used for this service's requests through the inherited field.
		jsonSchemaFileName = "standard_api_query_export_schema.json";
	}

	@Override
	public Map<String, Object> processData(ValidatorResult validatorResult) throws Exception {
		// 打印當前執行所在原始信息用
		log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + getClass() + ", 原始訊息: "
				+ validatorResult);
		String tLocale = ApiMgmtServiceContextHolder.getLocale();
		// A missing locale falls back to the en_US type, so the switch in
		// setAdvanceSearchApiResponse never receives null.
		tLocale = (tLocale == null) ? LocaleEnum.EN_US.getType() : tLocale;

		// The validator's state and its description become the response state unless the export
		// fails later.
		StateCode tStateCode = getStateCode(validatorResult.getState().getCode());
		String tDescription = tStateCode.getDescription();
		// 取出傳入的json
		JsonNode tRequestJsonNode = validatorResult.getJsonContent();

		ArrayNode tConditionArrayNode = (ArrayNode) tRequestJsonNode.get("conditionList");
		JsonNode tCategoryId = tRequestJsonNode.get("categoryId");
		JsonNode projectId = tRequestJsonNode.get("projectId");
		JsonNode projectVersionId = tRequestJsonNode.get("projectVersionId");
		JsonNode tType = tRequestJsonNode.get("type");
		// A request without a type is rejected before any work is done. This check and the login
		// check below throw outside the try block, so they reach the caller instead of becoming an
		// error state.
		if(null == tType || StringUtil.isEmptyOrSpace(tType.asBoolean())) {
			throw new Exception("请选择查询类型!");
		}

		String tToken = ApiMgmtServiceContextHolder.getToken();
		// A true type requires a logged-in user token.
		if(tType.asBoolean() && null == tToken) {
			throw new Exception("当前用户未登录,请登录!");
		}
		String tTenantId = ApiMgmtServiceContextHolder.getTenantId();
		String teamType = ApiMgmtServiceContextHolder.getTeamType();
		boolean tViewAllApi = false;

		// The tenant's view-all-API setting is looked up only for a false type with a non-blank
		// tenant id; in every other case it stays false.
		if(!tType.asBoolean() && !StringUtil.isEmptyOrSpace(tTenantId)) {
			tViewAllApi = tenantConfigDao.viewAllApiTenantExist(tTenantId);
		}
		ObjectNode tResponseNode = mapper.createObjectNode();
		// Declared outside the try so the finally block can close them even when creation fails
		// partway.
		FileOutputStream fileOut = null;
		Workbook xssfWorkbook = null;
		// Inside the try, sheet index 4 of the generated workbook is hidden and a temporary file
		// name with a millisecond timestamp is built.
		try {
			// 产生xssfWorkbook
			xssfWorkbook = StandardApiExportWithXssServiceUtil.createSXSSFWorkbook();
			// 隐藏索引为4的工作表
			xssfWorkbook.setSheetHidden(4, true);
			// 暂存文件地址
			String tNewFileName = "StdApi_" + DateUtil.format(LocalDateTime.now(), "yyyyMMddHHmmssSSS") + ".xlsx";
			// The temporary file sits under the configured export path and is deleted after the
			// upload.
			String tNewFilePath = ApiMgmtApplicationParameter._FILE_EXPORT_PATH +"/"+ tNewFileName;
			fileOut = new FileOutputStream(tNewFilePath);

			List<List<AdvanceSearchValue>> arrayList = StandardApiMessageUtil
					.generateQuery(tConditionArrayNode, tCategoryId, null, tType, projectId, projectVersionId, null);

			// Only the size of this id list is used, to work out how many pages to fetch.
			List<Long> ids = standardApiDao.advanceStandardApiCountSearch(arrayList, teamType, tTenantId, tViewAllApi);
			// With no matches no rows are written, but the empty workbook is still saved and
			// uploaded.
			if (CollUtil.isNotEmpty(ids)) {
				int number = 0;
				// 每页2000笔分批查询
				int sum = (int) Math.ceil(1.0 * ids.size() / 2000.0);
				// The page count is ceil(ids/2000), so 4500 ids give ceil(2.25) = 3, and pages 1,
				// 2 and 3 are requested with 1-based indexes.
				for (int i = 1; i < sum + 1; i++) {
					Page<StandardApiVersion> pStandardApiVersionPage = standardApiDao.advanceApiSearch(arrayList, teamType, tTenantId,
							tType.asBoolean(), tViewAllApi, i, 2000);
					// The returned counter feeds the next page so row numbers continue: page 1
					// writes 0 to 1999 and page 2 starts at 2000.
					number = setAdvanceSearchApiResponse(pStandardApiVersionPage, tLocale, tType.asBoolean(), xssfWorkbook, number);
				}
			}
			// The workbook is written before the upload call, which receives only the file path.
			xssfWorkbook.write(fileOut);

			// 回傳excel 檔案暫存地址和使用期限最後
			DmcFileServiceUtil.uploadFileAndGenerateDownloadLink(tResponseNode, tNewFilePath, tNewFileName, false, 0);

			// 刪除已上傳的檔案
			boolean b = StandardApiExportWithXssServiceUtil.removeFile(tNewFilePath);
			// Only logs whether the temporary file was deleted; a failed delete leaves the
			// response unchanged.
			log.info("导出文件删除:{}", b);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// Any failure while building, writing or uploading replaces the state with the
			// unexpected-error code. The response node keeps whatever was already put into it.
			tStateCode = getStateCode(ValidateStateEnum.UNEXPECTED_ERROR.getCode());
			tDescription = tStateCode.getDescription();
		} finally {
			// Runs on success and on failure, closing the workbook first and then the file stream.
			StandardApiExportWithXssServiceUtil.close(xssfWorkbook);
			IoUtil.close(fileOut);
		}

		// 将返回的結果集封装成标准格式
		ObjectNode tResponseJsonNode = createResponseJsonNode(tStateCode.getCode(), tDescription, tResponseNode);

		// 回傳api處理結果
		return converJsonNodeToMap(tResponseJsonNode);
	}

	/**
	 * Writes one sheet-0 row per version in the page and returns the next row number. An empty
	 * list leaves the number unchanged.
	 */
	private Integer setAdvanceSearchApiResponse(Page<StandardApiVersion> pStandardApiVersionPage, String tLocale, boolean tType, Workbook xssfWorkbook, int number) {
		if (CollUtil.isNotEmpty(pStandardApiVersionPage.getList())) {
			// The page's StandardApi objects are collected so that project and version names can
			// be filled on all of them in one call before the rows are built.
			List<StandardApi> standardApiList = pStandardApiVersionPage.getList().stream().map(StandardApiVersion::getStandardApi).collect(Collectors.toList());
			// 回填项目名称/项目版本信息
			advanceSearchApiListGetOtherService.setProjectAndVersion(standardApiList);
			for (StandardApiVersion tStandardApiVersion : pStandardApiVersionPage.getList()) {
				Map<String, Object> tApiMap = new HashMap<>();
				StandardApi tStandardApi = tStandardApiVersion.getStandardApi();
				// 判断数据查询类型
				if (tType) {
					// For a true type, a version ending in ".0" such as "2.0" reports its own
					// applicant as first applicant and leaves the last applicant empty. A version
					// such as "2.3" takes the first applicant from the API and uses the version's
					// applicant as the last one.
					if (tStandardApiVersion.getVersion().endsWith(".0")) {
						tApiMap.put("firstApplicant", tStandardApiVersion.getApplicant());
						tApiMap.put("lastApplicant", "");
					} else {
						tApiMap.put("firstApplicant", tStandardApi.getFirstApplicant());
						tApiMap.put("lastApplicant", tStandardApiVersion.getApplicant());
					}
				}
				String tApprovedStatus, description, remark, syncType, category;
				long tApprovedStatusCode;
				// zh_CN and zh_TW pick the matching localized names; en_US and any other locale
				// value use the English ones.
				switch (tLocale) {
					case "zh_CN":
						tApprovedStatus = tStandardApiVersion.getApprovedStatus().getNameZhCn();
						tApprovedStatusCode = tStandardApiVersion.getApprovedStatus().getId();
						description = tStandardApi.getDescriptionZhCn();
						remark = tStandardApi.getRemarkZhCn();
						syncType = tStandardApi.getStandardApiSyncType().getNameZhCn();
						category = tStandardApi.getStandardApiCategory().getNameZhCn();
						break;
					case "zh_TW":
						tApprovedStatus = tStandardApiVersion.getApprovedStatus().getNameZhTw();
						tApprovedStatusCode = tStandardApiVersion.getApprovedStatus().getId();
						description = tStandardApi.getDescriptionZhTw();
						remark = tStandardApi.getRemarkZhTw();
						syncType = tStandardApi.getStandardApiSyncType().getNameZhTw();
						category = tStandardApi.getStandardApiCategory().getNameZhTw();
						break;
					case "en_US":
					default:
						tApprovedStatus = tStandardApiVersion.getApprovedStatus().getNameEnUs();
						tApprovedStatusCode = tStandardApiVersion.getApprovedStatus().getId();
						description = tStandardApi.getDescriptionEnUs();
						remark = tStandardApi.getRemarkEnUs();
						syncType = tStandardApi.getStandardApiSyncType().getNameEnUs();
						category = tStandardApi.getStandardApiCategory().getNameEnUs();
				}
				// Holds the row number as it was before this row; it is incremented only after the
				// row is written.
				tApiMap.put("numeric", number);
				tApiMap.put("apiId", tStandardApi.getId());
				tApiMap.put("name", tStandardApi.getName());
				tApiMap.put("version", tStandardApiVersion.getVersion());
				tApiMap.put("approvedStatus", tApprovedStatus);
				// Approval and build times are formatted with Hutool's formatLocalDateTime.
				tApiMap.put(ApiAttributeEnum.approvedTime.toString(), DateUtil.formatLocalDateTime(tStandardApiVersion.getApprovedTime()));
				tApiMap.put("approvedStatusCode", tApprovedStatusCode);
				tApiMap.put("description", description);
				tApiMap.put("remark", remark);
				tApiMap.put("syncType", syncType);
				tApiMap.put("categoryId", tStandardApi.getStandardApiCategory().getId());
				tApiMap.put("categoryName", category);
				tApiMap.put("msgFormat", tStandardApi.getMsgFormat());
				tApiMap.put("requester", tStandardApi.getRequester());
				tApiMap.put("provider", tStandardApi.getProvider());
				tApiMap.put("tenantId", tStandardApi.getTenantId());
				tApiMap.put("apiBuildAcct", tStandardApi.getBuildAcct());
				tApiMap.put("apiBuildTime", DateUtil.formatLocalDateTime(tStandardApi.getBuildTime()));
				tApiMap.put("designTenantId", tStandardApiVersion.getStandardApi().getDesignTenantId());
				tApiMap.put("teamId", tStandardApiVersion.getStandardApi().getTeamId());
				tApiMap.put("statusId", tStandardApiVersion.getApprovedStatus().getId());
				tApiMap.put("apiType", tStandardApiVersion.getStandardApi().getApiType());
				// Both the type code and its display name from ApiTypeConstants are exported.
				tApiMap.put("apiTypeName", ApiTypeConstants.getNameByCode(tStandardApiVersion.getStandardApi().getApiType()));
				tApiMap.put("projectName", tStandardApiVersion.getStandardApi().getProjectName());
				String projectVerNameStr = tStandardApiVersion.getStandardApi().buildProjectVerNameStr(tLocale);
				// The name-list node is added only when the list exists, while the joined string
				// from buildProjectVerNameStr is always put.
				if(tStandardApiVersion.getStandardApi().getProjectVersionNameList() != null){
					ArrayNode projectVersionNameListNode = mapper.createArrayNode();
					tStandardApiVersion.getStandardApi().getProjectVersionNameList().forEach(name -> projectVersionNameListNode.add(name));
					tApiMap.put("projectVersionNameList", projectVersionNameListNode);
				}
				tApiMap.put("projectVersionNameListStr", projectVerNameStr);

				// The map goes to the first sheet, and setEasyApiInfo decides how its keys become
				// cells.
				StandardApiExportWithXssServiceUtil.setEasyApiInfo(xssfWorkbook.getSheetAt(0), tApiMap);
				number++;
			}
		}
		// The caller passes this back in for the next page, which keeps numbering continuous.
		return number;
	}

}
