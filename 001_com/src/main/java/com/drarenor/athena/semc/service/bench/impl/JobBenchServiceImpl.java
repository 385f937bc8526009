package com.drarenor.athena.semc.service.bench.impl;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.EasyExcelFactory;
import com.alibaba.excel.ExcelReader;
import com.alibaba.excel.event.SyncReadListener;
import com.alibaba.excel.read.metadata.ReadSheet;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.dto.portal.QueryImportRecordReq;
import com.drarenor.athena.semc.entity.bench.JobBench;
import com.drarenor.athena.semc.entity.bench.JobBenchCustom;
import com.drarenor.athena.semc.entity.bench.JobBenchImport;
import com.drarenor.athena.semc.entity.portal.LabelSystemCustom;
import com.drarenor.athena.semc.entity.portal.LabelSystemData;
import com.drarenor.athena.semc.env.EnvProperties;
import com.drarenor.athena.semc.mapper.bench.JobBenchCustomMapper;
import com.drarenor.athena.semc.mapper.bench.JobBenchImportMapper;
import com.drarenor.athena.semc.mapper.bench.JobBenchMapper;
import com.drarenor.athena.semc.mapper.portal.LabelSystemDataMapper;
import com.drarenor.athena.semc.proxy.mdc.MdcService;
import com.drarenor.athena.semc.proxy.trans.service.TranslateService;
import com.drarenor.athena.semc.service.bench.JobBenchService;
import com.drarenor.athena.semc.service.mobile.MobileUserAuthService;
import com.drarenor.athena.semc.service.portal.IImportRecordService;
import com.drarenor.athena.semc.service.portal.LabelSystemCustomService;
import com.drarenor.athena.semc.util.DateUtils;
import com.drarenor.athena.semc.util.Utils;
import com.drarenor.athena.semc.vo.bench.JobBenchExportVo;
import com.drarenor.athena.semc.vo.bench.JobBenchImportVo;
import com.drarenor.athena.semc.vo.bench.JobBenchSaveVO;
import com.drarenor.athena.semc.vo.bench.OrderBenchLaneVO;
import com.drarenor.athena.semc.vo.bench.OrderLaneJobVO;
import com.drarenor.athena.semc.vo.common.UserAuthSystemLabelVo;
import com.drarenor.athena.semc.vo.portal.ImportExcelResp;
import com.drarenor.athena.semc.vo.portal.LabelSystemAllVo;
import com.drarenor.dap.middleware.dmc.DMC;
import com.drarenor.dap.middleware.dmc.model.ShareInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Inherits generic CRUD on JobBench from the MyBatis-Plus ServiceImpl, but the methods here call
 * the injected mappers directly.
 */
@Service
public class JobBenchServiceImpl extends ServiceImpl<JobBenchMapper, JobBench> implements JobBenchService {

    private static final Logger log = LoggerFactory.getLogger(JobBenchServiceImpl.class);
    @Autowired
    JobBenchMapper jobBenchMapper;

    /**
     * Mapper for JobBenchCustom rows, each tying a bench or lane id (column bench_id) to a system
     * id with a label index.
     */
    @Autowired
    JobBenchCustomMapper jobBenchCustomMapper;

    @Resource
    private TranslateService translateService;

    @Resource
    private EnvProperties envProperties;

    @Autowired
    MdcService mdcService;

    @Autowired
    private LabelSystemCustomService labelSystemCustomService;

    @Resource
    private IImportRecordService importRecordService;

    @Resource
    private JobBenchImportMapper jobBenchImportMapper;

    @Resource
    MobileUserAuthService mobileUserAuthService;

    @Resource
    LabelSystemDataMapper labelSystemDataMapper;

    /**
     * 查询所有工作台
     *
     * @return
     */
    public List<JobBench> getBenchList(JobBench req) {
        // 查询工作台
        List<JobBench> jobBenchList = selectByName(req);
        // Delegates unchanged to selectByName, so results are ordered by label_index ascending and
        // filtered by whichever of name, excluded id and parent id are set on req.
        return jobBenchList;
    }

    /**
     * 查询所有工作台
     *
     * @return
     */
    @Override
    public List<JobBench> queryAllBench(List<Long> customIdList, List<Long> allSystemIdList) {
        // 查询工作台
        JobBench req = new JobBench();
        // Parent id 0 selects top-level benches. Each one is expanded in place by getBenchChild,
        // which also appends the system id of every leaf job to allSystemIdList, so the caller
        // must pass a mutable list to collect them.
        req.setParentId(0L);
        List<JobBench> jobBenchList = getBenchList(req);
        // An empty or null query result yields a fresh empty list instead of the mapper's value.
        if (CollectionUtils.isEmpty(jobBenchList)) {
            return new ArrayList<>();
        }
        for (JobBench jobBench : jobBenchList) {
            getBenchChild(jobBench, customIdList, allSystemIdList);
        }
        return jobBenchList;
    }

    /**
     * 查询模板工作台
     *
     * @return
     */
    @Override
    public List<JobBench> queryTempBenchList() {
        List<Long> parentIdList = new ArrayList<>();
        parentIdList.add(0L);
        // Only parent id 0 is passed, so just top-level template benches are selected.
        return jobBenchMapper.selectBenchByTemp(parentIdList, null);
    }

    /**
     * 查询用户所有工作台
     *
     * @return
     */
    @Override
    public List<JobBench> queryAuthAllBench(List<Long> customIdList) {
        //业务待办
        LabelSystemAllVo req = new LabelSystemAllVo();
        req.setDataCategoryList(Collections.singletonList(Constants.DataCategoryEnum.BUSINESS_TODO.getVal()));
        List<LabelSystemCustom> systemCustomList = labelSystemCustomService.queryCustomSystem(req);
        List<Long> businessTodoIdList = systemCustomList.stream().map(LabelSystemCustom::getId).collect(Collectors.toList());

        customIdList.addAll(businessTodoIdList);
        //手机授权功能
        List<Long> allBenchSystemIdList = new ArrayList<>();
        // 查询所有工作台
        List<JobBench> jobBenchList = queryAllBench(null, allBenchSystemIdList);
        // allBenchSystemIdList was filled by queryAllBench with every leaf job's system id.
        // Duplicates are dropped through a set before the label data lookup, and any system ids
        // the mobile auth service grants are appended to customIdList as well.
        if (CollectionUtils.isNotEmpty(allBenchSystemIdList)) {
            HashSet<Long> customIdSet = new HashSet<>(allBenchSystemIdList);
            List<LabelSystemData> systemDataList = labelSystemDataMapper.queryBySystemIdList(customIdSet);
            UserAuthSystemLabelVo authSystemLabelVo = mobileUserAuthService.buildSystemIdApp(systemDataList);
            if (null != authSystemLabelVo && CollectionUtils.isNotEmpty(authSystemLabelVo.getPermSystemIdList())) {
                customIdList.addAll(authSystemLabelVo.getPermSystemIdList());
            }
        }

        //有权限的工作台
        List<JobBench> jobUserBenchList = new ArrayList<>();
        // Only benches whose children were loaded as lanes are considered. A bench with no
        // children received a jobList instead of a laneList from getBenchChild, so it is skipped
        // here.
        for (JobBench jobBench : jobBenchList) {
            if (CollectionUtils.isEmpty(jobBench.getLaneList())) {
                continue;
            }
            //工作台包含的作业
            List<Long> laneSystemIdList = getAllSystemId(jobBench);
            // A bench is kept only when at least one of its job system ids is in the enlarged
            // customIdList. For example, job ids [11, 12] against custom ids [12, 40] keep the
            // bench.
            Boolean isPermissionAll = CollectionUtils.containsAny(laneSystemIdList, customIdList);
            if (!isPermissionAll) {
                continue;
            }
            boolean flag = laneSystemIdList.stream().allMatch(x -> businessTodoIdList.contains(x));
            if (flag) {
                jobBench.setNeedDetermineHidden(Boolean.TRUE);
            }
            //有权限的作业
            List<JobBench> laneList = new ArrayList<>();
            for (JobBench lean : jobBench.getLaneList()) {
                //包含所有业务待办
                List<Long> ngSystemIdList = lean.getJobList().stream().map(JobBenchCustom::getSystemId).collect(Collectors.toList());
                boolean isToDoSystemId = ngSystemIdList.stream().anyMatch(businessTodoIdList::contains);
                for (JobBenchCustom job : lean.getJobList()) {
                    // Permission is reset to false first and set true only when the system id is
                    // in customIdList, so the value depends only on that list.
                    job.setIsPermission(false);
                    if (customIdList.contains(job.getSystemId())) {
                        job.setIsPermission(true);
                    }
                    //所有作业至少有一个无权限
                    if (isToDoSystemId && !businessTodoIdList.contains(job.getSystemId()) && !job.getIsPermission()) {
                        jobBench.setNeedDetermineHidden(Boolean.TRUE);
                    }

                    //所有作业有一个有权限
                    if (isToDoSystemId && !businessTodoIdList.contains(job.getSystemId()) && job.getIsPermission()) {
                        jobBench.setNeedDetermineHidden(Boolean.FALSE);
                    }
                    if (businessTodoIdList.contains(job.getSystemId())) {
                        job.setLabelDataCategory(Constants.DataCategoryEnum.BUSINESS_TODO.getVal());
                    }
                }
                // Every lane is kept, including lanes with no permitted job; filtering happens
                // only at the bench level above.
                laneList.add(lean);
            }
            jobBench.setLaneList(laneList);
            jobUserBenchList.add(jobBench);
        }
        return jobUserBenchList;
    }

    /**
     * Flattens the system ids of all jobs across the bench's lanes, skipping lanes whose job list
     * is null or empty; duplicates are kept. Requires a non-null laneList.
     */
    public List<Long> getAllSystemId(JobBench jobBench) {
        List<Long> systemIdList = new ArrayList<>();
        for (JobBench lean : jobBench.getLaneList()) {
            if (CollectionUtils.isNotEmpty(lean.getJobList())) {
                List<Long> systemIds = lean.getJobList().stream().map(JobBenchCustom::getSystemId).collect(Collectors.toList());
                systemIdList.addAll(systemIds);
            }
        }
        return systemIdList;
    }

    /**
     * 递归获取子工作台
     *
     * @param jobBench
     */
    public void getBenchChild(JobBench jobBench, List<Long> systemIdList, List<Long> allSystemIdList) {
        // 查询泳道
        JobBench req = new JobBench();
        // Children are looked up by parent id. A node with no children is treated as a leaf and
        // gets its jobs loaded; otherwise its children become its laneList and each is expanded
        // recursively. Depth is unbounded, and every node costs at least one query.
        req.setParentId(jobBench.getId());
        List<JobBench> jobBenchList = getBenchList(req);
        if (CollectionUtils.isEmpty(jobBenchList)) {
            // 查询泳道job
            List<JobBenchCustom> jobBenchCustomList = jobBenchCustomMapper.selectBenchJob(systemIdList, jobBench.getId());
            // Leaf job system ids are appended to the shared allSystemIdList, which accumulates
            // across the whole recursion.
            if (CollectionUtils.isNotEmpty(jobBenchCustomList)) {
                List<Long> systemIds = jobBenchCustomList.stream().map(JobBenchCustom::getSystemId).collect(Collectors.toList());
                allSystemIdList.addAll(systemIds);
            }
            // jobList receives whatever the mapper returned, including an empty result.
            jobBench.setJobList(jobBenchCustomList);
        } else {
            jobBench.setLaneList(jobBenchList);
            for (JobBench jobBenchChild : jobBenchList) {
                getBenchChild(jobBenchChild, systemIdList, allSystemIdList);
            }
        }
    }

    /**
     * 翻译作业名称
     *
     * @param jobBenchCustomList
     */
    public void transJobName(List<JobBenchCustom> jobBenchCustomList) {
        for (JobBenchCustom jobBenchCustom : jobBenchCustomList) {
            // Each job's nameZh is overwritten in place with the cached translation, so callers
            // see translated names on the same objects.
            String name = translateService.translateTextCache(jobBenchCustom.getNameZh(), "");
            jobBenchCustom.setNameZh(name);
        }
    }

    /**
     * 保存工作台
     *
     * @param jobBench
     * @return
     */
    @Override
    @Transactional
    public Long saveBench(JobBench jobBench) {
        // A non-null id updates the existing row. Otherwise the row is inserted under the current
        // user's tenant, and MyBatis-Plus fills the generated id into the entity, so the returned
        // id is set in both cases.
        if (null != jobBench.getId()) {
            jobBenchMapper.updateById(jobBench);
        } else {
            jobBench.setTenantId(AppAuthContextHolder.getContext().getAuthoredUser().getTenantId());
            jobBenchMapper.insert(jobBench);
        }
        return jobBench.getId();
    }

    /**
     * 查询泳道
     *
     * @param req
     * @return
     */
    @Override
    public List<JobBench> selectByName(JobBench req) {
        // Results are always sorted by label_index ascending, and each filter applies only when
        // its field is set. A non-null id is excluded through notIn, so name 'A' with id 5 finds
        // the other benches named 'A'.
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.orderByAsc("label_index");
        if (StringUtils.isNotEmpty(req.getName())) {
            queryWrapper.eq("name", req.getName());
        }
        if (null != req.getId()) {
            queryWrapper.notIn("id", req.getId());
        }
        if (null != req.getParentId()) {
            queryWrapper.eq("parent_id", req.getParentId());
        }
        return jobBenchMapper.selectList(queryWrapper);
    }

    /**
     * 保存泳道作业
     *
     * @param saveVO
     * @return
     */
    @Override
    @Transactional
    public Integer saveJobList(JobBenchSaveVO saveVO) {
        // 删除所有
        QueryWrapper queryWrapper = new QueryWrapper();
        // Replaces the job list of a bench: all existing links for the bench id are deleted, then
        // the new list is inserted. With a null bench id the delete carries no bench condition.
        if (null != saveVO.getBenchId()) {
            queryWrapper.eq("bench_id", saveVO.getBenchId());
        }
        jobBenchCustomMapper.delete(queryWrapper);
        // An empty or null system id list leaves the bench with no jobs and returns null rather
        // than a count.
        if (CollectionUtils.isEmpty(saveVO.getSystemIdList())) {
            return null;
        }
        // packageBenchCustom gives each new link a label index equal to its list position, so the
        // list order becomes the stored order.
        return jobBenchCustomMapper.insertBatch(packageBenchCustom(saveVO));
    }

    /**
     * 查询业务工作台
     *
     * @param req
     * @return
     */
    @Override
    public List<JobBenchCustom> selectBySystem(JobBenchSaveVO req) {
        QueryWrapper queryWrapper = new QueryWrapper();
        // Filters links by bench id and by system ids when they are given, ordered by label_index;
        // with neither set, no filter is applied.
        queryWrapper.orderByAsc("label_index");
        if (null != req.getBenchId()) {
            queryWrapper.eq("bench_id", req.getBenchId());
        }
        if (CollectionUtils.isNotEmpty(req.getSystemIdList())) {
            queryWrapper.in("system_id", req.getSystemIdList());
        }
        return jobBenchCustomMapper.selectList(queryWrapper);
    }


    /**
     * 删除业务工作台
     *
     * @param saveVO
     * @return
     */
    @Override
    @Transactional
    public Integer delLaneJob(JobBenchSaveVO saveVO) {
        // 删除所有
        QueryWrapper queryWrapper = new QueryWrapper();
        // Conditions combine with AND: a single bench id, a system id list and a list of bench ids
        // each add a clause.
        if (null != saveVO.getBenchId()) {
            queryWrapper.eq("bench_id", saveVO.getBenchId());
        }
        // The system id clause is added under the same bench id check, so it only applies when a
        // bench id is given.
        if (null != saveVO.getBenchId()) {
            queryWrapper.in("system_id", saveVO.getSystemIdList());
        }
        if (CollectionUtils.isNotEmpty(saveVO.getBenchIdList())) {
            queryWrapper.in("bench_id", saveVO.getBenchIdList());
        }
        // Returns the number of deleted link rows.
        return jobBenchCustomMapper.delete(queryWrapper);
    }

    /**
     * 清空工作台以及泳道
     *
     * @param id
     * @return
     */
    @Override
    @Transactional
    public Integer delBeanLane(Long id) {
        // getJobBenchList returns the bench plus its direct children only, so grandchildren and
        // their links are not collected. When neither the bench nor any child exists, null is
        // returned without deleting anything.
        List<JobBench> jobBenchList = getJobBenchList(id);
        if (CollectionUtils.isEmpty(jobBenchList)) {
            return null;
        }
        List<Long> benchIdList = jobBenchList.stream().map(JobBench::getId).collect(Collectors.toList());
        // Bench and lane rows are removed first, then every job link whose bench_id is one of
        // those ids. Both steps run in the same transaction, so a runtime failure rolls back both.
        jobBenchMapper.deleteBatchIds(benchIdList);
        JobBenchSaveVO saveVO = new JobBenchSaveVO();
        saveVO.setBenchIdList(benchIdList);
        return delLaneJob(saveVO);
    }

    /**
     * 保存工作台顺序
     *
     * @param req
     * @return
     */
    @Override
    @Transactional
    public Integer orderBenchLane(OrderBenchLaneVO req) {
        // A null id is treated as 0, the top level. The mapper receives the ordered id list, the
        // parent id and the current tenant.
        String tenantId = AppAuthContextHolder.getContext().getAuthoredUser().getTenantId();
        if (null == req.getId()) {
            req.setId(0L);
        }
        List<JobBench> jobBenchList = jobBenchMapper.selectBenchList(req.getBenchLaneList(), req.getId(), tenantId);
        // Position in the request list becomes the new label index. For example, [7, 3, 9] maps 7
        // to 0, 3 to 1 and 9 to 2.
        Map<Long, Integer> benchIndexMap = addBenchIndex(req.getBenchLaneList());
        // 更新顺序
        for (JobBench jobBench : jobBenchList) {
            Integer labelIndex = benchIndexMap.get(jobBench.getId());
            // Rows whose id is absent from the request list keep their current index and are not
            // written.
            if (null != labelIndex) {
                jobBench.setLabelIndex(labelIndex);
                jobBenchMapper.updateById(jobBench);
            }
        }
        // The result is always null; callers get no count of updated rows.
        return null;
    }

    /**
     * 更新工作台作业顺序
     *
     * @param req
     * @return
     */
    @Override
    @Transactional
    public Integer orderLaneJob(OrderLaneJobVO req) {
        // Moving a job: when both the old bench and the old system id are given, that single link
        // is removed first. Then the target bench's whole job list is replaced by nowSystemIdList,
        // whose order sets the new label indexes.
        if (null != req.getOldBenchId() && null != req.getOldSystemId()) {
            JobBenchSaveVO jobVO = new JobBenchSaveVO();
            jobVO.setBenchId(req.getOldBenchId());
            List<Long> systemIdList = new ArrayList<>();
            systemIdList.add(req.getOldSystemId());
            jobVO.setSystemIdList(systemIdList);
            // This self-call bypasses the Spring proxy, so the delete joins the current
            // transaction rather than starting its own.
            this.delLaneJob(jobVO);
        }

        JobBenchSaveVO saveVO = new JobBenchSaveVO();
        saveVO.setBenchId(req.getNowBenchId());
        saveVO.setSystemIdList(req.getNowSystemIdList());
        return saveJobList(saveVO);
    }


    /**
     * 添加顺序
     *
     * @param benchLaneList
     * @return
     */
    public Map<Long, Integer> addBenchIndex(List<Long> benchLaneList) {
        // A duplicated id keeps its last position because put overwrites. For example, [5, 8, 5]
        // gives 5 the index 2 and 8 the index 1. A null list throws NullPointerException.
        Map<Long, Integer> benchIndexMap = new HashMap<>();
        int i = 0;
        for (Long benchLaneId : benchLaneList) {
            benchIndexMap.put(benchLaneId, i);
            i++;
        }
        return benchIndexMap;
    }

    /**
     * Returns the bench with the given id followed by its direct children in label_index order. A
     * missing bench is left out, so the list may hold only children or be empty.
     */
    public List<JobBench> getJobBenchList(Long id) {
        List<JobBench> jobBenchList = new ArrayList<>();
        JobBench jobBench = jobBenchMapper.selectById(id);
        if (null != jobBench) {
            jobBenchList.add(jobBench);
        }
        JobBench req = new JobBench();
        req.setParentId(id);
        List<JobBench> jobBenchChildList = selectByName(req);
        if (CollectionUtils.isNotEmpty(jobBenchChildList)) {
            jobBenchList.addAll(jobBenchChildList);
        }
        return jobBenchList;
    }

    /**
     * 赋值
     *
     * @param saveVO
     * @return
     */
    public List<JobBenchCustom> packageBenchCustom(JobBenchSaveVO saveVO) {
        // Each system id becomes a new link to saveVO's bench id, with label index 0, 1, 2 and so
        // on by position and the current user's tenant; the list must be non-null.
        List<JobBenchCustom> jobBenchCustoms = new ArrayList<>();
        int i = 0;
        for (Long systemId : saveVO.getSystemIdList()) {
            JobBenchCustom jobBenchCustom = new JobBenchCustom();
            jobBenchCustom.setBenchId(saveVO.getBenchId());
            jobBenchCustom.setSystemId(systemId);
            jobBenchCustom.setTenantId(AppAuthContextHolder.getContext().getAuthoredUser().getTenantId());
            jobBenchCustom.setLabelIndex(i);
            i++;
            jobBenchCustoms.add(jobBenchCustom);
        }
        return jobBenchCustoms;
    }

    /**
     * Downloads the file by id and parses the first sheet with two header rows, so data starts on
     * the third row. Each row is mapped to JobBenchImportVo through a synchronous listener that
     * collects rows in memory.
     */
    @Override
    public List<JobBenchImportVo> readExcel(String fileId) {
        DMC dmcInstance = mdcService.buildDmc();
        byte[] byteArray;
        try {
            byteArray = dmcInstance.download(fileId);
            ByteArrayInputStream input = new ByteArrayInputStream(byteArray);

            SyncReadListener excelListener = new SyncReadListener();

            // finish runs after read to release the reader. Any failure in download or parsing is
            // logged and rethrown as a RuntimeException wrapping the cause.
            ExcelReader excelReader = EasyExcelFactory.read(input).build();
            excelReader.read(new ReadSheet[]{EasyExcelFactory.readSheet(0)
                    .head(JobBenchImportVo.class)
                    .headRowNumber(2)
                    //不能省略读取监听器
                    .registerReadListener(excelListener)
                    .build()});
            excelReader.finish();
            List<JobBenchImportVo> excelVoList = mdcService.doReadSync(excelListener);
            return excelVoList;
        } catch (Exception e) {
            log.error("JobBenchImport read excel occur error", e);
            throw new RuntimeException(e);
        }
    }


    /**
     * 批量导入作业名称
     *
     * @param jobBenchImportVoList
     * @return
     */
    @Override
    @Transactional
    public ImportExcelResp importReport(List<JobBenchImportVo> jobBenchImportVoList) {
        // Processes rows in file order. Each row is validated against existing top-level bench
        // names, the job-name lookup and the jobs already accepted for the same bench and lane,
        // and only valid rows are written. Every row, passed or failed, goes into the result file
        // with its failure text.
        ImportExcelResp excelResp = new ImportExcelResp();
        Map<String, LabelSystemCustom> systemCustomMap = new HashMap<>();//作业名称名称，作业map
        Map<String, List<String>> jobNameMap = new HashMap<>();//（工作台_泳道） 作业map
        Map<String, Long> benchNameIdMap = new HashMap<>();//工作台名称ID map
        Map<String, Long> laneIdMap = new HashMap<>();//泳道名称，ID map
        //查作业名称
        LabelSystemAllVo req = new LabelSystemAllVo();
        List<Integer> dataCategoryList = new ArrayList<>();
        dataCategoryList.add(Constants.DataCategoryEnum.CATEGORY_APP.getVal());
        dataCategoryList.add(Constants.DataCategoryEnum.CATEGORY_WORK.getVal());
        req.setDataCategoryList(dataCategoryList);
        List<LabelSystemCustom> systemCustomList = labelSystemCustomService.queryCustomList(req);
        if (CollectionUtils.isNotEmpty(systemCustomList)) {
            // Jobs are keyed by Chinese name; when two systems share a name, the first one
            // returned wins, and imports resolve that name to it.
            systemCustomMap = systemCustomList.stream().collect(Collectors.toMap(LabelSystemCustom::getNameZh, Function.identity(), (a, b) -> a));
        }
        List<String> benchNameList = new ArrayList<>();
        Integer benchIndex = 0;
        // New benches continue after the existing top-level ones, from the label index of the last
        // row returned plus one. For example, a last index of 4 makes new benches start at 5; with
        // no benches the start is 0. Existing names are collected so that a row naming one is
        // rejected.
        List<JobBench> jobBenchList = jobBenchMapper.selectBenchList(new ArrayList<>(), 0L, Utils.getTenantId());
        if (CollectionUtils.isNotEmpty(jobBenchList)) {
            benchIndex = jobBenchList.get(jobBenchList.size() - 1).getLabelIndex() + 1;
            benchNameList = jobBenchList.stream().map(JobBench::getName).collect(Collectors.toList());
        }
        int successNum = 0;
        int failNum = 0;
        Integer laneIndex = 0;
        Integer jobIndex = 0;
        for (JobBenchImportVo jobBenchImportVo : jobBenchImportVoList) {
            // Each failure message ends with a comma, and the last character is cut off, so
            // messages 'a,' and 'b,' give 'a,b'.
            StringBuilder errorSb = validateData(jobBenchImportVo, benchNameList, systemCustomMap, jobNameMap);
            if (StringUtils.isNotBlank(errorSb.toString())) {
                failNum++;
                jobBenchImportVo.setFailDesc(errorSb.substring(0, errorSb.length() - 1));
                continue;
            }

            //写入初始化
            List<String> jobNameList = jobNameMap.get(jobBenchImportVo.getBenchName() + "_" + jobBenchImportVo.getLaneName());
            // Accepted job names are recorded under the key bench_lane, so a later row repeating
            // the job in the same bench and lane fails as a duplicate. Failed rows are never
            // recorded.
            if (CollectionUtils.isEmpty(jobNameList)) {
                jobNameList = new ArrayList<>();
            }
            jobNameList.add(jobBenchImportVo.getJobName());
            jobNameMap.put(jobBenchImportVo.getBenchName() + "_" + jobBenchImportVo.getLaneName(), jobNameList);
            // For a valid row the builder is empty, so its failure cell in the result file is
            // blank.
            jobBenchImportVo.setFailDesc(errorSb.toString());
            //写数据库，下标
            int benchCount = benchNameIdMap.size();
            int laneCount = laneIdMap.size();
            // initJobBench receives the indexes as int values and its increments stay local, so
            // this loop advances them from how much the maps grew. jobIndex advances once per
            // accepted row across the whole import. With rows (A,L,J1), (A,L,J2), (A,M,J3) and
            // benchIndex 5, bench A gets 5, lanes L and M get 0 and 1, and jobs get 0, 1 and 2.
            initJobBench(jobBenchImportVo, systemCustomMap, benchNameIdMap, benchIndex, laneIndex, jobIndex, laneIdMap);
            benchIndex += benchNameIdMap.size() - benchCount;
            laneIndex += laneIdMap.size() - laneCount;
            jobIndex++;
            successNum++;
        }
        //生成导入记录文件
        String nowTime = DateUtils.getNowTime("yyyyMMddHHmmss");
        // The result file is named with the same timestamp stored on the import record, then
        // uploaded. The returned share info supplies the file id, name and URL for the response.
        String pathName = "作业工作台导入记录_" + nowTime + ".xlsx";
        ShareInfo shareInfo = importRecordService.uploadExcel(write(jobBenchImportVoList, pathName));
        //初始化记录
        this.initDataImport(shareInfo.getFileId(), successNum, failNum, nowTime);
        excelResp.setFailFileId(shareInfo.getFileId());
        excelResp.setFailFileName(shareInfo.getFileName());
        excelResp.setFailFileUrl(shareInfo.getUrl());
        String resultCode;
        // Result codes: 2001 when every row succeeded, 2002 when some succeeded and some failed,
        // 2003 when none succeeded, including an empty input list.
        if (successNum > 0 && failNum == 0) {
            resultCode = "2001";
        } else if (successNum > 0 && failNum > 0) {
            resultCode = "2002";
        } else if (successNum == 0 && failNum > 0) {
            resultCode = "2003";
        } else {
            resultCode = "2003";
        }
        excelResp.setResultCode(resultCode);
        excelResp.setFailCount(failNum);
        excelResp.setSuccessCount(successNum);
        return excelResp;
    }

    /**
     * 初始化记录
     *
     * @param fileId
     * @param successCount
     * @param failCount
     * @param nowTime
     * @return
     */
    public JobBenchImport initDataImport(String fileId, Integer successCount, Integer failCount, String nowTime) {
        // The yyyyMMddHHmmss timestamp from the file name is reformatted to yyyy-MM-dd HH:mm:ss
        // for both create and modify time, so the record and the file share one instant. User and
        // tenant come from the current context.
        JobBenchImport importRecord = new JobBenchImport();
        importRecord.setFileId(fileId);
        importRecord.setSuccessCount(successCount);
        importRecord.setFailCount(failCount);
        importRecord.setCreateUserName(Utils.getUserName());
        importRecord.setCreateUserId(Utils.getUserId());
        importRecord.setCreateTime(DateUtils.getDateFormat(nowTime, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
        importRecord.setModifyTime(DateUtils.getDateFormat(nowTime, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
        importRecord.setModifyUserId(Utils.getUserId());
        importRecord.setTenantId(Utils.getTenantId());
        jobBenchImportMapper.insert(importRecord);
        return importRecord;
    }


    public File write(List<JobBenchImportVo> list, String pathName) {
        // Each call makes a fresh UUID-named directory under the JVM temp dir, so two imports in
        // the same second, which share a file name, do not overwrite each other.
        File dir = new File(System.getProperty("java.io.tmpdir"), UUID.randomUUID().toString());
        dir.mkdirs();
        File file = new File(dir, pathName);
        // The header is offset by one row, and the horizontal cell style and JobBenchWriteHandler
        // are applied to the single sheet. The whole list, including failure descriptions, is
        // written.
        EasyExcel.write(file, JobBenchImportVo.class).registerWriteHandler(Utils.initHorizontalCell())
                .relativeHeadRowIndex(1).registerWriteHandler(new JobBenchWriteHandler())
                .sheet("作业工作台").doWrite(list);
        return file;
    }

    /**
     * 写入数据
     *
     * @param jobBenchImportVo
     * @param systemCustomMap
     */
    public void initJobBench(JobBenchImportVo jobBenchImportVo, Map<String, LabelSystemCustom> systemCustomMap, Map<String, Long> benchNameIdMap, int benchIndex, int laneIndex, int jobIndex, Map<String, Long> laneNameIdMap) {
        //工作台名称写入
        Long benchId = benchNameIdMap.get(jobBenchImportVo.getBenchName());
        // Each bench name is created at most once per import. The first row naming it inserts a
        // top-level bench (parent 0) at the caller's benchIndex and records the generated id, and
        // later rows reuse that id.
        if (null == benchId) {
            JobBench jobBench = new JobBench();
            jobBench.setName(jobBenchImportVo.getBenchName());
            jobBench.setLabelIndex(benchIndex);
            jobBench.setParentId(0L);
            jobBench.setCreateUserId(Utils.getUserId());
            jobBench.setCreateTime(DateUtils.getNowTime(""));
            jobBench.setModifyTime(DateUtils.getNowTime(""));
            jobBench.setModifyUserId(Utils.getUserId());
            jobBench.setTenantId(Utils.getTenantId());
            jobBenchMapper.insert(jobBench);
            benchNameIdMap.put(jobBenchImportVo.getBenchName(), jobBench.getId());
            //工作台名称
            benchId = jobBench.getId();
            // Changes only the local copy; importReport advances its own counter from the map size
            // instead.
            benchIndex++;
        }
        //泳道名称写入
        String laneKey = jobBenchImportVo.getBenchName() + jobBenchImportVo.getLaneName();
        // Lanes are keyed by the bench name concatenated with the lane name, so the same lane name
        // under two benches creates two lanes, each parented to its own bench id.
        Long laneId = laneNameIdMap.get(laneKey);
        if (null == laneId) {
            JobBench lane = new JobBench();
            lane.setName(jobBenchImportVo.getLaneName());
            lane.setLabelIndex(laneIndex);
            lane.setParentId(benchId);
            lane.setCreateUserId(Utils.getUserId());
            lane.setCreateTime(DateUtils.getNowTime(""));
            lane.setModifyTime(DateUtils.getNowTime(""));
            lane.setModifyUserId(Utils.getUserId());
            lane.setTenantId(Utils.getTenantId());
            jobBenchMapper.insert(lane);
            laneNameIdMap.put(laneKey, lane.getId());
            laneId = lane.getId();
            laneIndex++;
        }
        JobBenchCustom jobBenchCustom = new JobBenchCustom();
        // The link's bench_id points at the lane, not the top-level bench.
        jobBenchCustom.setBenchId(laneId);
        jobBenchCustom.setCreateUserId(Utils.getUserId());
        jobBenchCustom.setCreateTime(DateUtils.getNowTime(""));
        jobBenchCustom.setTenantId(Utils.getTenantId());
        jobBenchCustom.setLabelIndex(jobIndex);
        LabelSystemCustom systemCustom = systemCustomMap.get(jobBenchImportVo.getJobName());
        // A job name missing from the lookup inserts nothing. validateData rejects such rows
        // first, so in the import flow every valid row writes its link.
        if (null != systemCustom) {
            jobBenchCustom.setSystemId(systemCustom.getId());
            jobBenchCustomMapper.insert(jobBenchCustom);
            jobIndex++;
        }
    }

    /**
     * 校验数据
     *
     * @param jobBenchImportVo
     * @param benchNameList
     * @param systemCustomMap
     * @param jobNameMap
     * @return
     */
    private StringBuilder validateData(JobBenchImportVo jobBenchImportVo, List<String> benchNameList, Map<String, LabelSystemCustom> systemCustomMap, Map<String, List<String>> jobNameMap) {
        // Checks run in a fixed order and collect every failure, not just the first. Each message
        // is followed by a comma that importReport trims, and an empty builder means the row is
        // valid.
        StringBuilder errorSb = new StringBuilder();
        if (StringUtils.isEmpty(jobBenchImportVo.getBenchName())) {
            errorSb.append("“工作台名称”未填写").append(",");
        }
        // Bench and lane names longer than 12 Java chars fail.
        if (StringUtils.isNotEmpty(jobBenchImportVo.getBenchName()) && jobBenchImportVo.getBenchName().length() > 12) {
            errorSb.append("“工作台名称”内容超过最大长度限制").append(",");
        }
        // A bench name that already exists as a top-level bench fails. Benches created earlier in
        // the same import are not in this list, so later rows can keep adding lanes and jobs to
        // them.
        if (benchNameList.contains(jobBenchImportVo.getBenchName())) {
            errorSb.append("“工作台名称”重名").append(",");
        }

        if (StringUtils.isEmpty(jobBenchImportVo.getLaneName())) {
            errorSb.append("“泳道名称”未填写").append(",");
        }
        if (StringUtils.isNotEmpty(jobBenchImportVo.getLaneName()) && jobBenchImportVo.getLaneName().length() > 12) {
            errorSb.append("“泳道名称”内容超过最大长度限制").append(",");
        }
        // The duplicate-job check runs only when both names are present, and it compares against
        // jobs accepted earlier in this import under the same bench_lane key.
        if (StringUtils.isNotEmpty(jobBenchImportVo.getBenchName()) && StringUtils.isNotEmpty(jobBenchImportVo.getLaneName())) {
            List<String> jobNameList = jobNameMap.get(jobBenchImportVo.getBenchName() + "_" + jobBenchImportVo.getLaneName());
            if (CollectionUtils.isEmpty(jobNameList)) {
                jobNameList = new ArrayList<>();
            }
            if (StringUtils.isNotEmpty(jobBenchImportVo.getJobName()) && jobNameList.contains(jobBenchImportVo.getJobName())) {
                errorSb.append("“作业名称”重名").append(",");
            }
        }

        if (StringUtils.isEmpty(jobBenchImportVo.getJobName())) {
            errorSb.append("“作业名称”未填写").append(",");
        }
        // A name not found among app and work systems is a value error. A name that is found is
        // still rejected when the system is disabled or its category is neither work nor app.
        if (StringUtils.isNotEmpty(jobBenchImportVo.getJobName()) && null == systemCustomMap.get(jobBenchImportVo.getJobName())) {
            errorSb.append("“作业名称”值错误").append(",");
        }
        if (StringUtils.isNotEmpty(jobBenchImportVo.getJobName()) && null != systemCustomMap.get(jobBenchImportVo.getJobName())) {
            LabelSystemCustom systemCustom = systemCustomMap.get(jobBenchImportVo.getJobName());
            if (systemCustom.getValidStatus().equals(Constants.VALID_STATUS_UNUSABLE)) {
                errorSb.append("关联作业未启用").append(",");
            }
            if (!systemCustom.getDataCategory().equals(Constants.DataCategoryEnum.CATEGORY_WORK.getVal()) && !systemCustom.getDataCategory().equals(Constants.DataCategoryEnum.CATEGORY_APP.getVal())) {
                errorSb.append("“作业名称”值错误").append(",");
            }
        }
        return errorSb;
    }


    /**
     * 查询导入记录
     *
     * @return
     */
    @Override
    public PageInfoResp<JobBenchImport> queryImportRecord(QueryImportRecordReq queryImportRecordReq) {
        // Both start and end time must be non-blank to be used. Otherwise the window defaults to
        // the last year up to now, so a request with only a start time still gets the one-year
        // window.
        QueryWrapper<JobBenchImport> condition = new QueryWrapper<>();
        if (!StringUtils.isBlank(queryImportRecordReq.getStartTime()) && !StringUtils.isBlank(queryImportRecordReq.getEndTime())) {
            condition.ge("create_time", queryImportRecordReq.getStartTime());
            condition.le("create_time", queryImportRecordReq.getEndTime());
        } else {
            String currentDate = DateUtils.getNowTime("yyyy-MM-dd HH:mm:ss");
            condition.ge("create_time", DateUtils.addDate(currentDate, "yyyy-MM-dd HH:mm:ss", -1, "year"));
            condition.le("create_time", currentDate);
        }
        if (StringUtils.isNotEmpty(queryImportRecordReq.getUserIdName())) {
            // The user filter sits in its own AND group, so its OR does not escape the time
            // conditions. A substring match on either the name or the id column keeps the row.
            condition.and(i -> {
                i.like("create_user_name", queryImportRecordReq.getUserIdName()).or().like("create_user_id", queryImportRecordReq.getUserIdName());
            });
        }
        condition.orderByDesc("create_time");
        PageInfoResp<JobBenchImport> pageInfoResp = new PageInfoResp<>();
        // Paging uses the request's page number and size. A null page from the mapper is replaced
        // by an empty page, so the totals read as zero.
        Page<JobBenchImport> pageResult = jobBenchImportMapper.selectPage(new Page<>(queryImportRecordReq.getPageNum(), queryImportRecordReq.getPageSize()), condition);
        if (pageResult == null) {
            pageResult = new Page<>();
        }
        List<JobBenchImport> respList = new ArrayList<>();
        if (pageResult != null && CollectionUtils.isNotEmpty(pageResult.getRecords())) {
            respList = pageResult.getRecords().stream().map(x -> {
                // Each record's preview URL is built from the configured file service base URI and
                // the trimmed file id.
                x.setFileUrl(envProperties.getDmcUri() + "/api/dmc/v2/file/intelligententry/preview/" + x.getFileId().trim());
                return x;
            }).collect(Collectors.toList());
        }
        // Totals are long values narrowed to int by a string round-trip; a value beyond int range
        // would throw NumberFormatException.
        pageInfoResp.setTotalPages(Integer.parseInt(String.valueOf(pageResult.getPages())));
        pageInfoResp.setPageNo(queryImportRecordReq.getPageNum());
        pageInfoResp.setPageSize(queryImportRecordReq.getPageSize());
        pageInfoResp.setTotalRecords(Integer.parseInt(String.valueOf(pageResult.getTotal())));
        pageInfoResp.setList(respList);
        return pageInfoResp;
    }

    /**
     * Flattens benches into rows of bench, lane and job name, with benches and lanes in
     * label_index order. It produces one row per resolved job, a row without a job for a lane with
     * no links, and a bench-only row for a bench with no lanes. Only two levels are read.
     */
    @Override
    public List<JobBenchExportVo> exportReport() {
        List<JobBenchExportVo> jobBenchExportVoList = new ArrayList<>();
        Map<Long, LabelSystemCustom> systemCustomMap = new HashMap<>();//作业ID，作业map
        //查作业名称
        LabelSystemAllVo req = new LabelSystemAllVo();
        List<Integer> dataCategoryList = new ArrayList<>();
        dataCategoryList.add(Constants.DataCategoryEnum.CATEGORY_APP.getVal());
        dataCategoryList.add(Constants.DataCategoryEnum.CATEGORY_WORK.getVal());
        req.setDataCategoryList(dataCategoryList);
        List<LabelSystemCustom> systemCustomList = labelSystemCustomService.queryCustomList(req);
        if (CollectionUtils.isNotEmpty(systemCustomList)) {
            // Keyed by system id; duplicate ids keep the first entry.
            systemCustomMap = systemCustomList.stream().collect(Collectors.toMap(LabelSystemCustom::getId, Function.identity(), (a, b) -> a));
        }
        JobBench reqBench = new JobBench();
        reqBench.setParentId(0L);
        List<JobBench> jobBenchList = getBenchList(reqBench);
        for (JobBench jobBench : jobBenchList) {
            JobBench reqLane = new JobBench();
            reqLane.setParentId(jobBench.getId());
            List<JobBench> laneList = getBenchList(reqLane);
            if (CollectionUtils.isEmpty(laneList)) {
                // The empty lane name is skipped by the helper, so the row carries only the bench
                // name.
                jobBenchExportVoList.add(initJobBench(jobBench.getName(), ""));
                continue;
            }
            List<Long> laneIdList = laneList.stream().map(JobBench::getId).collect(Collectors.toList());
            // Links for all lanes of the bench are fetched in one query and grouped by lane id.
            List<JobBenchCustom> jobBenchCustomList = jobBenchCustomMapper.selectBenchBy(laneIdList);
            Map<Long, List<JobBenchCustom>> laneSystemMap = new HashMap<>();
            if (CollectionUtils.isNotEmpty(jobBenchCustomList)) {
                laneSystemMap = jobBenchCustomList.stream().collect(Collectors.groupingBy(JobBenchCustom::getBenchId));
            }
            for (JobBench lane : laneList) {
                JobBenchExportVo jobBenchExportVo = new JobBenchExportVo();
                jobBenchExportVo.setBenchName(jobBench.getName());
                jobBenchExportVo.setLaneName(lane.getName());
                List<JobBenchCustom> benchCustomList = laneSystemMap.get(lane.getId());
                // A lane without links still produces a row with the bench and lane names.
                if (CollectionUtils.isEmpty(benchCustomList)) {
                    jobBenchExportVoList.add(jobBenchExportVo);
                    continue;
                }
                for (JobBenchCustom benchCustom : benchCustomList) {
                    JobBenchExportVo jobExportVo = new JobBenchExportVo();
                    jobExportVo.setBenchName(jobBench.getName());
                    jobExportVo.setLaneName(lane.getName());
                    LabelSystemCustom systemCustom = systemCustomMap.get(benchCustom.getSystemId());
                    // A link whose system id is not among the app and work systems produces no
                    // row. If every link of a lane is like that, the lane disappears from the
                    // export.
                    if (null != systemCustom) {
                        jobExportVo.setJobName(systemCustom.getNameZh());
                        jobBenchExportVoList.add(jobExportVo);
                    }
                }
            }
        }
        return jobBenchExportVoList;
    }

    /**
     * Builds an export row with only its non-empty names set; null or empty values leave the field
     * unset.
     */
    public JobBenchExportVo initJobBench(String benchName, String laneName) {
        JobBenchExportVo jobBenchExportVo = new JobBenchExportVo();
        if (StringUtils.isNotEmpty(benchName)) {
            jobBenchExportVo.setBenchName(benchName);
        }
        if (StringUtils.isNotEmpty(laneName)) {
            jobBenchExportVo.setLaneName(laneName);
        }
        return jobBenchExportVo;
    }

}
