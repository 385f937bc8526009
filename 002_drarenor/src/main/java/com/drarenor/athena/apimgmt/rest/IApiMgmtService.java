package com.drarenor.athena.apimgmt.rest;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWFile;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulRequest;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.apimgmt.dto.ApiParamTextResDto;
import com.drarenor.athena.apimgmt.dto.Pagination;
import com.drarenor.athena.apimgmt.dto.ProjectDto;
import com.drarenor.athena.apimgmt.dto.Response;
import com.drarenor.athena.apimgmt.model.ProjectVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 接口管理
 */
@DWRestfulService
public interface IApiMgmtService extends DWService {

	/**
     * 接口详情
    */
	@AllowAnonymous
	@DWRequestMapping(path = "/ApiDetail/Get", method = DWRequestMethod.POST)
    public Map<String,Object> apiDetailGet(DWRestfulRequest request)throws Exception;

	/**
     * 接口名称查询
     */
	@AllowAnonymous
	@DWRequestMapping(path = "/ApiDetail/getByName", method = DWRequestMethod.POST)
    public Map<String,Object> apiDetailGetByName(DWRestfulRequest request)throws Exception;
	
	/**
     * 接口导入检查
    */
	@DWRequestMapping(path = "/ApiImport/Check", method = DWRequestMethod.POST)
    public Map<String,Object> apiImportCheck(DWFile fileName, DWRestfulRequest request)throws Exception;
	
	/**
     * 接口导入更新
    */
	@DWRequestMapping(path = "/ApiImport/Update", method = DWRequestMethod.POST)
    public Map<String,Object> apiImport(DWFile fileName, DWRestfulRequest request)throws Exception;
	
	/**
     * 下载接口示例文件
    */
	@AllowAnonymous
	@DWRequestMapping(path = "/MessageExampleFile/Get", method = DWRequestMethod.POST)
    public Map<String,Object> apiMessageExampleFileGet(DWRestfulRequest request)throws Exception;
	
	/**
     * 下载接口规格文件
    */
	@AllowAnonymous
	@DWRequestMapping(path = "/ApiSpecFile/Get", method = DWRequestMethod.POST)
    public Map<String,Object> apiSpecFileGet(DWRestfulRequest request)throws Exception;
	
	/**
     * 接口类型或状态查询
    */
	@AllowAnonymous
	@DWRequestMapping(path = "/ApiCategory/Get", method = DWRequestMethod.GET)
    public ArrayList<?> apiCategoryGet(DWRestfulRequest request)throws Exception;
	
	/**
     * 按接口名称、分类或业务场景查询-Search
    */
	@AllowAnonymous
	@DWRequestMapping(path = "/ApiList/Get", method = DWRequestMethod.POST)
    public ArrayList<?> apiListGet(DWRestfulRequest request)throws Exception;
	
	/**
     * 接口筛选字段查询
    */
	@AllowAnonymous
	@DWRequestMapping(path = "/SearchConditionList/Get", method = DWRequestMethod.POST)
    public Map<String, Object> searchConditionListGet(DWRestfulRequest request)throws Exception;
	
	/**
     * 接口高级筛选-查询列表
    */
	@AllowAnonymous
	@DWRequestMapping(path = "/AdvanceSearchApiList/Get", method = DWRequestMethod.POST)
    public ArrayList<?> advanceSearchApiListGet(DWRestfulRequest request)throws Exception;
	
	/**
     * 接口高级筛选-查询列表和Page
    */
	@AllowAnonymous
	@DWRequestMapping(path = "/AdvanceSearchApiListOther/Get", method = DWRequestMethod.POST)
    public Map<String, Object> advanceSearchApiListOtherGet(DWRestfulRequest request)throws Exception;
	
	/**
     * 接口高级筛选-查询数量
    */
	@AllowAnonymous
	@DWRequestMapping(path = "/AdvanceSearchApiCount/Get", method = DWRequestMethod.POST)
    public Map<String, Object> advanceSearchApiCount(DWRestfulRequest request)throws Exception;
	
	/**
     * 接口状态查询
    */
	@DWRequestMapping(path = "/ApiStatusList/Get", method = DWRequestMethod.POST)
    public ArrayList<?> apiStatusListGet(DWRestfulRequest request)throws Exception;

	/**
     * 按接口状态查询
    */
	@DWRequestMapping(path = "/ApiListByStatus/Get", method = DWRequestMethod.POST)
    public ArrayList<?> apiListByStatusGet(DWRestfulRequest request)throws Exception;
	
	/**
     * 接口送审取消/通过
    */
	@DWRequestMapping(path = "/ApiReview/Update", method = DWRequestMethod.POST)
    public Map<String,Object> apiReviewUpdate(DWRestfulRequest request)throws Exception;
	
	/**
     * 接口删除
    */
	@DWRequestMapping(path = "/ApiDelete/Delete", method = DWRequestMethod.POST)
    public Map<String,Object> apiDelete(DWRestfulRequest request)throws Exception;
	
	/**
     * 接口质审通过更新
    */
	@DWRequestMapping(path = "/ApiExaminationPassed/Update", method = DWRequestMethod.POST)
    public Map<String,Object> apiExaminationPassedUpdate(DWRestfulRequest request)throws Exception;
	
	/**
     * 接口质审驳回
    */
	@DWRequestMapping(path = "/ApiReject/Update", method = DWRequestMethod.POST)
    public Map<String,Object> apiRejectUpdate(DWRestfulRequest request)throws Exception;
	
	/**
     * 接口确认修改
    */
	@DWRequestMapping(path = "/ApiComfirmed/Update", method = DWRequestMethod.POST)
    public Map<String,Object> apiComfirmedUpdate(DWRestfulRequest request)throws Exception;
	
	/**
     * 接口取回更新
    */
	@DWRequestMapping(path = "/ApiSpecRetrieve/Update", method = DWRequestMethod.POST)
    public Map<String,Object> apiSpecRetrieveUpdate(DWRestfulRequest request)throws Exception;
	
	/**
     * 设计区高级搜索接口列表
    */
	@DWRequestMapping(path = "/ApiDesignAdvanceSearchList/Get", method = DWRequestMethod.POST)
    public ArrayList<?> apiDesignAdvanceSearchListGet(DWRestfulRequest request)throws Exception;
	
	/**
     * 审批流程图
    */
	@AllowAnonymous
	@DWRequestMapping(path = "/ApiApprovedProcess/Get", method = DWRequestMethod.POST)
    public Map<String,Object> apiApprovedProcessGet(DWRestfulRequest request)throws Exception;

	/**
     * 数据名称新增
    */
	@AllowAnonymous
	@DWRequestMapping(path = "/ApiDataName/Add", method = DWRequestMethod.POST)
    public Map<String,Object> apiDataNameAdd(DWRestfulRequest request)throws Exception;
	/**
     * 数据名称删除
    */
	@DWRequestMapping(path = "/ApiDataName/Delete", method = DWRequestMethod.POST)
    public Map<String,Object> apiDataNameDelete(DWRestfulRequest request)throws Exception;
	
	/**
     * 导航栏
    */
	@AllowAnonymous
	@DWRequestMapping(path = "/DropdownMenu/Get", method = DWRequestMethod.GET)
    public Map<String,Object> dropdownMenuGet(DWRestfulRequest request)throws Exception;
	
	/**
     * 重复冲突
    */
	@DWRequestMapping(path = "/DuplicateApi/Get", method = DWRequestMethod.POST)
    public Map<String,Object> duplicateApiGet(DWRestfulRequest request)throws Exception;
	
	/**
     * 接口规格保存
    */
	@DWRequestMapping(path = "/ApiSpec/Save", method = DWRequestMethod.POST)
    public Map<String,Object> apiSpecSave(DWRestfulRequest request)throws Exception;

	/**
     * json请求体导入
    */
	@AllowAnonymous
	@DWRequestMapping(path = "/JsonReqImport/Get", method = DWRequestMethod.POST)
    public Map<String,Object> JsonReqImportGet(DWRestfulRequest request)throws Exception;

	/**
     * datamodel 关键字和用户输入key模糊查询
    */
	@AllowAnonymous
	@DWRequestMapping(path = "/ApiDateNameSearch/Get", method = DWRequestMethod.POST)
    public Map<String,Object> datanameSearchGet(String key)throws Exception;

	/**
     * datamodel 关键字数据重新加载
    */
	@AllowAnonymous
	@DWRequestMapping(path = "/ApiDateNameSearch/Reload", method = DWRequestMethod.POST)
    public Map<String,Object> datanameSearchReload()throws Exception;

	/**
     * 标准api导入
    */
	@DWRequestMapping(path = "/StandardDate/Import", method = DWRequestMethod.POST)
    public Map<String,Object> standardDateImport(DWFile fileName)throws Exception;

	/**
     * 标准api下载
    */
	@AllowAnonymous
	@DWRequestMapping(path = "/StandardDate/Export", method = DWRequestMethod.POST)
	public Object standardDateExport()throws Exception;

	/**
     * 根据版本查询接口可选指令
    */
	@AllowAnonymous
	@DWRequestMapping(path = "/ApiVersion/Get", method = DWRequestMethod.POST)
	public Map<String,Object> apiVersionGet(DWRestfulRequest request)throws Exception;

	/**
     * 接口分支查询
    */
	@AllowAnonymous
	@DWRequestMapping(path = "/ApiBranch/Get", method = DWRequestMethod.POST)
	public Map<String,Object> apiBranchGet(DWRestfulRequest request)throws Exception;

	/**
     * 接口分支升级
    */
	@AllowAnonymous
	@DWRequestMapping(path = "/ApiBuilder/Update", method = DWRequestMethod.POST)
	public Map<String,Object> apiBuilderUpdate(DWRestfulRequest request)throws Exception;

	/**
     * 接口规格批量保存
    */
	@AllowAnonymous
	@DWRequestMapping(path = "/ApiSpec/BatchSave", method = DWRequestMethod.POST)
	public Map<String,Object> apiSpecBatchSave(DWRestfulRequest request)throws Exception;

	/**
     * 标准api详情导出
    */
	@AllowAnonymous
	@DWRequestMapping(path = "/StandardApiQuery/Export", method = DWRequestMethod.POST)
	public Map<String,Object> standardApiQueryExport(DWRestfulRequest request)throws Exception;

	/**
     * 标准api列表导出
    */
	@AllowAnonymous
	@DWRequestMapping(path = "/StandardApiQueryList/Export", method = DWRequestMethod.POST)
	public Map<String,Object> standardApiQueryListExport(DWRestfulRequest request)throws Exception;

	/**
     * 查询脏数据分支标识
    */
	@AllowAnonymous
	@DWRequestMapping(path = "/dirtyData/query", method = DWRequestMethod.POST)
	List<Long> queryDirtyData(DWRestfulRequest request) throws Exception;

	/**
     * 分页查询项目
    */
	@DWRequestMapping(path = "/project/queryProjectPage", method = DWRequestMethod.POST)
	Response<Pagination<ProjectDto>> queryProjectPage(DWRestfulRequest request);

	/**
     * 查询所有项目，不进行分页
    */
	@DWRequestMapping(path = "/project/queryAllProject", method = DWRequestMethod.GET)
	Response<List<ProjectDto>> queryAllProject();

	/**
     * 查询项目版本号列表
    */
	@DWRequestMapping(path = "/project/queryProjectVersion", method = DWRequestMethod.GET)
	Response<List<ProjectVersion>> queryProjectVersion(DWRestfulRequest request);

	/**
     * 新增项目
    */
	@DWRequestMapping(path = "/project/addProject", method = DWRequestMethod.POST)
	Response<Boolean> addProject(DWRestfulRequest request) throws Exception;

	/**
     * 获取项目详情
    */
	@DWRequestMapping(path = "/project/getProjectDetail", method = DWRequestMethod.GET)
	Response<ProjectDto> getProjectDetail(DWRestfulRequest request) throws Exception;

	/**
     * 删除项目
    */
	@DWRequestMapping(path = "/project/deleteProject", method = DWRequestMethod.GET)
	Response<Boolean> deleteProject(DWRestfulRequest request) throws Exception;

	/**
     * 修改项目
    */
	@DWRequestMapping(path = "/project/updateProject", method = DWRequestMethod.POST)
	Response<Boolean> updateProject(DWRestfulRequest request) throws Exception;

	/**
     * 修改API关联的项目版本号
    */
	@DWRequestMapping(path = "/project/apiBindProjectVersion", method = DWRequestMethod.POST)
	Response<Boolean> apiBindProjectVersion(DWRestfulRequest request) throws Exception;

	/**
     * 获取文本API信息
    */
	@DWRequestMapping(path = "/api/getApiParamText", method = DWRequestMethod.GET)
	Response<ApiParamTextResDto> getApiParamText(DWRestfulRequest request) throws Exception;

	/**
     * 生成参数文本
    */
	@DWRequestMapping(path = "/api/generateApiParamText", method = DWRequestMethod.POST)
	Response<String> generateApiParamText(DWRestfulRequest request) throws Exception;
	
}
