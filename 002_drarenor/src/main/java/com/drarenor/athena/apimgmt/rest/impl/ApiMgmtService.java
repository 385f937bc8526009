/*
 * Serves the REST operations of the API management module, mostly by handing a request body, query
 * parameters or an uploaded file to a dedicated injected service and returning that service's
 * result. Write operations such as import, review, delete, approval, rejection, confirmation, spec
 * retrieval and spec saving first call authJudge. Whitelisted users go to the plain service, and
 * everyone else goes to the matching V2 method of apiMgmtAuthService, whose exceptions become a
 * map with code 211 through convertJsonNodeToMap. The whitelist is cached under one key in
 * guavaLocalCache and refilled from the development platform under a static fair lock. Project
 * operations wrap results in Response, logging any exception and returning a failure response
 * instead.
 */
package com.drarenor.athena.apimgmt.rest.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.app.service.DWFile;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.app.service.restful.DWRestfulRequest;
import com.drarenor.athena.apimgmt.ApiMgmtApplicationParameter;
import com.drarenor.athena.apimgmt.apiservice.AdvanceSearchApiListGetCountService;
import com.drarenor.athena.apimgmt.apiservice.AdvanceSearchApiListGetOtherService;
import com.drarenor.athena.apimgmt.apiservice.AdvanceSearchApiListGetService;
import com.drarenor.athena.apimgmt.apiservice.ApiApprovedProcessGetService;
import com.drarenor.athena.apimgmt.apiservice.ApiBranchGetService;
import com.drarenor.athena.apimgmt.apiservice.ApiBuilderUpdateService;
import com.drarenor.athena.apimgmt.apiservice.ApiCategoryGetService;
import com.drarenor.athena.apimgmt.apiservice.ApiComfirmedUpdateService;
import com.drarenor.athena.apimgmt.apiservice.ApiDataNameAddService;
import com.drarenor.athena.apimgmt.apiservice.ApiDataNameDeleteService;
import com.drarenor.athena.apimgmt.apiservice.ApiDeleteService;
import com.drarenor.athena.apimgmt.apiservice.ApiDesignAdvanceSearchListGetService;
import com.drarenor.athena.apimgmt.apiservice.ApiDetailGetByNameService;
import com.drarenor.athena.apimgmt.apiservice.ApiDetailGetService;
import com.drarenor.athena.apimgmt.apiservice.ApiExaminationPassedUpdateService;
import com.drarenor.athena.apimgmt.apiservice.ApiImportCheckService;
import com.drarenor.athena.apimgmt.apiservice.ApiImportService;
import com.drarenor.athena.apimgmt.apiservice.ApiListByStatusGetService;
import com.drarenor.athena.apimgmt.apiservice.ApiListGetService;
import com.drarenor.athena.apimgmt.apiservice.ApiMessageExampleFileGetService;
import com.drarenor.athena.apimgmt.apiservice.ApiMgmtDropdownMenuGetService;
import com.drarenor.athena.apimgmt.apiservice.ApiMgmtJsonReqImportGetService;
import com.drarenor.athena.apimgmt.apiservice.ApiMgmtProjectService;
import com.drarenor.athena.apimgmt.apiservice.ApiMgmtQueryDirtyDataService;
import com.drarenor.athena.apimgmt.apiservice.ApiMgmtSearchConditionListGetService;
import com.drarenor.athena.apimgmt.apiservice.ApiMgmtStandardDataExportService;
import com.drarenor.athena.apimgmt.apiservice.ApiMgmtStandardDataImportService;
import com.drarenor.athena.apimgmt.apiservice.ApiParamTextService;
import com.drarenor.athena.apimgmt.apiservice.ApiRejectUpdateService;
import com.drarenor.athena.apimgmt.apiservice.ApiReviewUpdateService;
import com.drarenor.athena.apimgmt.apiservice.ApiSearchVersionService;
import com.drarenor.athena.apimgmt.apiservice.ApiSpecBatchSaveService;
import com.drarenor.athena.apimgmt.apiservice.ApiSpecFileGetService;
import com.drarenor.athena.apimgmt.apiservice.ApiSpecRetrieveUpdateService;
import com.drarenor.athena.apimgmt.apiservice.ApiSpecSaveService;
import com.drarenor.athena.apimgmt.apiservice.ApiStatusListGetService;
import com.drarenor.athena.apimgmt.apiservice.DataNameSearchService;
import com.drarenor.athena.apimgmt.apiservice.DeleteApiService;
import com.drarenor.athena.apimgmt.apiservice.DuplicateApiGetService;
import com.drarenor.athena.apimgmt.apiservice.StandardApiQueryExportService;
import com.drarenor.athena.apimgmt.apiservice.StandardApiQueryListExportService;
import com.drarenor.athena.apimgmt.cache.GuavaLocalCache;
import com.drarenor.athena.apimgmt.common.model.dto.FileDto;
import com.drarenor.athena.apimgmt.dto.ApiBindProjectVersionReqDto;
import com.drarenor.athena.apimgmt.dto.ApiParamTextResDto;
import com.drarenor.athena.apimgmt.dto.PageReqCondition;
import com.drarenor.athena.apimgmt.dto.Pagination;
import com.drarenor.athena.apimgmt.dto.ProjectDto;
import com.drarenor.athena.apimgmt.dto.Response;
import com.drarenor.athena.apimgmt.model.ProjectVersion;
import com.drarenor.athena.apimgmt.rest.IApiMgmtService;
import com.drarenor.athena.apimgmt.service.util.DevelopmentPlatformServiceUtil;
import com.drarenor.athena.apimgmt.service.util.IamVerifyServiceUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Implements IApiMgmtService and does no business work of its own. It adds only the whitelist
 * routing, the mapping of V2 errors to code 211 and the Response wrapping for the project
 * endpoints.
 */
@Slf4j
public class ApiMgmtService implements IApiMgmtService {
    /**
     * Used only by convertJsonNodeToMap, to build the error node and turn it into a map. Jackson's
     * ObjectMapper can be shared across threads for this kind of use.
     */
    ObjectMapper mapper = new ObjectMapper();
	@Autowired
	private ApiDetailGetService apiDetailGetService;
	@Autowired
	private ApiDetailGetByNameService apiDetailGetByNameService;
	@Autowired
	private ApiSpecFileGetService apiSpecFileGetService;
	@Autowired
	private ApiMessageExampleFileGetService apiMessageExampleFileGetService;
	@Autowired
	private ApiImportCheckService apiImportCheckService;
	@Autowired
	private ApiImportService apiImportService;
	@Autowired
	private ApiCategoryGetService apiCategoryGet;
	@Autowired
	private ApiListGetService apiListGet;
	@Autowired
	private ApiMgmtSearchConditionListGetService searchConditionListGetService;
	@Autowired
	private AdvanceSearchApiListGetService advanceSearchApiListGetService;
	@Autowired
	private ApiStatusListGetService apiStatusListGetService;
	@Autowired
	private ApiListByStatusGetService apiListByStatusGetService;
	@Autowired
	private ApiReviewUpdateService apiReviewUpdateService;
	@Autowired
	private ApiDeleteService apiDeleteService;
	@Autowired
	private DeleteApiService deleteApiService;
	@Autowired
	private ApiExaminationPassedUpdateService apiExaminationPassedUpdateService;
	@Autowired
	private ApiRejectUpdateService apiRejectUpdateService;
	@Autowired
	private ApiComfirmedUpdateService apiComfirmedUpdateService;
	@Autowired
	private ApiSpecRetrieveUpdateService apiSpecRetrieveUpdateService;
	@Autowired
	private ApiDesignAdvanceSearchListGetService apiDesignAdvanceSearchListGetService;
	@Autowired
	private ApiApprovedProcessGetService apiApprovedProcessGetService;
	@Autowired
	private ApiDataNameAddService apiDataNameAddService;
	@Autowired
	private ApiDataNameDeleteService apiDataNameDeleteService;
	@Autowired
	private ApiMgmtDropdownMenuGetService dropdownMenuGetService;
	@Autowired
	private DuplicateApiGetService duplicateApiGetService;
	@Autowired
	private ApiSpecSaveService apiSpecSaveService;
	@Autowired
	private ApiMgmtJsonReqImportGetService jsonReqImportGetService;
	@Autowired
	private DataNameSearchService dataNameSearchService;
	@Autowired
	private ApiMgmtStandardDataImportService standardDataImportService;
	@Autowired
	private ApiMgmtStandardDataExportService standardDataExportService;
	@Autowired
	private ApiSearchVersionService apiSearchVersionService;
	@Autowired
	private ApiBranchGetService apiBranchGetService;
	@Autowired
	private ApiBuilderUpdateService apiBuilderUpdateService;
	@Autowired
	private ApiSpecBatchSaveService apiSpecBatchSaveService;
	@Autowired
	private StandardApiQueryExportService standardApiQueryExportService;
	@Autowired
	private StandardApiQueryListExportService standardApiQueryListExportService;
	@Autowired
	private AdvanceSearchApiListGetOtherService advanceSearchApiListGetOtherService;
	@Autowired
	private AdvanceSearchApiListGetCountService advanceSearchApiListGetCountService;
	@Autowired
	private ApiMgmtQueryDirtyDataService queryDirtyDataService;

	/**
	 * 鉴权接口
	 */
	@Autowired
	private ApiMgmtAuthService apiMgmtAuthService;

	/**
	 * Holds the user whitelist under the key authUserWhiteList, which authJudge both reads and
	 * writes. How long an entry lives is governed by that cache's own configuration.
	 */
	@Autowired
	private GuavaLocalCache guavaLocalCache;

	/**
	 * Backs the project endpoints below, whose results are wrapped in Response instead of being
	 * returned raw.
	 */
	@Autowired
	private ApiMgmtProjectService projectService;

	/**
	 * Backs getApiParamText and generateApiParamText, which also wrap results in Response.
	 */
	@Autowired
	private ApiParamTextService apiParamTextService;

	/**
	 * Static and fair, so every instance of this class shares it and waiting threads acquire it in
	 * arrival order. It serializes only the whitelist refill in authJudge, not the cache reads.
	 */
	private static final Lock LOCK = new ReentrantLock(true);

	@Override
	public Map<String, Object> apiDetailGet(DWRestfulRequest request) throws Exception {
		// The raw body string is passed on unparsed; any parsing or validation happens inside the
		// service.
		return apiDetailGetService.execute(request.getBodyAsString());
	}

	@Override
	public Map<String, Object> apiDetailGetByName(DWRestfulRequest request) throws Exception {
		return apiDetailGetByNameService.execute(request.getBodyAsString());
	}

	@Override
	public Map<String, Object> apiSpecFileGet(DWRestfulRequest request) throws Exception {
		return apiSpecFileGetService.execute(request.getBodyAsString());
	}

	@Override
	public Map<String, Object> apiMessageExampleFileGet(DWRestfulRequest request) throws Exception {
		return apiMessageExampleFileGetService.execute(request.getBodyAsString());
	}

	@Override
	public Map<String, Object> apiImportCheck(DWFile file, DWRestfulRequest request) throws Exception {
        // Copies DWFile properties into a FileDto by matching property names, so both downstream
        // services receive FileDto rather than the framework file type.
        FileDto dwFile = BeanUtil.copyProperties(file, FileDto.class);
		// Any exception thrown by authJudge itself reaches the caller, because only the V2 call
		// sits inside the try block.
		if (authJudge()){
			return apiImportCheckService.execute(dwFile);
		}else {
			try{
				// The V2 route also receives the full request, while the plain service gets only
				// the copied file.
				return apiMgmtAuthService.apiImportCheckV2(dwFile,request);
			}catch (Exception e){
				// Failures on the V2 path are not rethrown; the caller gets an ordinary map with
				// code 211 and the exception message as its description.
				return convertJsonNodeToMap(e);
			}
		}
	}

	@Override
	public Map<String, Object> apiImport(DWFile file,DWRestfulRequest request) throws Exception {
        FileDto dwFile = BeanUtil.copyProperties(file, FileDto.class);
		// Same routing as apiImportCheck: whitelisted users import directly, others go through
		// apiImportV2 with errors mapped to code 211.
		if (authJudge()){
			return apiImportService.execute(dwFile);
		}else {
			try{
				return apiMgmtAuthService.apiImportV2(dwFile,request);
			}catch (Exception e){
				return convertJsonNodeToMap(e);
			}
		}
	}

	@Override
	public ArrayList<Map<String, Object>> apiCategoryGet(DWRestfulRequest request) {
		return apiCategoryGet.execute(request.getBodyAsString());
	}

	@Override
	public ArrayList<Map<String, Object>> apiListGet(DWRestfulRequest request) throws Exception {
		return apiListGet.execute(request.getBodyAsString());
	}

	@Override
	public Map<String, Object> searchConditionListGet(DWRestfulRequest request) throws Exception {
		return searchConditionListGetService.execute(request.getBodyAsString());
	}

	@Override
	public ArrayList<Map<String, Object>> advanceSearchApiListGet(DWRestfulRequest request) throws Exception {
		return advanceSearchApiListGetService.execute(request.getBodyAsString());
	}

    @Override
    public Map<String, Object> advanceSearchApiListOtherGet(DWRestfulRequest request) throws Exception {
        // Delegates the body string to its own service, apart from the list-returning
        // advanceSearchApiListGet.
        return advanceSearchApiListGetOtherService.execute(request.getBodyAsString());
    }

    @Override
    public Map<String, Object> advanceSearchApiCount(DWRestfulRequest request) throws Exception {
        // Count variant of the advanced search, returning a map from a third, separate service.
        return advanceSearchApiListGetCountService.execute(request.getBodyAsString());
    }

    @Override
    public ArrayList<Map<String, Object>> apiStatusListGet(DWRestfulRequest request) throws Exception {
		return apiStatusListGetService.execute(request.getBodyAsString());
	}

	@Override
	public ArrayList<?> apiListByStatusGet(DWRestfulRequest request) throws Exception {
		return apiListByStatusGetService.execute(request.getBodyAsString());
	}


	@Override
	public Map<String, Object> apiReviewUpdate(DWRestfulRequest request) throws Exception {
		// Whitelisted users update the review from the body string alone, while the V2 route takes
		// the whole request.
		if (authJudge()){
			return apiReviewUpdateService.execute(request.getBodyAsString());
		}else {
			try{
				return apiMgmtAuthService.apiReviewUpdateV2(request);
			}catch (Exception e){
				return convertJsonNodeToMap(e);
			}
		}

	}

	@Override
	public Map<String, Object> apiDelete(DWRestfulRequest request) throws Exception {
		// Same whitelist routing as the other write endpoints; only the apiDeleteService field is
		// used here.
		if (authJudge()){
			return apiDeleteService.execute(request.getBodyAsString());
		}else {
			try{
				return apiMgmtAuthService.apiDeleteV2(request);
			}catch (Exception e){
				return convertJsonNodeToMap(e);
			}
		}
	}

	@Override
	public Map<String, Object> apiExaminationPassedUpdate(DWRestfulRequest request) throws Exception {
		// Routed like apiReviewUpdate; an exception from the V2 approval call becomes a code 211
		// map rather than an error response.
		if (authJudge()){
			return apiExaminationPassedUpdateService.execute(request.getBodyAsString());
		}else {
			try{
				return apiMgmtAuthService.apiExaminationPassedUpdateV2(request);
			}catch (Exception e){
				return convertJsonNodeToMap(e);
			}
		}
	}

	@Override
	public Map<String, Object> apiRejectUpdate(DWRestfulRequest request) throws Exception {
		// Routed like apiReviewUpdate, with rejection failures on the V2 path mapped to code 211.
		if (authJudge()){
			return apiRejectUpdateService.execute(request.getBodyAsString());
		}else {
			try{
				return apiMgmtAuthService.apiRejectUpdateV2(request);
			}catch (Exception e){
				return convertJsonNodeToMap(e);
			}
		}
	}

	@Override
	public Map<String, Object> apiComfirmedUpdate(DWRestfulRequest request) throws Exception {
		// Routed like apiReviewUpdate; the plain and V2 confirmation methods are two separate
		// implementations.
		if (authJudge()){
			return apiComfirmedUpdateService.execute(request.getBodyAsString());
		}else {
			try{
				return apiMgmtAuthService.apiConfirmedUpdateV2(request);
			}catch (Exception e){
				return convertJsonNodeToMap(e);
			}
		}
	}

	@Override
	public Map<String, Object> apiSpecRetrieveUpdate(DWRestfulRequest request) throws Exception {
		// Routed like apiReviewUpdate, with spec retrieval failures on the V2 path mapped to code
		// 211.
		if (authJudge()){
			return apiSpecRetrieveUpdateService.execute(request.getBodyAsString());
		}else {
			try{
				return apiMgmtAuthService.apiSpecRetrieveUpdateV2(request);
			}catch (Exception e){
				return convertJsonNodeToMap(e);
			}
		}
	}

	@Override
	public ArrayList<?> apiDesignAdvanceSearchListGet(DWRestfulRequest request) throws Exception {
		return apiDesignAdvanceSearchListGetService.execute(request.getBodyAsString());
	}

	@Override
	public Map<String, Object> apiApprovedProcessGet(DWRestfulRequest request) throws Exception {
		return apiApprovedProcessGetService.execute(request.getBodyAsString());
	}

	@Override
	public Map<String, Object> apiDataNameAdd(DWRestfulRequest request) throws Exception {
		return apiDataNameAddService.execute(request.getBodyAsString());
	}

	@Override
	public Map<String, Object> apiDataNameDelete(DWRestfulRequest request) throws Exception {
		return apiDataNameDeleteService.execute(request.getBodyAsString());
	}


	@Override
	public Map<String, Object> dropdownMenuGet(DWRestfulRequest request) {
		return dropdownMenuGetService.execute(request.getBodyAsString());
	}

	@Override
	public Map<String, Object> duplicateApiGet(DWRestfulRequest request) throws Exception {
		return duplicateApiGetService.execute(request.getBodyAsString());
	}

	@Override
	public Map<String, Object> apiSpecSave(DWRestfulRequest request) throws Exception {
		// Whitelisted users save through apiSpecSaveService from the body string; others go
		// through apiSpecSaveV2 with errors mapped to code 211.
		if (authJudge()){
			return apiSpecSaveService.execute(request.getBodyAsString());
		}else {
			try{
				return apiMgmtAuthService.apiSpecSaveV2(request);
			}catch (Exception e){
				return convertJsonNodeToMap(e);
			}
		}
	}

	@Override
	public Map<String, Object> JsonReqImportGet(DWRestfulRequest request) throws Exception {
		return jsonReqImportGetService.execute(request.getBodyAsString());
	}

	@Override
	public Map<String, Object> datanameSearchGet(String dataName) throws Exception {
        // Takes the data name as a plain string argument rather than from a request body.
        return dataNameSearchService.execute(dataName);
	}

    @Override
    public Map<String, Object> datanameSearchReload() {
		// Rebuilds the service's data-name tree set. The method returns an empty map whatever the
		// reload does, so callers learn nothing from the payload.
		dataNameSearchService.reloadDataNameToTreeSet();
        return new HashMap<String,Object>();
	}

	@Override
	public Map<String, Object> standardDateImport(DWFile file) throws Exception {
        // Unlike apiImport, there is no whitelist check here: the file is copied to a FileDto and
        // imported directly.
        FileDto dwFile = BeanUtil.copyProperties(file, FileDto.class);
		return standardDataImportService.execute(dwFile);
	}

	@Override
	public Object standardDateExport() throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<String, Object> apiVersionGet(DWRestfulRequest request) throws Exception {
		return apiSearchVersionService.execute(request.getBodyAsString());
	}

	@Override
	public Map<String, Object> apiBranchGet(DWRestfulRequest request) throws Exception {
		return apiBranchGetService.execute(request.getBodyAsString());
	}

	@Override
	public Map<String, Object> apiBuilderUpdate(DWRestfulRequest request) throws Exception {
		return apiBuilderUpdateService.execute(request.getBodyAsString());
	}

	@Override
	public Map<String, Object> apiSpecBatchSave(DWRestfulRequest request) throws Exception {
		// Batch counterpart of apiSpecSave with the same routing: plain service for whitelisted
		// users, apiSpecBatchSaveV2 otherwise.
		if (authJudge()){
			return apiSpecBatchSaveService.execute(request.getBodyAsString());
		}else {
			try{
				return apiMgmtAuthService.apiSpecBatchSaveV2(request);
			}catch (Exception e){
				return convertJsonNodeToMap(e);
			}
		}
	}

    @Override
    public Map<String, Object> standardApiQueryExport(DWRestfulRequest request) throws Exception {
        return standardApiQueryExportService.execute(request.getBodyAsString());
    }

    @Override
    public Map<String, Object> standardApiQueryListExport(DWRestfulRequest request) throws Exception {
        return standardApiQueryListExportService.execute(request.getBodyAsString());
    }

	@Override
	public List<Long> queryDirtyData(DWRestfulRequest request) {
		// The request argument is ignored; the service call takes no parameters.
		return queryDirtyDataService.queryDirtyData();
	}

	@Override
	public Response<Pagination<ProjectDto>> queryProjectPage(DWRestfulRequest request) {
		try {
			// fastjson needs the anonymous TypeReference subclass to keep the String type argument
			// of PageReqCondition, which parsing with the raw class would lose.
			PageReqCondition<String> stringPageReqCondition = JSONObject.parseObject(request.getBodyAsString(), new TypeReference<PageReqCondition<String>>() {
			});
			Pagination<ProjectDto> projectDtoPagination = projectService.queryProjectPage(stringPageReqCondition);
			return Response.buildSuccess(projectDtoPagination);
		} catch (Exception e){
			// Every exception, including a failed parse of the body, ends here as a failure
			// response that carries only the message, so this method never throws to its caller.
			log.error("queryProjectPage exception:"+e.getMessage(), e);
			return Response.buildFail(e.getMessage());
		}
	}

	@Override
	public Response<List<ProjectDto>> queryAllProject() {
		try {
			// Takes no input; the service's whole project list becomes the success payload.
			List<ProjectDto> projectDtos = projectService.queryProject();
			return Response.buildSuccess(projectDtos);
		} catch (Exception e){
			log.error("queryAllProject exception:"+e.getMessage(), e);
			return Response.buildFail(e.getMessage());
		}
	}

	@Override
	public Response<List<ProjectVersion>> queryProjectVersion(DWRestfulRequest request) {
		try {
			Map<String, Object> requestParam = request.getRequestParam();
			// projectId must be present in the query parameters. If it is missing, toString on
			// null throws NullPointerException, and a non-numeric value throws
			// NumberFormatException; both are caught below and returned as a failure. Example:
			// projectId=42 becomes the Long 42.
			List<ProjectVersion> projectVersions = projectService.queryProjectVersion(Long.valueOf(requestParam.get("projectId").toString()));
			return Response.buildSuccess(projectVersions);
		} catch (Exception e){
			log.error("queryProjectVersion exception:"+e.getMessage(), e);
			return Response.buildFail(e.getMessage());
		}
	}

	@Override
	public Response<Boolean> addProject(DWRestfulRequest request) {
		try {
			ProjectDto projectDto = JSONObject.parseObject(request.getBodyAsString(), ProjectDto.class);
			// validateFields runs before the service call, so if it throws, the failure response
			// is returned without addProject ever being reached.
			projectDto.validateFields();
			return Response.buildSuccess(projectService.addProject(projectDto));
		} catch (Exception e){
			log.error("addProject exception:"+e.getMessage(), e);
			return Response.buildFail(e.getMessage());
		}
	}

	@Override
	public Response<ProjectDto> getProjectDetail(DWRestfulRequest request) {
		try {
			Map<String, Object> requestParam = request.getRequestParam();
			// Parses projectId exactly as queryProjectVersion does, with the same failure handling
			// for a missing or non-numeric value.
			return Response.buildSuccess(projectService.getProjectDetail(Long.valueOf(requestParam.get("projectId").toString())));
		} catch (Exception e){
			log.error("getProjectDetail exception:"+e.getMessage(), e);
			return Response.buildFail(e.getMessage());
		}
	}

	@Override
	public Response<Boolean> deleteProject(DWRestfulRequest request) {
		try {
			Map<String, Object> requestParam = request.getRequestParam();
			// The Boolean from the service is wrapped as-is, so a false result is still returned
			// as a success response.
			Boolean res = projectService.deleteProject(Long.valueOf(requestParam.get("projectId").toString()));
			return Response.buildSuccess(res);
		} catch (Exception e){
			log.error("deleteProject exception:"+e.getMessage(), e);
			return Response.buildFail(e.getMessage());
		}
	}

	@Override
	public Response<Boolean> updateProject(DWRestfulRequest request) {
		try {
			ProjectDto projectDto = JSONObject.parseObject(request.getBodyAsString(), ProjectDto.class);
			// Validation runs before updateProject, just as in addProject, so an update only
			// starts once validateFields has returned.
			projectDto.validateFields();
			Boolean res = projectService.updateProject(projectDto);
			return Response.buildSuccess(res);
		} catch (Exception e){
			log.error("updateProject exception:"+e.getMessage(), e);
			return Response.buildFail(e.getMessage());
		}
	}

	@Override
	public Response<Boolean> apiBindProjectVersion(DWRestfulRequest request) {
		try {
			// No validateFields call here, unlike addProject and updateProject; the parsed DTO
			// goes straight to the service.
			ApiBindProjectVersionReqDto apiBindProjectVersionReqDto = JSONObject.parseObject(request.getBodyAsString(), ApiBindProjectVersionReqDto.class);
			Boolean res = projectService.apiBindProjectVersion(apiBindProjectVersionReqDto);
			return Response.buildSuccess(res);
		} catch (Exception e){
			log.error("apiBindProjectVersion exception:"+e.getMessage(), e);
			return Response.buildFail(e.getMessage());
		}
	}

	@Override
	public Response<ApiParamTextResDto> getApiParamText(DWRestfulRequest request) throws Exception {
		try {
			Map<String, Object> requestParam = request.getRequestParam();
			// The text id is read from the projectId query parameter and converted the same way as
			// in the project lookups.
			Long textId = Long.valueOf(requestParam.get("projectId").toString());
			ApiParamTextResDto res = apiParamTextService.getApiParamText(textId);
			return Response.buildSuccess(res);
		} catch (Exception e){
			log.error("getApiParamText exception:"+e.getMessage(), e);
			return Response.buildFail(e.getMessage());
		}
	}

	@Override
	public Response<String> generateApiParamText(DWRestfulRequest request) throws Exception {
		try {
			// The body is passed as a raw string, and the generated text becomes the success
			// payload.
			String res = apiParamTextService.generateApiParamText(request.getBodyAsString());
			return Response.buildSuccess(res);
		} catch (Exception e){
			log.error("generateApiParamText exception:"+e.getMessage(), e);
			return Response.buildFail(e.getMessage());
		}
	}

	/**
	 * 鉴权判断
	 * @return
	 * @throws Exception
	 */
	private Boolean authJudge() throws Exception {
		// Reads the token header from the current service context and casts it to String. The user
		// id resolved from this token is what the whitelist is checked against, and the same token
		// is used for any platform call below.
		String tToken = (String)DWServiceContext.getContext().getRequestHeader().get("token");
		Map<String, String> userInfo = IamVerifyServiceUtil.getUserInfo(tToken);
		String tUserId = userInfo.get("userId");

		// getIfPresent never loads a value. A missing key yields null, which CollUtil.isEmpty
		// treats the same as an empty list, so both lead to a refill attempt.
		List<String> ids = guavaLocalCache.getCache().getIfPresent("authUserWhiteList");
		//若缓存无值,则调用平台接口获取
		if (CollUtil.isEmpty(ids)){
			// Only threads that found the cache empty take the lock, so one thread fetches while
			// the others wait their turn.
			LOCK.lock();
			try {
				//双锁校验
				ids = guavaLocalCache.getCache().getIfPresent("authUserWhiteList");
				if (CollUtil.isEmpty(ids)) {
					//若组件无平台url则不必调接口获取用户
					if (StringUtils.isNotEmpty(ApiMgmtApplicationParameter._DEV_PLATE_URL)){
						// The fetched list is stored even if it is empty. An empty entry does not
						// stop later calls from trying again, because both isEmpty checks treat it
						// as missing.
						ids = DevelopmentPlatformServiceUtil.getWithAuthList(tToken,"apimgmtAuthUserWhiteList");
						guavaLocalCache.getCache().put("authUserWhiteList", ids);
					}
				}
			} finally {
				// Unlocking in finally releases the lock even when the platform call throws; that
				// exception then propagates out of authJudge to the endpoint.
				LOCK.unlock();
			}
		}

		// With no whitelist at all, including when no platform URL is configured, every user is
		// routed to the V2 services. Example: a cached list [u1, u2] with user u2 gives true, and
		// user u3 gives false.
		if (CollUtil.isNotEmpty(ids)){
			return ids.contains(tUserId);
		}else {
			return false;
		}
	}

	/**
	 * Builds the payload {code: "211", description: message} and converts it to a Map through
	 * Jackson. The code is a string, not a number, and the description is null when the exception
	 * has no message.
	 */
	protected Map<String, Object> convertJsonNodeToMap(Exception e){
		ObjectNode tResponseNode = mapper.createObjectNode();
		tResponseNode.put("code","211");
		tResponseNode.put("description",e.getMessage());
		// Logs at debug level with the thread id and concrete class, so the payload appears only
		// when debug logging is enabled for this logger.
		log.debug("[Thread.id "+ Thread.currentThread().getId() +"]接口: "+this.getClass()+", 回傳訊息: "+tResponseNode.toString());
		return mapper.convertValue(tResponseNode, new com.fasterxml.jackson.core.type.TypeReference<Map<String, Object>>() {});
	}
}
