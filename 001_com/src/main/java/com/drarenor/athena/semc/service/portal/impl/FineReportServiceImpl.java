/*
 * Manages report records and the folder tree that holds them: saving and deleting reports together
 * with their org, role and user permission rows, listing reports under a folder subtree, paged
 * search, and building a folder tree with per-folder report counts. Permission rows sit in a
 * shared relation table keyed by object type and the string form of the report id. Writes replace
 * a report's rows wholesale, and reads regroup them by report and auth type. For the current user,
 * reports are limited to those with permission rows, and their URLs may get user, department and
 * plant query parameters appended. Folder counts depend on the scene: back-management uses stored
 * per-folder counts, while the portal scene counts only reports that have permission rows.
 */
package com.drarenor.athena.semc.service.portal.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.common.ResponseBody;
import com.drarenor.athena.semc.common.ResultPageBean;
import com.drarenor.athena.semc.common.enums.BizAuthTypeEnum;
import com.drarenor.athena.semc.common.enums.BizObjectTypeEnum;
import com.drarenor.athena.semc.common.enums.BusinessSceneEnum;
import com.drarenor.athena.semc.common.enums.FolderLevelEnum;
import com.drarenor.athena.semc.common.enums.FolderTypeEnum;
import com.drarenor.athena.semc.dto.PageInfo;
import com.drarenor.athena.semc.dto.portal.FineReportQueryReq;
import com.drarenor.athena.semc.dto.portal.SaveReportUrlParamReq;
import com.drarenor.athena.semc.entity.common.BizObjAuthRel;
import com.drarenor.athena.semc.entity.common.Folder;
import com.drarenor.athena.semc.entity.portal.FineReport;
import com.drarenor.athena.semc.mapper.common.FolderMapper;
import com.drarenor.athena.semc.mapper.portal.FineReportMapper;
import com.drarenor.athena.semc.proxy.eoc.service.EocService;
import com.drarenor.athena.semc.proxy.eoc.service.model.UserDeptInfoDTO;
import com.drarenor.athena.semc.service.common.IBizObjAuthRelService;
import com.drarenor.athena.semc.service.portal.IFineReportService;
import com.drarenor.athena.semc.vo.common.BizObjAuthRelVo;
import com.drarenor.athena.semc.vo.common.FolderViewVo;
import com.drarenor.athena.semc.vo.common.ReportCountVo;
import com.drarenor.athena.semc.vo.portal.FineReportVo;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.github.linpeilie.Converter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service bean that also inherits the generic CRUD methods (updateById, removeById) for report
 * entities from the MyBatis-Plus base service.
 */
@Service
@Slf4j
public class FineReportServiceImpl extends ServiceImpl<FineReportMapper, FineReport> implements IFineReportService {

    /**
     * Gives access to the shared permission relation table. Rows for reports are told apart by
     * biz_obj_type, and their biz_obj_id holds the report id as a string.
     */
    @Resource
    private IBizObjAuthRelService bizObjAuthRelService;

    @Resource
    private EocService eocService;

    @Resource
    private FolderMapper folderMapper;

    @Resource
    private FineReportMapper fineReportMapper;

    /**
     * Mapper used to copy entities into view objects and back. The conversions here rely on it
     * creating a new target object each time.
     */
    @Resource
    private Converter converter;

    /**
     * Department levels assigned in queryDeptList and matched against a report's department config
     * flag. FIRST_LEVEL is also the fallback when the configured level has no department.
     */
    private static final int FIRST_LEVEL       = 1;
    private static final int SECOND_LEVEL       = 2;
    private static final int THIRD_LEVEL       = 3;



    /**
     * Saves a report and replaces its permission set in one transaction. The org, role and user
     * lists are merged, and each entry becomes one relation row pointing at the report.
     */
    @Override
    @Transactional
    public void addOrModFineReport(FineReport fineReport,List<BizObjAuthRelVo> org,List<BizObjAuthRelVo> role,List<BizObjAuthRelVo> user) {
        Long fineReportId = fineReport.getId();
        // A null id means a new report. The creator is taken from the logged-in user, and the id
        // is read back from the entity after the insert.
        if(Objects.isNull(fineReport.getId())){
            fineReport.setCreateUserId(AppAuthContextHolder.getContext().getAuthoredUser().getUserId());
            fineReportMapper.insertFineReport(fineReport);
            fineReportId = fineReport.getId();
        }else{
            updateById(fineReport);

            // On update, all existing permission rows for this report are deleted first, so the
            // saved set is exactly the lists passed in, not a merge with old rows.
            bizObjAuthRelService.getBaseMapper().delete(new QueryWrapper<BizObjAuthRel>().eq("biz_obj_type", BizObjectTypeEnum.FINE_REPORT.getValue()).eq("biz_obj_id",fineReport.getId()));
        }
        List<BizObjAuthRelVo> allBizObjAuthRelVoList = new ArrayList<>();
        // A null list counts as empty, so any of the three groups can be left out.
        allBizObjAuthRelVoList.addAll(org == null ? Lists.newArrayList() : org);
        allBizObjAuthRelVoList.addAll(role == null ? Lists.newArrayList() : role);
        allBizObjAuthRelVoList.addAll(user == null ? Lists.newArrayList() : user);
        // When all three lists are empty, nothing is inserted; on update this leaves the report
        // with no permission rows.
        if(CollectionUtils.isNotEmpty(allBizObjAuthRelVoList)){
            List<BizObjAuthRel> bizObjAuthRelList = new ArrayList<>();
            // The id is copied to a final local so the lambda can capture it, because fineReportId
            // is reassigned in the insert branch.
            Long finalFineReportId = fineReportId;
            allBizObjAuthRelVoList.forEach(x -> {
                BizObjAuthRel bizObjAuthRel = converter.convert(x,BizObjAuthRel.class);
                // The relation table stores object ids as strings, so the numeric report id is
                // converted, e.g. 42 becomes "42".
                bizObjAuthRel.setBizObjId(String.valueOf(finalFineReportId));
                bizObjAuthRelList.add(bizObjAuthRel);
            });
            bizObjAuthRelService.saveBatch(bizObjAuthRelList);
        }

    }


    /**
     * Deletes the report's permission rows and then the report itself, in one transaction so
     * neither delete stays without the other.
     */
    @Override
    @Transactional
    public void delFineReport(Long id) {

        //删除关联的权限
        bizObjAuthRelService.getBaseMapper().delete(new QueryWrapper<BizObjAuthRel>().eq("biz_obj_type",BizObjectTypeEnum.FINE_REPORT.getValue()).eq("biz_obj_id",id));

        removeById(id);
    }

    /**
     * Lists every report in the given folder and all of its descendant folders, each with its
     * folder name and permission lists filled in.
     */
    @Override
    public List<FineReportVo> qryFineReport(Long folderId) {
        List<Folder> folderList = folderMapper.qryCurrentAndChildFolderList(FolderTypeEnum.FINE_REPORT.getValue(),folderId);
        List<Long> folderIdList = folderList.stream().map(Folder::getId).collect(Collectors.toList());
        // Reports are fetched in one query over all collected folder ids, ordered by report_order
        // and then create_time. The final order is set again in buildFineReportVoList.
        List<FineReport> fineReportList = fineReportMapper.selectList(new QueryWrapper<FineReport>().in("folder_id",folderIdList).orderByAsc("report_order","create_time"));

        log.debug("FineReportService query fine report list, result:{}", JSONObject.toJSONString(fineReportList));

        // With no reports, an empty list is returned and the permission lookup is skipped.
        if(CollectionUtils.isEmpty(fineReportList)){
            return Lists.newArrayList();
        }

        return buildFineReportVoList(folderList, fineReportList);
    }

    /**
     * Turns report entities into view objects carrying the folder name and their org, role and
     * user permission lists. All permission rows are loaded in a single query and then split up in
     * memory.
     */
    @Override
    public List<FineReportVo> buildFineReportVoList(List<Folder> folderList, List<FineReport> fineReportList) {
        List<FineReportVo> resultFineReportList = Lists.newArrayList();

        // Maps folder id to name. Collectors.toMap throws on a duplicate folder id or a null
        // folder name, so the folder list must have unique ids and named folders.
        Map<Long,String> folderIdMap = folderList.stream().collect(Collectors.toMap(Folder::getId, Folder::getName));

        fineReportList.forEach(x->{
            FineReportVo fineReportVo = converter.convert(x,FineReportVo.class);
            fineReportVo.setFolderName(folderIdMap.get(x.getFolderId()));

            resultFineReportList.add(fineReportVo);
        });

        // Orders by folder name, then report order, then create time, with nulls last at each key.
        // E.g. two reports in folder "A" with orders 2 and 1 come out as 1, 2, and both come
        // before any report in folder "B".
        List<FineReportVo> sortedReportList = resultFineReportList.stream()
                .sorted(Comparator
                                .comparing(FineReportVo::getFolderName, Comparator.nullsLast(String::compareTo))
                                .thenComparing(FineReportVo::getReportOrder, Comparator.nullsLast(Integer::compareTo))
                                .thenComparing(FineReportVo::getCreateTime, Comparator.nullsLast(String::compareTo))
                )
                .collect(Collectors.toList());

        List<Long> reportIdList = fineReportList.stream().map(FineReport::getId).collect(Collectors.toList());
        QueryWrapper<BizObjAuthRel> cond = new QueryWrapper<BizObjAuthRel>()
                .eq("biz_obj_type", BizObjectTypeEnum.FINE_REPORT.getValue())
                .in("biz_obj_id",reportIdList);
        // Loads every report permission row whose object id is among the reports' ids, across all
        // auth types.
        List<BizObjAuthRel> bizObjAuthRelList = bizObjAuthRelService.getBaseMapper().selectList(cond);

        log.debug("FineReportService query business auth relation, result:{}",JSONObject.toJSONString(bizObjAuthRelList));

        // Reports without any permission rows keep their org, role and user lists exactly as the
        // converter produced them.
        if(CollectionUtils.isEmpty(bizObjAuthRelList)){
            return sortedReportList;
        }

        // Groups the rows by the string report id; lookups below convert each view object's id
        // with String.valueOf to match.
        Map<String,List<BizObjAuthRel>> bizObjAuthRelMap = bizObjAuthRelList.stream().collect(Collectors.groupingBy(BizObjAuthRel::getBizObjId));

        sortedReportList.forEach(x->{
            if(CollectionUtils.isNotEmpty(bizObjAuthRelMap.get(String.valueOf(x.getId())))){
                // Within one report, rows are split by auth type so each group fills the matching
                // list on the view object.
                Map<Integer,List<BizObjAuthRel>> currentBizObjAuthRelMap = bizObjAuthRelMap.get(String.valueOf(x.getId())).stream().collect(Collectors.groupingBy(BizObjAuthRel::getAuthType));
                for (Map.Entry<Integer, List<BizObjAuthRel>> entry : currentBizObjAuthRelMap.entrySet()) {

                    List<BizObjAuthRelVo> bizObjAuthRelVoList = entry.getValue().stream().map(bizObjAuthRel -> {
                        BizObjAuthRelVo bizObjAuthRelVo = converter.convert(bizObjAuthRel, BizObjAuthRelVo.class);
                        return bizObjAuthRelVo;
                    }).collect(Collectors.toList());

                    // Rows whose auth type is not org, role or user are dropped.
                    if(BizAuthTypeEnum.ORG.getValue().equals(entry.getKey())){
                        x.setOrg(bizObjAuthRelVoList);
                    }else if(BizAuthTypeEnum.ROLE.getValue().equals(entry.getKey())){
                        x.setRole(bizObjAuthRelVoList);
                    }else if(BizAuthTypeEnum.USER.getValue().equals(entry.getKey())){
                        x.setUser(bizObjAuthRelVoList);
                    }

                }
            }
        });

        return sortedReportList;
    }

    /**
     * Paged search run through the folder mapper. The row offset is (pageNum - 1) * pageSize, e.g.
     * page 3 of size 10 starts at row 20. The total count uses the same condition and tenant.
     */
    @Override
    public ResultPageBean fineReportSearch(String tenantId, FineReportQueryReq reportPageQueryReq) {
        Integer startNum = (reportPageQueryReq.getPageNum() - 1) * reportPageQueryReq.getPageSize();

        List<FineReportVo> voList = folderMapper.fineReportSearch(reportPageQueryReq.getQryCondition(),tenantId,startNum,reportPageQueryReq.getPageSize());

        Integer totalCount = folderMapper.countReportSearch(reportPageQueryReq.getQryCondition(),tenantId);
        return ResultPageBean.success(ResponseBody.getInstance(voList, PageInfo.getPageInfo(reportPageQueryReq.getPageNum(),reportPageQueryReq.getPageSize(),totalCount)));
    }

    /**
     * Lists the reports the current user can open under a folder subtree, with per-user parameters
     * added to each URL. Only reports that have permission rows from the auth service are
     * candidates.
     */
    @Override
    public List<FineReportVo> qryCurrentUserFineReport(Long folderId,String empId) {

        List<FineReportVo> resultFineReportList = Lists.newArrayList();

        List<BizObjAuthRel> bizObjAuthRelList = bizObjAuthRelService.qryBizObjAuthRel(BizObjectTypeEnum.FINE_REPORT.getValue());

        // With no permission rows, no report can qualify, so an empty list is returned before any
        // folder or report query.
        if(CollectionUtils.isEmpty(bizObjAuthRelList)){
            return resultFineReportList;
        }

        List<String> reportIdList = bizObjAuthRelList.stream().map(BizObjAuthRel::getBizObjId).collect(Collectors.toList());

        List<Folder> folderList = folderMapper.qryCurrentAndChildFolderList(FolderTypeEnum.FINE_REPORT.getValue(),folderId);

        List<Long> folderIdList = folderList.stream().map(Folder::getId).collect(Collectors.toList());

        // A report has to sit in the folder subtree and also be in the permitted id set.
        List<FineReport> fineReportList = fineReportMapper.selectList(new QueryWrapper<FineReport>().in("folder_id",folderIdList).in("id",reportIdList).orderByAsc("report_order","create_time"));

        log.debug("FineReportService query fine report list result:{}", JSONObject.toJSONString(fineReportList));

        // The employee's departments are fetched from the external org service only when at least
        // one report uses a department parameter.
        boolean existDepartment = fineReportList.stream().anyMatch(x -> x.getDepartmentConfigFlag() != null);

        Map<Integer, List<UserDeptInfoDTO>> levelDeptMap = Maps.newHashMap();
        if(existDepartment){
            List<UserDeptInfoDTO> deptInfoDTOList =  queryDeptList(empId);
            // Groups the departments by the level that queryDeptList stamped on each one, so a
            // report's department flag picks its level directly.
            levelDeptMap = deptInfoDTOList.stream().collect(Collectors.groupingBy(UserDeptInfoDTO::getLevel));
        }

        // Same id-to-name map as in buildFineReportVoList, with the same duplicate and null-name
        // limits.
        Map<Long,String> folderIdMap = folderList.stream().collect(Collectors.toMap(Folder::getId, Folder::getName));

        for(FineReport x : fineReportList){

            FineReportVo fineReportVo = converter.convert(x,FineReportVo.class);
            fineReportVo.setFolderName(folderIdMap.get(x.getFolderId()));

            // 构建URL参数
            StringBuilder reportUrl = new StringBuilder(fineReportVo.getUrl());

            // 构造用户参数
            if(x.getUserConfigFlag() != null && Constants.DEFAULT_CONFIGURED_FLAG_YES.equals(x.getUserConfigFlag())){
                // Each parameter uses "?" if the URL has no query yet and "&" otherwise. E.g. "/r"
                // becomes "/r?userId=7", and a later department id is added as
                // "&departmentId=...".
                reportUrl.append(reportUrl.toString().contains("?") ? "&" : "?").append("userId=").append(AppAuthContextHolder.getContext().getAuthoredUser().getUserId());
            }

            // 构造部门参数
            if(MapUtils.isNotEmpty(levelDeptMap) && x.getDepartmentConfigFlag() != null){
                // Falls back to the first-level department when no department sits at the report's
                // configured level; if the user has no first-level department either, no
                // department parameter is added.
                List<UserDeptInfoDTO> levelDeptList = CollectionUtils.isNotEmpty(levelDeptMap.get(x.getDepartmentConfigFlag())) ? levelDeptMap.get(x.getDepartmentConfigFlag()) : levelDeptMap.get(FIRST_LEVEL);
                // Only the first department in the chosen level's list is used when a user has
                // several.
                if(CollectionUtils.isNotEmpty(levelDeptList)){
                    reportUrl.append(reportUrl.toString().contains("?") ? "&" : "?").append("departmentId=").append(levelDeptList.get(0).getDeptId());
                }
            }

            // 构造工厂参数
            if(StringUtils.isNotBlank(x.getFactoryConfigName())){
                // The stored plant name is appended as it is stored.
                reportUrl.append(reportUrl.toString().contains("?") ? "&" : "?").append("plant=").append(x.getFactoryConfigName());
            }

            // Only the view object gets the built URL; the entity is left unchanged.
            fineReportVo.setUrl(reportUrl.toString());

            resultFineReportList.add(fineReportVo);
        }
        // Sorted with the same three-key order as buildFineReportVoList.
        return resultFineReportList.stream()
                .sorted(Comparator
                        .comparing(FineReportVo::getFolderName, Comparator.nullsLast(String::compareTo))
                        .thenComparing(FineReportVo::getReportOrder, Comparator.nullsLast(Integer::compareTo))
                        .thenComparing(FineReportVo::getCreateTime, Comparator.nullsLast(String::compareTo))
                )
                .collect(Collectors.toList());
    }

    /**
     * Fetches an employee's departments, drops duplicates by department sid, and stamps each
     * remaining one with level 1, 2 or 3. The returned objects are the ones whose level was set.
     */
    private List<UserDeptInfoDTO> queryDeptList(String empId) {

        List<UserDeptInfoDTO> noRepeatDeptList = Lists.newArrayList();
        List<UserDeptInfoDTO> deptInfoDTOList =  eocService.queryUserDeptList(empId);
        if(CollectionUtils.isNotEmpty(deptInfoDTOList)){
            // On a duplicate deptSid, the first entry wins. Order after this follows the HashMap's
            // values, not the service's order.
            Map<Long,UserDeptInfoDTO> deptInfoDTOMap = deptInfoDTOList.stream().collect(Collectors.toMap(UserDeptInfoDTO::getDeptSid,Function.identity(),(a,b)->a));
            noRepeatDeptList = Lists.newArrayList(deptInfoDTOMap.values());
            // A parent sid of 0 marks a top-level department. The peek calls set the level as each
            // stream is collected.
            List<UserDeptInfoDTO> firstLevelDeptList = noRepeatDeptList.stream().filter(x -> x.getParentDeptSid()==0L).peek(x->x.setLevel(FIRST_LEVEL)).collect(Collectors.toList());
            List<Long> firstLevelDeptSidList = firstLevelDeptList.stream().map(UserDeptInfoDTO::getDeptSid).collect(Collectors.toList());
            // Departments whose parent is a top-level department are level 2.
            List<UserDeptInfoDTO> secondLevelDeptList = noRepeatDeptList.stream().filter(x -> firstLevelDeptSidList.contains(x.getParentDeptSid())).peek(x->x.setLevel(SECOND_LEVEL)).collect(Collectors.toList());
            List<Long> secondLevelDeptSidList = secondLevelDeptList.stream().map(UserDeptInfoDTO::getDeptSid).collect(Collectors.toList());
            // Every department that is neither level 1 nor level 2 becomes level 3, including ones
            // nested deeper or whose parent is not in the list.
            List<UserDeptInfoDTO> thirdLevelDeptList = noRepeatDeptList.stream().filter(x -> !firstLevelDeptSidList.contains(x.getDeptSid()) && !secondLevelDeptSidList.contains(x.getDeptSid())).peek(x->x.setLevel(THIRD_LEVEL)).collect(Collectors.toList());
        }
        return noRepeatDeptList;
    }

    @Override
    public Boolean delFolderData() {

        return null;
    }

    /**
     * Checks whether another report already uses the same name (type 1) or URL (type 2). Any other
     * type returns false without a query.
     */
    @Override
    public boolean isReportExist(int type, FineReportVo fineReportVo) {
        QueryWrapper<FineReport> condition = new QueryWrapper<>();
        // 设置不进行验证的数据id
        if (Objects.nonNull(fineReportVo.getId())) {
            // When editing, the report's own row is excluded so it does not count as a clash with
            // itself.
            condition.ne("id",fineReportVo.getId());
        }
        // 类型 1: 代表验证名称是否存在, 2: 代表验证地址是否存在
        if (type == 1) {
            condition.eq("name", fineReportVo.getName());
            return fineReportMapper.exists(condition);
        } else if (type == 2){
            condition.eq("url", fineReportVo.getUrl());
            return fineReportMapper.exists(condition);
        }
        return false;
    }

    /**
     * Passes the folder and tenant straight to the mapper's max-order query.
     */
    @Override
    public Integer queryMaxOrder(Long folderId, String tenantId) {
        return fineReportMapper.queryMaxOrder(folderId, tenantId);
    }

    /**
     * Builds the report folder tree with child counts and report counts. Counts include reports in
     * descendant folders, and in the portal scene only reports with permission rows are counted.
     */
    @Override
    public List<FolderViewVo> qryFineReportFolder(Integer scene) {
        List<FolderViewVo> folderRespList = Lists.newArrayList();
        List<Folder> folderList = folderMapper.selectList(new QueryWrapper<Folder>().eq("obj_type",FolderTypeEnum.FINE_REPORT.getValue()).orderByAsc("folder_order"));

        // If no report folder exists, a default root folder is created and returned alone, with no
        // counts set.
        if(CollectionUtils.isEmpty(folderList)){
            Folder folder = Folder.builder().name("报表目录").objType(FolderTypeEnum.FINE_REPORT.getValue()).level(1).folderOrder(1).build();
            folderMapper.insertFolder(folder);
            FolderViewVo folderViewVo = converter.convert(folder,FolderViewVo.class);
            folderRespList.add(folderViewVo);
            return folderRespList;
        }


        List<ReportCountVo> reportCountList = folderMapper.queryFolderReportCount();
        // Per-folder report counts from the mapper. A folder without an entry counts as 0 in the
        // helpers below.
        Map<Long, Integer> folderIdMap = reportCountList.stream().collect(Collectors.toMap(ReportCountVo::getFolderId, ReportCountVo::getReportCount));


        Map<Long, List<FineReport>> authRelReportMap = Maps.newHashMap();
        // In the portal scene, reports are grouped by folder, counting only ids that appear in the
        // permission relation rows. Other scenes leave this map empty.
        if(Objects.equals(BusinessSceneEnum.PORTAL.getValue(),scene)){
            List<BizObjAuthRel> bizObjAuthRelList = bizObjAuthRelService.qryBizObjAuthRel(BizObjectTypeEnum.FINE_REPORT.getValue());
            if (CollectionUtils.isNotEmpty(bizObjAuthRelList)) {
                Set<String> reportIdSet = bizObjAuthRelList.stream().map(BizObjAuthRel::getBizObjId).collect(Collectors.toSet());
                List<FineReport> reportList = fineReportMapper.selectBatchIds(reportIdSet);
                authRelReportMap = reportList.stream().collect(Collectors.groupingBy(FineReport::getFolderId));
            }
        }

        //层级目录
        List<Folder> firstFolderList = folderList.stream().filter(x -> x.getParentFolderId()==null).collect(Collectors.toList());
        for (Folder folder : firstFolderList) {
            // Total = own reports + reports in direct children + reports in grandchildren. E.g. 2
            // + (3 + 1) + 4 = 10.
            int totalReportCount = buildTotalReportCount(folderIdMap, authRelReportMap, scene, folder);
            List<Long> secondFolderIdList = folderList.stream().filter(x -> Objects.equals(folder.getId(), x.getParentFolderId())).map(Folder::getId).collect(Collectors.toList());
            totalReportCount = AccumulatedTotalReportCount(folderIdMap, authRelReportMap, scene, secondFolderIdList, totalReportCount);
            List<Long> thirdFolderIdList = folderList.stream().filter(x -> secondFolderIdList.contains(x.getParentFolderId())).map(Folder::getId).collect(Collectors.toList());
            totalReportCount = AccumulatedTotalReportCount(folderIdMap, authRelReportMap, scene, thirdFolderIdList, totalReportCount);

            FolderViewVo folderViewVo = converter.convert(folder,FolderViewVo.class);
            // childCount counts direct subfolders only, not grandchildren.
            folderViewVo.setChildCount(secondFolderIdList.size());
            folderViewVo.setDataCount(totalReportCount);
            folderRespList.add(folderViewVo);
        }

        List<Folder> secondLevelList = folderList.stream().filter(x -> FolderLevelEnum.SECOND.getValue().equals(x.getLevel())).collect(Collectors.toList());
        for (Folder folder : secondLevelList) {
            // Second-level total = own reports + reports in direct child folders.
            int totalReportCount = buildTotalReportCount(folderIdMap, authRelReportMap, scene, folder);
            List<Long> thirdFolderIdList = folderList.stream().filter(x -> Objects.equals(folder.getId(), x.getParentFolderId())).map(Folder::getId).collect(Collectors.toList());
            totalReportCount = AccumulatedTotalReportCount(folderIdMap, authRelReportMap, scene, thirdFolderIdList, totalReportCount);

            FolderViewVo folderViewVo = converter.convert(folder,FolderViewVo.class);
            folderViewVo.setChildCount(thirdFolderIdList.size());
            folderViewVo.setDataCount(totalReportCount);
            folderRespList.add(folderViewVo);
        }

        List<Folder> thirdLevelList = folderList.stream().filter(x -> FolderLevelEnum.THIRD.getValue().equals(x.getLevel())).collect(Collectors.toList());
        for (Folder folder : thirdLevelList){
            FolderViewVo folderViewVo = converter.convert(folder,FolderViewVo.class);
            // Third-level folders count only their own reports: the stored count in
            // back-management, otherwise the number of permitted reports in that folder.
            if(Objects.equals(BusinessSceneEnum.BACK_MANAGEMENT.getValue(),scene)){
                folderViewVo.setDataCount(folderIdMap.get(folder.getId()));
            }else {
                folderViewVo.setDataCount(!Objects.isNull(authRelReportMap.get(folder.getId())) ? authRelReportMap.get(folder.getId()).size() : 0);
            }
            folderRespList.add(folderViewVo);

        }

        // The flat list holds every folder once, and the tree is linked by pointing children lists
        // into that same list. Only the roots are returned.
        List<FolderViewVo> firstFolderViewList = folderRespList.stream().filter(x -> x.getParentFolderId() == null).collect(Collectors.toList());
        buildTree(firstFolderViewList,folderRespList);

        return firstFolderViewList;
    }

    /**
     * Recursively attaches to each parent the folders whose parent id equals its id. Folders with
     * no children keep whatever children value the converter gave them.
     */
    private void buildTree(List<FolderViewVo> parentFolderList, List<FolderViewVo> allFolderList) {
        for (FolderViewVo parent : parentFolderList) {
            List<FolderViewVo> childFolderList = allFolderList.stream().filter(x -> parent.getId().equals(x.getParentFolderId())).collect(Collectors.toList());

            if(!CollectionUtils.isEmpty(childFolderList)){
                parent.setChildren(childFolderList);
                buildTree(childFolderList,allFolderList);
            }
        }
    }

    /**
     * One folder's own count for the scene: the stored count in back-management, otherwise the
     * size of its permitted-report group. A missing entry gives 0.
     */
    private int buildTotalReportCount(Map<Long, Integer> folderIdMap, Map<Long, List<FineReport>> authRelReportMap, Integer scene, Folder folder) {
        if (Objects.equals(BusinessSceneEnum.BACK_MANAGEMENT.getValue(), scene)) {
            return MapUtils.isNotEmpty(folderIdMap) && !Objects.isNull(folderIdMap.get(folder.getId())) ? folderIdMap.get(folder.getId()) : 0;
        } else {
            return MapUtils.isNotEmpty(authRelReportMap) && !Objects.isNull(authRelReportMap.get(folder.getId())) ? authRelReportMap.get(folder.getId()).size() : 0;
        }
    }

    /**
     * Adds the counts of the given folders to a running total for the scene. An empty list returns
     * the total unchanged.
     */
    private int AccumulatedTotalReportCount(Map<Long, Integer> folderIdMap, Map<Long, List<FineReport>> authRelReportMap, Integer scene, List<Long> folderIdList, int totalReportCount) {
        if (CollectionUtils.isEmpty(folderIdList)) {
            return totalReportCount;
        }
        for (Long id : folderIdList) {
            // Only back-management or portal add anything. In any other scene the total passes
            // through unchanged.
            if (BusinessSceneEnum.BACK_MANAGEMENT.getValue().equals(scene) && !MapUtils.isEmpty(folderIdMap) && !Objects.isNull(folderIdMap.get(id))){
                totalReportCount += folderIdMap.get(id);
            }
            if (BusinessSceneEnum.PORTAL.getValue().equals(scene) && !MapUtils.isEmpty(authRelReportMap) && !Objects.isNull(authRelReportMap.get(id))){
                totalReportCount += authRelReportMap.get(id).size();
            }
        }
        return totalReportCount;
    }


    /**
     * Writes the URL parameter settings to every report id in the request in one batch, recording
     * the current user as the updater.
     */
    @Override
    public void saveReportUrlParam(SaveReportUrlParamReq saveReportUrlParamReq) {
        fineReportMapper.batchUpdateParam(saveReportUrlParamReq,saveReportUrlParamReq.getIds(),AppAuthContextHolder.getContext().getAuthoredUser().getUserId());
    }

    /**
     * Loads one report. Back-management gets it directly; any other scene returns null unless the
     * id appears among the report permission rows.
     */
    @Override
    public FineReport queryFineReportById(Long reportId,Integer scene) {

        FineReport fineReport = null;

        if(BusinessSceneEnum.BACK_MANAGEMENT.getValue().equals(scene)){
            fineReport = fineReportMapper.selectOne(new QueryWrapper<FineReport>().eq("id",reportId));
        }else {
            List<BizObjAuthRel> bizObjAuthRelList = bizObjAuthRelService.qryBizObjAuthRel(BizObjectTypeEnum.FINE_REPORT.getValue());
            if (CollectionUtils.isEmpty(bizObjAuthRelList)) {
                return null;
            }

            // The ids in the relation rows are strings, so the requested id is converted before
            // comparing.
            boolean existFlag = bizObjAuthRelList.stream().anyMatch(x -> String.valueOf(reportId).equals(x.getBizObjId()));
            if (!existFlag) {
                return null;
            }

            fineReport = fineReportMapper.selectOne(new QueryWrapper<FineReport>().eq("id",reportId));

        }
        return fineReport;
    }



}
