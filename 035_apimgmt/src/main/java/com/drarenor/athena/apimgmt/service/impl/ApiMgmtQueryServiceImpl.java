/*
 * Serves standard-API list queries, status counts, filter options and Excel exports, plus a batch
 * loader of every record tied to a set of APIs. Listing, counting and both exports first decide
 * whether the caller may see all APIs, using the query's view type, the request-context token and
 * a tenant config lookup, then pass tenant, team type and that flag to the DAO. Exports reuse
 * queryList, write rows into a workbook, save it under the export path, upload it for a download
 * link and delete the local file in a finally block. findApiRelatedEntities chains batch queries,
 * each keyed by ids from the one before, then joins the results per API in memory.
 */
package com.drarenor.athena.apimgmt.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.apimgmt.ApiMgmtApplicationParameter;
import com.drarenor.athena.apimgmt.constants.ApiTypeConstants;
import com.drarenor.athena.apimgmt.converter.StandardApiBoConverter;
import com.drarenor.athena.apimgmt.dao.ApiMgmtApiParamTextDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtApprovedStatusDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtProductApiDataNameDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtProductCategoryDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtProjectVersionRelationDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDataNameDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtTenantConfigDao;
import com.drarenor.athena.apimgmt.dto.ApiProjectInfoBo;
import com.drarenor.athena.apimgmt.dto.FilterFieldVO;
import com.drarenor.athena.apimgmt.dto.FilterOptionsResultVO;
import com.drarenor.athena.apimgmt.dto.query.ApiListQueryDTO;
import com.drarenor.athena.apimgmt.enums.LocaleEnum;
import com.drarenor.athena.apimgmt.enums.MessageFormatEnum;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.model.ApiParamText;
import com.drarenor.athena.apimgmt.model.ProductApiDataName;
import com.drarenor.athena.apimgmt.model.ProjectVersionRelation;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiDataName;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.model.bo.ApiRelatedEntities;
import com.drarenor.athena.apimgmt.model.bo.StandardApiBo;
import com.drarenor.athena.apimgmt.model.bo.StandardApiVerBo;
import com.drarenor.athena.apimgmt.service.ApiMgmtQueryService;
import com.drarenor.athena.apimgmt.service.ApimgmtDictCacheService;
import com.drarenor.athena.apimgmt.service.model.Page;
import com.drarenor.athena.apimgmt.service.util.DmcFileServiceUtil;
import com.drarenor.athena.apimgmt.service.util.StandardApiExportWithXssServiceUtil;
import com.drarenor.athena.apimgmt.services.ApiMgmtProjectVersionService;
import com.drarenor.athena.apimgmt.util.CollUtils;
import com.drarenor.athena.apimgmt.vo.ApiCountByStatusVO;
import com.drarenor.athena.apimgmt.vo.ApiDetailVO;
import com.drarenor.athena.apimgmt.vo.ApiListVO;
import com.drarenor.athena.apimgmt.vo.FileUploadResultVO;

import java.io.FileOutputStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.stereotype.Service;

/**
 * API 平台 - 通用 API 管理 - 查询服务 实现类
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class ApiMgmtQueryServiceImpl implements ApiMgmtQueryService {

	/**
	 * All fields are final, so Lombok's generated constructor takes each one as an injected
	 * dependency; none of them holds per-request state.
	 */
	protected final ApiMgmtStandardApiDao apiDao;
	protected final ApiMgmtTenantConfigDao tenantConfigDao;
	protected final ApiMgmtProjectVersionService projectVersionService;
	protected final ApiMgmtProductCategoryDao productCategoryDao;
	protected final ApiMgmtApprovedStatusDao approvedStatusDao;
	protected final ApiMgmtStandardApiVersionDao versionDao;
	protected final ApimgmtDictCacheService dictCacheService;
	protected final ApiMgmtApiParamTextDao apiParamTextDao;
	protected final ApiMgmtStandardApiDataNameDao apiDataNameDao;
	protected final ApiMgmtProductApiDataNameDao productApiDataNameDao;
	protected final ApiMgmtProjectVersionRelationDao projectVersionRelationDao;

	@Override
	public Page<ApiListVO> queryList(ApiListQueryDTO queryDTO) {
		// A null flag tells the two-argument overload to work out the view-all permission itself
		// from the request context.
		return this.queryList(queryDTO, null);
	}

	/**
	 * A non-null viewAllApi is used as given and skips both the login check's permission lookup
	 * and the tenant config query; exports resolve it once and pass it on every page.
	 */
	public Page<ApiListVO> queryList(ApiListQueryDTO queryDTO, Boolean viewAllApi) {
		log.info("查询API列表, 参数: {}", queryDTO);
		String tenantId = ApiMgmtServiceContextHolder.getTenantId();
		String teamType = ApiMgmtServiceContextHolder.getTeamType();
		// 判断所以API
		if (queryDTO.getViewType() && StrUtil.isBlank(ApiMgmtServiceContextHolder.getToken())) {
			// Rejects a request whose view type is true when the context token is null, empty or
			// whitespace.
			throw new IllegalArgumentException("当前用户未登录,请登录!");
		}
		// 权限判断
		if (viewAllApi == null) {
			// Only a false view type with a non-blank tenant consults tenant config; for example,
			// view type false with a tenant set uses the DAO answer, while view type true always
			// yields false.
			if (!queryDTO.getViewType() && StrUtil.isNotBlank(tenantId)) {
				viewAllApi = tenantConfigDao.viewAllApiTenantExist(tenantId);
			} else {
				viewAllApi = false;
			}
		}
		// The DAO applies tenant, team type and the flag to scope the page; the flag widens what
		// the tenant may see.
		Page<StandardApiBo> boPageResult = apiDao.queryApiListV2(queryDTO, tenantId, teamType, viewAllApi);
		// 查询聚合信息
		Map<Long, ApiProjectInfoBo> projectInfoMap = Collections.emptyMap();
		// An empty page skips the project lookup, and the converter then gets an empty map.
		if (CollUtil.isNotEmpty(boPageResult.getList())) {
			// 提取api id, 查询聚合信息
			List<Long> apiIds = boPageResult.getList().stream().map(StandardApiBo::getId).filter(Objects::nonNull)
					.distinct().collect(Collectors.toList());
			// Nulls are dropped and ids deduplicated so the batch lookup receives one id per API.
			projectInfoMap = projectVersionService.buildProjectInfoMap(apiIds);
		}
		// 转换数据
		List<ApiListVO> voList = StandardApiBoConverter.INSTANCE.convertBoListToVoList(boPageResult.getList(),
				projectInfoMap);
		// with() keeps the paging metadata of the BO page while swapping in the converted rows.
		return boPageResult.with(voList);
	}

	@Override
	public ApiDetailVO getDetail(Long id) {
		return null;
	}

	@Override
	public FilterOptionsResultVO getFilterOptions() {
		LocaleEnum locale = ApiMgmtServiceContextHolder.getLocaleEnum();
		// Each filter field is labelled with the context locale, except the message format field,
		// which is built from the enum without the locale argument.
		FilterOptionsResultVO result = new FilterOptionsResultVO();

		// 所属产品/系列
		result.setProvider(FilterFieldVO.build("provider", "string", locale, productCategoryDao.getAll(), true));
		// api类型
		result.setApiType(ApiTypeConstants.buildFilter(locale));
		// api状态
		result.setApprovedStatusCode(FilterFieldVO.build("approvedStatusCode", "number", locale,
				dictCacheService.getPublishedApprovedStatus()));
		// 同步类型
		result.setSyncType(FilterFieldVO.build("syncType", "number", locale, dictCacheService.getAllSyncType()));
		// 消息格式
		result.setMsgFormat(FilterFieldVO.of("msgFormat", "string", MessageFormatEnum.buildField()));
		// api分类
		result.setCategoryName(
				FilterFieldVO.build("categoryName", "number", locale, dictCacheService.getAllCategory()));
		return result;
	}

	@Override
	public ApiCountByStatusVO countByStatus(ApiListQueryDTO queryDTO) {
		// Applies the same login and permission rules as canViewAllApi, but written inline.
		log.info("统计API数量, 参数: {}", queryDTO);
		String tenantId = ApiMgmtServiceContextHolder.getTenantId();
		String teamType = ApiMgmtServiceContextHolder.getTeamType();
		// 判断所以API
		if (queryDTO.getViewType() && StrUtil.isBlank(ApiMgmtServiceContextHolder.getToken())) {
			throw new IllegalArgumentException("当前用户未登录,请登录!");
		}
		// tp权限判断
		boolean viewAllApi = false;
		// Unlike the StrUtil.isNotBlank check in canViewAllApi, a tenant made only of whitespace
		// still reaches the config lookup here.
		if (!queryDTO.getViewType() && tenantId != null && !tenantId.isEmpty()) {
			viewAllApi = tenantConfigDao.viewAllApiTenantExist(tenantId);
		}
		// The DAO's Integer-to-Integer result is handed to ApiCountByStatusVO.build unchanged.
		Map<Integer, Integer> apiIds = apiDao.countByApproveStatus(queryDTO, tenantId, teamType, viewAllApi);
		return ApiCountByStatusVO.build(apiIds);
	}

	@Override
	public FileUploadResultVO exportList(ApiListQueryDTO queryDTO) throws Exception {
		log.info("导出API列表, 参数: {}", queryDTO);
		// Resolving the flag once before the page loop means the token check and the tenant lookup
		// run a single time, and every page uses the same scope.
		boolean viewAllApi = canViewAllApi(queryDTO);
		// 构建要导出的模板
		FileOutputStream fileOut = null;
		Workbook templateWb = null;
		String newFilePath = null;
		try {
			// A streaming workbook keeps memory bounded while thousands of rows are written.
			templateWb = StandardApiExportWithXssServiceUtil.createSXSSFWorkbook();
			// 隐藏第 5 个 sheet
			templateWb.setSheetHidden(4, true);
			// 输出 excel
			String newFileName = "StdApi_" + DateUtil.format(LocalDateTime.now(), "yyyyMMddHHmmssSSS") + ".xlsx";
			// The millisecond timestamp in the name keeps exports started in different
			// milliseconds from overwriting each other's file.
			newFilePath = ApiMgmtApplicationParameter._FILE_EXPORT_PATH + "/" + newFileName;
			fileOut = new FileOutputStream(newFilePath);
			// The caller's page size is overwritten on the DTO itself, so the DTO leaves this
			// method changed.
			queryDTO.setPageSize(1000);
			int pageNum = 1; // 从第一页开始
			// number is a running row index across all pages; for example, page 1 fills indexes 0
			// to 999 and page 2 starts at 1000.
			int number = 0;
			Page<ApiListVO> boPageResult;
			do {
				// 设置分页参数
				queryDTO.setPageNum(pageNum);
				// 查询第 pageNum 页数据
				boPageResult = this.queryList(queryDTO, viewAllApi);
				// 填充API信息
				for (ApiListVO bo : boPageResult.getList()) {
					StandardApiExportWithXssServiceUtil.setEasyApiInfo(templateWb.getSheetAt(0), bo, number++);
				}
				// The do-while always runs the first query, even when nothing matches, and the
				// page count from the latest response decides whether to go on; with 2500 rows,
				// pageNum goes 1, 2, 3, then 4 exceeds 3 and the loop stops.
				pageNum++;
			} while (pageNum <= boPageResult.getPages());
			// 将工作簿写入文件
			templateWb.write(fileOut);
			// The upload runs before the finally block, so the file is still on disk while it is
			// sent.
			return DmcFileServiceUtil.uploadFileAndGenerateDownloadLinkV2(newFilePath, newFileName, false, 0);
		} catch (Exception e) {
			log.error("导出api列表失败", e);
			// The original exception is rethrown after logging, so callers see the real failure.
			throw e;
		} finally {
			// 关闭 workbook，释放资源
			StandardApiExportWithXssServiceUtil.close(templateWb);
			// The stream is closed after the workbook, and the local file is removed only after
			// both are closed.
			IoUtil.close(fileOut);
			// 删除文件
			if (newFilePath != null) {
				// newFilePath is set before the stream opens, so a file created by a failed export
				// is still removed; removal runs on success and on failure alike.
				boolean deleted = StandardApiExportWithXssServiceUtil.removeFile(newFilePath);
				log.info("导出api列表文件删除:{}", deleted);
			}
		}
	}

	/**
	 * Throws IllegalArgumentException for a true view type without a token; otherwise returns true
	 * only when the view type is false, the tenant is non-blank and tenant config says so.
	 */
	protected boolean canViewAllApi(ApiListQueryDTO queryDTO) {
		String tenantId = ApiMgmtServiceContextHolder.getTenantId();
		String token = ApiMgmtServiceContextHolder.getToken();
		// 判断所以API
		if (queryDTO.getViewType() && StrUtil.isBlank(token)) {
			throw new IllegalArgumentException("当前用户未登录,请登录!");
		}
		// 权限判断
		boolean viewAllApi = false;
		if (!queryDTO.getViewType() && StrUtil.isNotBlank(tenantId)) {
			viewAllApi = tenantConfigDao.viewAllApiTenantExist(tenantId);
		}
		return viewAllApi;
	}

	@Override
	public FileUploadResultVO exportSpecList(ApiListQueryDTO queryDTO) throws Exception {
		log.info("导出API列表(含规格详情), 参数: {}", queryDTO);
		boolean viewAllApi = canViewAllApi(queryDTO);
		// 构建要导出的模板
		FileOutputStream fileOut = null;
		Workbook templateWb = null;
		String newFilePath = null;
		try {
			// A regular workbook is used here because each API can add its own sheet through
			// createXSSFSheet.
			templateWb = StandardApiExportWithXssServiceUtil.createXSSFWorkbook();
			// 输出 excel
			String newFileName = "StdApi_" + DateUtil.format(LocalDateTime.now(), "yyyyMMddHHmmssSSS") + ".xlsx";
			newFilePath = ApiMgmtApplicationParameter._FILE_EXPORT_PATH + "/" + newFileName;
			fileOut = new FileOutputStream(newFilePath);
			// A page of 50, no total count and page 1 only cap this export at the first 50
			// matching APIs.
			queryDTO.setPageSize(50);
			queryDTO.setNeedCount(false);
			queryDTO.setPageNum(1); // 只取第一页
			// number is incremented before createXSSFSheet, so the first API's row is written at
			// index 0 and its detail sheet receives 1.
			int number = 0;
			// 查询第一页数据
			Page<ApiListVO> pageResult = this.queryList(queryDTO, viewAllApi);
			// 查询规范详情
			Map<Long, StandardApiVersion> versionMap = queryApiVersion(pageResult.getList());
			for (ApiListVO vo : pageResult.getList()) {
				// 每取出一个API, 将API信息填充到excel中
				StandardApiExportWithXssServiceUtil.setEasyApiInfo(templateWb.getSheetAt(0), vo, number++);
				// An API whose version id is not in the map gets only its list row and no detail
				// sheet.
				StandardApiVersion version = versionMap.get(vo.getApiVerId());
				if (version != null) {
					StandardApiExportWithXssServiceUtil.createXSSFSheet(templateWb, version, number);
				}
			}
			// 将工作簿写入文件
			templateWb.write(fileOut);
			return DmcFileServiceUtil.uploadFileAndGenerateDownloadLinkV2(newFilePath, newFileName, false, 0);
		} catch (Exception e) {
			log.error("导出api规格列表失败", e);
			throw e;
		} finally {
			// 关闭 workbook，释放资源
			StandardApiExportWithXssServiceUtil.close(templateWb);
			IoUtil.close(fileOut);
			// 删除文件
			if (newFilePath != null) {
				boolean deleted = StandardApiExportWithXssServiceUtil.removeFile(newFilePath);
				log.info("导出api规格列表文件删除:{}", deleted);
			}
		}
	}

	@Override
	public StandardApiBo findById(Long apiId, Long verId) {
		// Both ids go straight to the DAO, which resolves the API together with that version.
		return apiDao.findBoById(apiId, verId);
	}

	protected Map<Long, StandardApiVersion> queryApiVersion(List<ApiListVO> value) {
		// An empty or null list returns early, so the DAO is never called with no ids.
		if (CollUtil.isEmpty(value)) {
			return Collections.emptyMap();
		}
		// The lookup is keyed by each row's API version id, matching the get() calls in
		// exportSpecList.
		return versionDao.selectByIds(value.stream().map(ApiListVO::getApiVerId).toList());
	}

	@Override
	public boolean isLatestVer(Long apiId, Long verId) {
		// A null API id can have no versions, so it is never the latest.
		if (apiId == null) {
			return false;
		}
		List<StandardApiVerBo> list = versionDao.selectByApiId(apiId);
		// Sorting in place puts the latest version first, by StandardApiVerBo's comparator; the
		// list is the one the DAO returned.
		list.sort(StandardApiVerBo.getComparator());
		if (list.isEmpty()) {
			return false;
		}
		// A null verId compares unequal, so it returns false.
		return list.get(0).getId().equals(verId);
	}

	@Override
	public List<ApiRelatedEntities> findApiRelatedEntities(List<Long> apiIds) {
		// 参数校验
		if (CollUtil.isEmpty(apiIds)) {
			// Null or empty input returns an immutable empty list without touching the database.
			return Collections.emptyList();
		}
		// 1. 批量查询 StandardApi
		List<StandardApi> standardApis = apiDao.selectByIds(apiIds);
		// If none of the ids match an API, no related records are loaded, even if versions or
		// relations exist for those ids.
		if (CollUtil.isEmpty(standardApis)) {
			return Collections.emptyList();
		}
		// 2. 构建 textId -> ApiParamText Map
		Map<Long, ApiParamText> paramTextMap = queryParamTextMap(standardApis);
		// 3. 批量查询所有 StandardApiVersion，构建 apiId -> List<StandardApiVersion> Map
		Map<Long, List<StandardApiVersion>> versionMap = queryApiVersionMap(apiIds);
		// 4. 批量查询所有 StandardApiDataName，构建按 apiVerId 分组的 Map
		Map<Long, List<StandardApiDataName>> dataNameMap = queryApiDataNameMap(versionMap);
		// 5. 批量查询所有 ProductApiDataName，构建按 apiDataNameId 分组的 Map
		Map<Long, List<ProductApiDataName>> productDataNameMap = queryProductApiDataNameMap(dataNameMap);
		// 6. 批量查询所有 ProjectVersionRelation，构建按 apiId 分组的 Map
		Map<Long, List<ProjectVersionRelation>> relationMap = queryProjectVersionRelationMap(apiIds);
		// 7. 组装实体列表并返回
		List<ApiRelatedEntities> entitiesList = assembleEntities(standardApis, paramTextMap, versionMap, dataNameMap,
				productDataNameMap, relationMap);
		// The order follows the APIs as the DAO returned them, not the order of the input ids.
		return entitiesList;
	}

	protected Map<Long, ApiParamText> queryParamTextMap(List<StandardApi> standardApis) {
		// Text ids are taken from the loaded APIs, so only texts referenced by those APIs are
		// fetched.
		List<Long> textIds = CollUtils.map(standardApis, StandardApi::getTextId);
		if (textIds.isEmpty()) {
			return Collections.emptyMap();
		}
		List<ApiParamText> paramTexts = apiParamTextDao.selectByTextIds(textIds);
		// Collectors.toMap throws IllegalStateException if two rows share a text id, so one text
		// per id is assumed.
		return paramTexts.stream().collect(Collectors.toMap(ApiParamText::getTextId, pt -> pt));
	}

	protected Map<Long, List<StandardApiVersion>> queryApiVersionMap(List<Long> apiIds) {
		List<StandardApiVersion> allVersions = versionDao.selectByApiIds(apiIds);
		// APIs with no versions get no key here; assembleEntities falls back to an empty list for
		// them.
		return allVersions.stream().collect(Collectors.groupingBy(StandardApiVersion::getApiId));
	}

	protected Map<Long, List<StandardApiDataName>> queryApiDataNameMap(Map<Long, List<StandardApiVersion>> versionMap) {
		// Version ids of all APIs are flattened into one list, so data names for the whole batch
		// come from a single query.
		List<Long> versionIds = versionMap.values().stream().flatMap(List::stream)
				.map(StandardApiVersion::getId).toList();
		// No versions means no data-name query, and the result is an empty map.
		if (versionIds.isEmpty()) {
			return Collections.emptyMap();
		}
		List<StandardApiDataName> allDataNames = apiDataNameDao.selectByVersionIds(versionIds);
		return allDataNames.stream().collect(Collectors.groupingBy(StandardApiDataName::getApiVerId));
	}

	protected Map<Long, List<ProductApiDataName>> queryProductApiDataNameMap(
			Map<Long, List<StandardApiDataName>> dataNameMap) {
		// Ids come from every data name of every version, giving one batch query for product
		// links.
		List<Long> dataNameIds = dataNameMap.values().stream().flatMap(List::stream)
				.map(StandardApiDataName::getId).toList();
		// Skips the DAO when there are no data names, for example when none of the APIs has
		// versions.
		if (dataNameIds.isEmpty()) {
			return Collections.emptyMap();
		}
		// The rows are grouped by their data-name id, so each data name maps to the product links
		// that point at it.
		List<ProductApiDataName> allProductDataNames = productApiDataNameDao
				.selectByApiDataNameIdList(dataNameIds);
		return allProductDataNames.stream()
				.collect(Collectors.groupingBy(ProductApiDataName::getApiDataNameId));
	}

	protected Map<Long, List<ProjectVersionRelation>> queryProjectVersionRelationMap(List<Long> apiIds) {
		// This query uses the input ids directly rather than the loaded APIs, so it does not
		// depend on the earlier steps.
		List<ProjectVersionRelation> allRelations = projectVersionRelationDao.selectByApiIds(apiIds);
		return allRelations.stream().collect(Collectors.groupingBy(ProjectVersionRelation::getApiId));
	}

	/**
	 * Joins the pre-grouped maps per API in memory, with no further queries; any missing key
	 * resolves to an empty list.
	 */
	protected List<ApiRelatedEntities> assembleEntities(List<StandardApi> standardApis,
			Map<Long, ApiParamText> paramTextMap,
			Map<Long, List<StandardApiVersion>> versionMap, Map<Long, List<StandardApiDataName>> dataNameMap,
			Map<Long, List<ProductApiDataName>> productDataNameMap,
			Map<Long, List<ProjectVersionRelation>> relationMap) {
		List<ApiRelatedEntities> entitiesList = new ArrayList<>();
		for (StandardApi standardApi : standardApis) {
			Long apiId = standardApi.getId();
			ApiRelatedEntities entities = new ApiRelatedEntities();
			entities.setStandardApi(standardApi);
			// 搜索参数文本
			if (standardApi.getTextId() != null) {
				// A text id missing from the map leaves the parameter text null, just as a null
				// text id does.
				entities.setApiParamText(paramTextMap.get(standardApi.getTextId()));
			}
			// version
			var versions = versionMap.getOrDefault(apiId, Collections.emptyList());
			entities.setApiVersions(versions);
			// dataName
			var dataNames = versions.stream()
					.map(StandardApiVersion::getId)
					.flatMap(verId -> dataNameMap.getOrDefault(verId, Collections.emptyList()).stream())
					.toList();
			// Data names are collected version by version, in the order the versions were grouped.
			entities.setApiDataNames(dataNames);
			// productRefDataName
			var productDataNames = dataNames.stream()
					.map(StandardApiDataName::getId)
					.flatMap(dnId -> productDataNameMap.getOrDefault(dnId, Collections.emptyList()).stream())
					.toList();
			// Product links are gathered through this API's own data names, so links under another
			// API's data names never leak in.
			entities.setProductApiDataNames(productDataNames);
			// projectRefApiList
			var relations = relationMap.getOrDefault(apiId, Collections.emptyList());
			// Project relations are keyed by API id, independent of versions.
			entities.setProjectVersionRelations(relations);
			// 添加到结果列表
			entitiesList.add(entities);
		}
		// Each loaded API yields exactly one entry, in the same order as the list passed in.
		return entitiesList;
	}

}
