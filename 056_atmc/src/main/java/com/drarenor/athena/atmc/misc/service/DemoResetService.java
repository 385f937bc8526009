/*
 * Records, clears and regenerates demo data for test tenants. record copies the current tenant's
 * process, task, activity, backlog and BPM rows into a MongoDB collection named after the
 * three-character app code, while other services record their own parts in parallel. Each table is
 * stored as one document whose data field holds the whole list as a JSON string. create first
 * clears the target tenant, then reads the "basic" document for its app code to learn the source
 * tenant and base date. It then replays each recorded table into the target tenant, rewriting ids,
 * tenant id and user ids. Each public method validates the tenant first, fans its steps out on the
 * shared thread pool, waits for them, and merges the per-step DemoItemResultDTO items into one
 * DemoResultDTO.
 */
package com.drarenor.athena.atmc.misc.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.dao.ActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityStepMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.BpmProcessMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.core.concurrent.pool.DynamicThreadPool;
import com.drarenor.athena.atmc.dao.DemoDataMapper;
import com.drarenor.athena.atmc.http.domain.Activity;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.misc.DemoCreateDTO;
import com.drarenor.athena.atmc.http.domain.misc.DemoItemResultDTO;
import com.drarenor.athena.atmc.http.domain.misc.DemoResultDTO;
import com.drarenor.athena.atmc.http.restful.aam.AamService;
import com.drarenor.athena.atmc.http.restful.aim.AimService;
import com.drarenor.athena.atmc.http.restful.atdm.AtdmService;
import com.drarenor.athena.atmc.http.restful.bpm.BpmService;
import com.drarenor.athena.atmc.http.restful.iam.TenantService;
import com.drarenor.athena.atmc.http.restful.smartdata.SmartDataService;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.fasterxml.jackson.core.type.TypeReference;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class DemoResetService {

    private static final Logger log = LoggerFactory.getLogger(DemoResetService.class);

    /**
     * Thread pool on which every step submitted through supplyAsync runs. The public methods wait
     * on the futures it returns, so they return only after all of their steps have finished or
     * failed.
     */
    @Autowired
    private DynamicThreadPool taskExecutor;


    private static final String TENANT_ID_PREFIX = "digidemo"; // 演示数据 租户前缀
    /**
     * Tenant ids starting with this prefix, ignoring case, are the only ones record and delete
     * accept.
     */
    private static final String RECORD_TENANT_ID_PREFIX = "digir"; // 录制数据 租户前缀
    /**
     * Tenant ids starting with this prefix are the only ones create accepts. Its length of five is
     * also the offset where getAppCodeByTenantId starts reading the app code.
     */
    private static final String CREATE_TENANT_ID_PREFIX = "digid"; // 重置数据 租户前缀
    /**
     * Rows per insertBatchSomeColumn call in atmcCreate. A loop flushes when its running count is
     * a multiple of this value or equals the list size, so 1200 counted rows go out as 500, 500
     * and 200.
     */
    private static int BATCH_SIZE = 500; // 重置数据 批次数量

    /**
     * Holds the recordings. Each app code is its own collection, holding one "basic" document plus
     * one document per recorded table, told apart by the dataType field.
     */
    @Autowired
    @Qualifier("demoDataDatabaseMongoTemplate")
    private MongoTemplate demoDataDatabaseMongoTemplate;
    @Autowired
    private TenantService tenantService;

    @Autowired
    private TaskMapper taskMapper;
    @Autowired
    DemoDataMapper demoDataMapper;
    @Autowired
    private AtdmService atdmService;

    @Autowired
    private BpmProcessMapper bpmProcessMapper;
    @Autowired
    private ActivityMapper activityMapper;
    @Autowired
    private BacklogMapper backlogMapper;
    @Autowired
    private BpmActivityMapper bpmActivityMapper;
    @Autowired
    private BpmActivityStepMapper bpmActivityStepMapper;
    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;
    @Autowired
    private BpmService bpmService;

    @Autowired
    private AimService aimService;
    @Autowired
    private AamService aamService;
    @Autowired
    private SmartDataService smartDataService;


    /**
     * 为测试环境管理员提供的接口（清除录制租户的相关数据）
     * @param user
     * @return
     */
    public DemoResultDTO delete(AuthoredUser user){

        // 验证是否允许执行
        validDeleteData(user);

        // The validation above throws BusinessException before any future is created, so a
        // rejected tenant triggers no clean-up at all.
        List<DemoItemResultDTO> list = new ArrayList<>();
        boolean success = true;
        List<CompletableFuture<DemoItemResultDTO>> futureList = new ArrayList<>();
        CompletableFuture<DemoItemResultDTO> future;


        // (技端服务)
        // AAM 清除数据
        future = supplyAsync(()->aamService.resetAAMData());
        // All six clean-ups are submitted before any is awaited, so they run concurrently with no
        // fixed order between them. The AAM and AIM resets are called without a tenant id.
        futureList.add(future);

        // AIM 清除数据
        future = supplyAsync(() ->resetAIMData());
        futureList.add(future);

        // ATMC 清除数据
        future = supplyAsync(() ->atmcDelete(user));
        futureList.add(future);

        // (业态)
        future = supplyAsync(() ->  smartDataService.smartDataDeleteData(user.getTenantId()));
        futureList.add(future);
        // BPM 清除数据
        future = supplyAsync(() ->  bpmService.bpmDeleteData(user.getTenantId()));
        futureList.add(future);
        // 应用 清除数据
        future = supplyAsync(() ->  espDeleteData(user.getTenantId()));
        futureList.add(future);


        // Futures are awaited in submission order. An item with isSuccess false turns the overall
        // result to failure. A future that throws is only logged: it adds no item and leaves
        // success as it was.
        for(CompletableFuture<DemoItemResultDTO> future1:futureList){
            try {
                DemoItemResultDTO r = future1.get() ;
                list.add(r);
                if(!r.isSuccess()){
                    success = false;
                }
            }catch (Exception ex){
                log.warn("[get future] error: ",ex);
            }
        }

        DemoResultDTO result = new DemoResultDTO();
        result.setSuccess(success);
        result.setMessage(list);
        return result;
    }


    /**
     * 为测试环境管理员提供的接口（录制数据）
     * @param user
     * @return
     */
    public DemoResultDTO record(AuthoredUser user) {
        List<DemoItemResultDTO> list = new ArrayList<>();
        boolean success = true;

        // 验证是否允许执行
        validRecordData(user);

        // The recording day in yyyy-MM-dd form becomes the base date. It is stored in the basic
        // document and passed to the smart-data and application recorders, and create later reads
        // it back from Mongo.
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        String baseDate = LocalDate.now().format(dateTimeFormatter);  //基准日期
        // Taken from characters five to seven of the tenant id. It names the Mongo collection that
        // atmcRecord writes to and is sent to the application recorder. A tenant id shorter than
        // eight characters makes this throw before any step is submitted.
        String appCode = getAppCodeByTenantId(user.getTenantId());  //应用编号

        List<CompletableFuture<DemoItemResultDTO>> futureList = new ArrayList<>();
        CompletableFuture<DemoItemResultDTO> future;

        // (录制 基础数据)
        future = supplyAsync(() ->atmcRecord(user,appCode,baseDate));
        // atmcRecord has no try block, so any error it hits completes this future exceptionally
        // instead of returning a failed item.
        futureList.add(future);

        // (业态)
        future = supplyAsync(() ->smartDataService.smartDataRecordData(user.getTenantId(),baseDate));
        futureList.add(future);
        // BPM 录制数据
        future = supplyAsync(() ->  bpmService.bpmRecordData(user.getTenantId()));
        futureList.add(future);
        // 应用 录制数据
        future = supplyAsync(() ->  espRecordData(user.getTenantId(),baseDate,appCode));
        futureList.add(future);


        // Unlike delete and create, a future that throws here also marks the whole result as
        // failed. This is the only way an atmcRecord error reaches the caller.
        for(CompletableFuture<DemoItemResultDTO> future1:futureList){
            try {
                DemoItemResultDTO r = future1.get() ;
                list.add(r);
                if(!r.isSuccess()){
                    success = false;
                }
            }catch (Exception ex){
                success = false;
                log.warn("[get future] error: ",ex);
            }
        }

        DemoResultDTO result = new DemoResultDTO();
        result.setSuccess(success);
        result.setMessage(list);
        return result;
    }

    /**
     * 为测试环境管理员提供的接口（重置演示租户时生成数据）
     * @param user
     * @return
     */
    public DemoResultDTO create(AuthoredUser user) {

        // 验证是否允许执行
        validCreateData(user);

        List<DemoItemResultDTO> list = new ArrayList<>();
        boolean success = true;
        // Shared by all four creation steps below and filled in the try block. If that block fails
        // part way, the steps still run with whatever fields were set before the failure.
        DemoCreateDTO dto = new DemoCreateDTO();

        // 清除数据
        DemoItemResultDTO m = null;
        // Clearing finishes before anything is created, because clearDataBefore joins all of its
        // futures. Its success seeds the overall flag, and its non-empty items come first in the
        // returned list.
        DemoResultDTO clearDTO = clearDataBefore(user);
        success = clearDTO.isSuccess();
        list.addAll(clearDTO.getMessage());

        m = new DemoItemResultDTO();
        m.setSuccess(true);
        m.setItem("重置 获取基础信息");
        m.setStartTime(LocalDateTime.now());
        m.setMessage(new ArrayList<>());
        List<String> msgList = m.getMessage();

        try {
            String tenantId = user.getTenantId();  //当前的租户id
            // Example: target tenant digid0010042 gives app code 001, so the recording is read
            // from the collection named 001.
            String appCode = getAppCodeByTenantId(user.getTenantId());  //当前的应用编号; 用于获取演示数据库中的集合
            // The last four characters of the target tenant id, 0042 in the example. replaceId
            // puts them in place of the leading digits of every copied id.
            String seq = tenantId.substring(tenantId.length() - 4);
            Query query = Query.query(Criteria.where("dataType").is("basic"));
            // Matches the document that atmcRecord writes with dataType basic. If none exists,
            // basicMap is null and the baseDate read below throws, which fails this step.
            Map basicMap = demoDataDatabaseMongoTemplate.findOne(query, Map.class, appCode);

            dto.setAppCode(appCode);
            // The empty-map fallback covers only this line. The following lines call basicMap.get
            // directly and throw NullPointerException on a missing document.
            dto.setSourceTenantId(MapUtils.isNotEmpty(basicMap)?basicMap.get("tenantId").toString():"");
            dto.setTargetTenantId(tenantId);
            dto.setBaseDate(basicMap.get("baseDate").toString());  // (基于行为的数据)基础时间的字段
            dto.setUser(user);

            dto.setTenantIdSeq(seq);
            // Dropping the first four characters keeps the rest of the tenant id. A source of
            // digir0010007 gives r0010007_ and a target of digid0010042 gives d0010042_;
            // replaceUser swaps these prefixes inside user ids.
            dto.setOldUserPrefix(basicMap.get("tenantId").toString().substring(4)+"_");
            dto.setNewUserPrefix(tenantId.substring(4)+"_");

        }catch (Exception ex){
            m.setSuccess(false);
            msgList.add("----重置 获取基础信息 出现异常");
            msgList.add(ex.getMessage());
            log.warn("[重置 获取基础信息]", ex);
        }
        m.setEndTime(LocalDateTime.now());
        list.add(m);
        // A failure here only flags the result. The creation steps below are submitted regardless.
        if(!m.isSuccess()){
            success = false;
        }

        List<CompletableFuture<DemoItemResultDTO>> futureList = new ArrayList<>();
        CompletableFuture<DemoItemResultDTO> future;

        // (技端服务)
        // ATMC 生成数据
        future = supplyAsync(() ->atmcCreate(dto));
        // The four creation steps run in parallel and read dto concurrently. Nothing orders ATMC,
        // smart data, BPM and application creation relative to one another.
        futureList.add(future);

        // (业态)
        future = supplyAsync(() ->  smartDataService.smartDataCreateData(dto));
        futureList.add(future);
        // BPM 重置数据
        future = supplyAsync(() ->  bpmService.bpmCreateData(dto));
        futureList.add(future);
        // 应用 重置数据
        future = supplyAsync(() ->  espCreateData(dto));
        futureList.add(future);


        // As in delete, a future that throws is only logged, adds no item and leaves success
        // unchanged.
        for(CompletableFuture<DemoItemResultDTO> future1:futureList){
            try {
                DemoItemResultDTO r = future1.get() ;
                list.add(r);
                if(!r.isSuccess()){
                    success = false;
                }
            }catch (Exception ex){
                log.warn("[get future] error: ",ex);
            }
        }

        DemoResultDTO result = new DemoResultDTO();
        result.setSuccess(success);
        result.setMessage(list);
        return result;
    }


    /**
     * 重置前清除数据
     * @param user
     * @return
     */
    private DemoResultDTO clearDataBefore(AuthoredUser user) {
        // Runs the same clean-ups as delete, minus BPM. Each future gets a fallback through
        // exceptionally, so a thrown error becomes a failed item and join below does not throw for
        // it.
        List<CompletableFuture<DemoItemResultDTO>> futureList = new ArrayList<>();

        // (技端服务)
        // AAM 清除数据
        futureList.add(supplyAsync(aamService::resetAAMData)
                .exceptionally(ex -> handleException(ex)));
        // AIM 清除数据
        futureList.add(supplyAsync(() -> resetAIMData())
                .exceptionally(ex -> handleException(ex)));
        // ATMC 清除数据
        futureList.add(supplyAsync(() -> atmcDelete(user))
                 .exceptionally(ex -> handleException(ex)));

        // (业态)
        futureList.add(supplyAsync(() -> smartDataService.smartDataDeleteData(user.getTenantId()))
                .exceptionally(ex -> handleException(ex)));
        // 应用 清除数据
        futureList.add(supplyAsync(() -> espDeleteData(user.getTenantId()))
                .exceptionally(ex -> handleException(ex)));

        List<DemoItemResultDTO> resultList = futureList.stream()
                .map(CompletableFuture::join)// join方法 获取所有异步任务的结果 会阻塞当前线程
                .collect(Collectors.toList());

        // 检查是否存在任何异常结果
        boolean success = resultList.stream()
                .allMatch(DemoItemResultDTO::isSuccess);
        // Success is computed before this filter. A failed item dropped here for having no
        // messages, such as the handleException fallback, still makes the result fail.
        resultList = resultList.stream().filter(e->!CollectionUtils.isEmpty(e.getMessage())).collect(Collectors.toList());

        DemoResultDTO result = new DemoResultDTO();
        result.setSuccess(success);
        result.setMessage(resultList);
        return result;

    }


    // 在线程池中异步执行任务
    private CompletableFuture<DemoItemResultDTO> supplyAsync(Supplier<DemoItemResultDTO> supplier) {
        // The supplier is wrapped by SupplierEntity.supply, and the wrapper rather than the raw
        // supplier is run on taskExecutor.
        Supplier<DemoItemResultDTO> supplier1 = SupplierEntity.supply(supplier);
        return CompletableFuture.supplyAsync(supplier1, taskExecutor);
    }

    // 异常处理函数
    private DemoItemResultDTO handleException(Throwable ex) {
        // Used only as the exceptionally fallback in clearDataBefore. The returned item has
        // success false, but its item name, times and messages are never set, so the report cannot
        // show which step failed.
        log.error("[{}] execution error: ", ex);
        DemoItemResultDTO failureResult = new DemoItemResultDTO();
        failureResult.setSuccess(false);
        return failureResult;
    }

    /**
     * 为测试环境管理员提供的接口（录制数据）
     *   1 清除本应用的录制数据
     *   2 录制本租户的基础数据
     *           bpm_process 流程实例
     *           task 基础数据
     *           activity 实例活动
     *           backlog 待办
     *           activity_define 活动定义
     *           bpm_activity 活动运行参数
     *           bpm_activity_step 步骤运行参数
     *           bpm_activity_workitem 工作项
     * @param user
     * @param appCode 应用编号
     * @param baseDate 基准日期
     * @return
     */
    private DemoItemResultDTO atmcRecord(AuthoredUser user,String appCode,String baseDate){
        // Starts as failed and becomes a success only after the last table is written. Exceptions
        // are not caught here, so a partly written recording surfaces through the failing future
        // rather than through this item.
        DemoItemResultDTO result = new DemoItemResultDTO();
        result.setSuccess(false);
        result.setItem("ATMC 录制数据");
        result.setStartTime(LocalDateTime.now());
        result.setMessage(new ArrayList<>());
        List<String> msgList = result.getMessage();

        // 清除数据
        {
            // Every document written below carries appCode, so this removal empties the recording.
            // A second recording therefore replaces the first instead of leaving two documents per
            // dataType.
            Query query = Query.query(Criteria.where("appCode").is(appCode));
            demoDataDatabaseMongoTemplate.remove(query,appCode);
        }

        Map data = new HashMap<>();

        {   // 录制 基础信息
            // The basic document holds the source tenant id and base date that create reads back
            // to fill DemoCreateDTO.
            data = new HashMap<>();
            msgList.add("  录制 保存基本信息");
            data.put("tenantId",user.getTenantId());
            data.put("appCode",appCode);
            data.put("baseDate",baseDate);
            data.put("dataType","basic");
            data.put("createTime",LocalDateTime.now());
            demoDataDatabaseMongoTemplate.insert(data,appCode);
        }

        {   // 录制 bpm_process
            msgList.add("  录制 bpm_process");
            // Each table is saved as one document whose data field is the entire result list
            // serialised to a string. All of a tenant's rows for a table therefore sit in a single
            // MongoDB document.
            List<BpmProcess> bpmProcessList = demoDataMapper.selectBpmProcess(user.getTenantId());

            // data is rebound to a fresh map for each table, so no inserted document carries
            // fields left over from the previous one.
            data = new HashMap<>();
            data.put("tenantId",user.getTenantId());
            data.put("appCode",appCode);
            data.put("dataType","bpm_process");
            data.put("data",JsonUtils.objectToString(bpmProcessList));
            demoDataDatabaseMongoTemplate.insert(data,appCode);
            bpmProcessList.clear();
        }
        {   // 录制 task
            msgList.add("  录制 task");
            List<Task> taskList = demoDataMapper.selectTasks(user.getTenantId());

            data = new HashMap<>();
            data.put("tenantId",user.getTenantId());
            data.put("appCode",appCode);
            data.put("dataType","task");
            data.put("data",JsonUtils.objectToString(taskList));
            demoDataDatabaseMongoTemplate.insert(data,appCode);
            taskList.clear();
        }

        {   // 录制 activity
            msgList.add("  录制 activity");
            List<Activity> activityList = demoDataMapper.selectActivitys(user.getTenantId());

            data = new HashMap<>();
            data.put("tenantId",user.getTenantId());
            data.put("appCode",appCode);
            data.put("dataType","activity");
            data.put("data",JsonUtils.objectToString(activityList));
            demoDataDatabaseMongoTemplate.insert(data,appCode);
            activityList.clear();
        }

        {   // 录制 backlog
            msgList.add("  录制 backlog");
            List<Backlog> backlogList = demoDataMapper.selectBacklogs(user.getTenantId());

            data = new HashMap<>();
            data.put("tenantId",user.getTenantId());
            data.put("appCode",appCode);
            data.put("dataType","backlog");
            data.put("data",JsonUtils.objectToString(backlogList));
            demoDataDatabaseMongoTemplate.insert(data,appCode);
            backlogList.clear();
        }

        {   // 录制 activity_define
            msgList.add("  录制 activity_define");
            List<ActivityDefine> activityDefineList = demoDataMapper.selectActivityDefines(user.getTenantId());

            data = new HashMap<>();
            data.put("tenantId",user.getTenantId());
            data.put("appCode",appCode);
            data.put("dataType","activity_define");
            data.put("data",JsonUtils.objectToString(activityDefineList));
            demoDataDatabaseMongoTemplate.insert(data,appCode);
            activityDefineList.clear();
        }

        {   // 录制 bpm_activity
            msgList.add("  录制 bpm_activity");
            List<BpmActivity> bpmActivityList = demoDataMapper.selectBpmActivitys(user.getTenantId());

            data = new HashMap<>();
            data.put("tenantId",user.getTenantId());
            data.put("appCode",appCode);
            data.put("dataType","bpm_activity");
            data.put("data",JsonUtils.objectToString(bpmActivityList));
            demoDataDatabaseMongoTemplate.insert(data,appCode);
            bpmActivityList.clear();
        }

        {   // 录制 bpm_activity_step
            msgList.add("  录制 bpm_activity_step");
            List<BpmActivityStep> bpmActivityStepList = demoDataMapper.selectBpmActivitySteps(user.getTenantId());

            data = new HashMap<>();
            data.put("tenantId",user.getTenantId());
            data.put("appCode",appCode);
            data.put("dataType","bpm_activity_step");
            // Workitem lists are walked before serialisation so that JSONNull values inside them
            // become plain nulls.
            for(BpmActivityStep bpmActivityStep:bpmActivityStepList){
                if(bpmActivityStep.getWorkitemList()!=null){
                    replaceJsonValue(bpmActivityStep.getWorkitemList());
                }
            }
            data.put("data",JsonUtils.objectToString(bpmActivityStepList));
            demoDataDatabaseMongoTemplate.insert(data,appCode);
            bpmActivityStepList.clear();
        }

        {   // 录制 bpm_activity_workitem
            msgList.add("  录制 bpm_activity_workitem");
            List<BpmActivityWorkitem> bpmActivityWorkitemList  = demoDataMapper.selectBpmActivityWorkitems(user.getTenantId());
            data = new HashMap<>();
            data.put("tenantId",user.getTenantId());
            data.put("appCode",appCode);
            data.put("dataType","bpm_activity_workitem");
            // Reassign data gets the same JSONNull-to-null pass before the list is serialised.
            for (BpmActivityWorkitem workitem : bpmActivityWorkitemList) {
                if (workitem.getReassign() != null) {
                    replaceJsonValue(workitem.getReassign());
                }
            }
            data.put("data",JsonUtils.objectToString(bpmActivityWorkitemList));
            demoDataDatabaseMongoTemplate.insert(data,appCode);
            bpmActivityWorkitemList.clear();
        }


        result.setSuccess(true);
        result.setEndTime(LocalDateTime.now());
        return result;
    }

    /**
     * 为测试环境管理员提供的接口（重置演示租户时-生成数据）
     *     根据录制数据为目标租户创建数据
     * @param dto
     * @return
     */
    private DemoItemResultDTO atmcCreate(DemoCreateDTO dto) {
        // Starts as a success. An exception in the try block, such as a missing recorded document
        // or an id too short for replaceId, marks it failed. That exception skips every table
        // after the failing one, and rows already inserted are kept.
        DemoItemResultDTO result = new DemoItemResultDTO();
        result.setSuccess(true);
        result.setItem("ATMC 重置数据");
        result.setStartTime(LocalDateTime.now());
        result.setMessage(new ArrayList<>());
        List<String> msgList = result.getMessage();

        try{
            Query query = null;
            int count = 0;
            // 重置 bpm_process
            {
                msgList.add(MessageFormat.format("  {0}:创建 bpm_process",LocalDateTime.now()));

                // Only the data and tenantId fields are loaded. findOne returns null when there is
                // no bpm_process recording, and row.get then throws into the catch below.
                query = Query.query(Criteria.where("dataType").is("bpm_process"));
                query.fields().include("data").include("tenantId");

                Map row = demoDataDatabaseMongoTemplate.findOne(query, Map.class, dto.getAppCode());
                String data = row.get("data").toString();
                List<BpmProcess> bpmProcessesList = JsonUtils.jsonToObject(
                    data, new TypeReference<List<BpmProcess>>() {});

                // 重置bpm_process
                List<BpmProcess> bpmProcessesUpdateList = new ArrayList<>();
                count = 0;
                for(BpmProcess bpmProcess:bpmProcessesList){
                    count++;
                    // id 和 tenantId 需要替换一下
                    bpmProcess.setId(replaceId(bpmProcess.getId(),dto.getTenantIdSeq()));
                    // The task id is rewritten with the same seq as task ids further down, so a
                    // copied process points at its copied task.
                    bpmProcess.setTaskId(replaceId(bpmProcess.getTaskId(),dto.getTenantIdSeq()));
                    bpmProcess.setTenantId(dto.getTargetTenantId());
                    // bpm_process 的personInCharge需要替换一下
                    bpmProcess.setPersonInCharge(replaceUser(
                            dto.getOldUserPrefix(),
                            dto.getNewUserPrefix(),
                            bpmProcess.getPersonInCharge())
                    );

                    bpmProcessesUpdateList.add(bpmProcess);

                    // Flushes at every BATCH_SIZE-th element and at the last one: 1200 elements
                    // give batches of 500, 500 and 200. An empty list never enters the loop and
                    // inserts nothing.
                    if(count % BATCH_SIZE == 0 || count == bpmProcessesList.size()) {
                        bpmProcessMapper.insertBatchSomeColumn(bpmProcessesUpdateList);
                        bpmProcessesUpdateList.clear();
                    }
                }
                bpmProcessesList.clear();
            }
            // 重置 task
            {
                msgList.add(MessageFormat.format("  {0}:创建 task",LocalDateTime.now()));
                query = Query.query(Criteria.where("dataType").is("task"));
                query.fields().include("data").include("tenantId");

                Map row = demoDataDatabaseMongoTemplate.findOne(query, Map.class, dto.getAppCode());
                String data = row.get("data").toString();
                List<Task> taskList = JsonUtils.jsonToObject(
                        data, new TypeReference<List<Task>>() {});

                // 重置task
                List<Task> taskUpdateList = new ArrayList<>();
                count = 0;
                for(Task task:taskList){
                    count++;
                    // id 和 tenantId 需要替换一下

                    task.setId(replaceId(task.getId(),dto.getTenantIdSeq()));
                    // Tasks are moved to the target tenant, and their person-in-charge prefix is
                    // switched to the target's user prefix.
                    task.setTenantId(dto.getTargetTenantId());

                    // task 的personInCharge需要替换一下
                    task.setPersonInCharge(replaceUser(
                            dto.getOldUserPrefix(),
                            dto.getNewUserPrefix(),
                            task.getPersonInCharge())
                    );

                    taskUpdateList.add(task);

                    if(count % BATCH_SIZE == 0 || count == taskList.size()) {
                        taskMapper.insertBatchSomeColumn(taskUpdateList);
                        taskUpdateList.clear();
                    }
                }
                taskList.clear();

            }
            // 重置 activity
            {
                msgList.add(MessageFormat.format("  {0}:创建 activity",LocalDateTime.now()));

                query = Query.query(Criteria.where("dataType").is("activity"));
                query.fields().include("data").include("tenantId");

                Map row = demoDataDatabaseMongoTemplate.findOne(query, Map.class, dto.getAppCode());
                String data = row.get("data").toString();
                List<Activity> activityList = JsonUtils.jsonToObject(
                        data, new TypeReference<List<Activity>>() {});

                // 重置activity
                List<Activity> activityUpdateList = new ArrayList<>();
                count = 0;
                // count is never incremented in this loop, so 0 % BATCH_SIZE is 0 on every
                // element. Each activity is therefore inserted as a one-row batch and the list is
                // cleared right after.
                for(Activity activity:activityList){

                    // id 需要替换一下
                    activity.setId(replaceId(activity.getId(),dto.getTenantIdSeq()));
                    // No tenant id is set on activities here. Only the activity's own id and its
                    // process and task references are rewritten.
                    activity.setBpmProcessId(replaceId(activity.getBpmProcessId(),dto.getTenantIdSeq()));
                    activity.setTaskId(replaceId(activity.getTaskId(),dto.getTenantIdSeq()));

                    activityUpdateList.add(activity);

                    if(count % BATCH_SIZE == 0 || count == activityList.size()) {
                        activityMapper.insertBatchSomeColumn(activityUpdateList);
                        activityUpdateList.clear();
                    }
                }
                activityList.clear();

            }
            // 重置 backlog
            {
                msgList.add(MessageFormat.format("  {0}:创建 backlog",LocalDateTime.now()));

                query = Query.query(Criteria.where("dataType").is("backlog"));
                query.fields().include("data").include("tenantId");

                Map row = demoDataDatabaseMongoTemplate.findOne(query, Map.class, dto.getAppCode());
                String data = row.get("data").toString();
                List<Backlog> backlogList = JsonUtils.jsonToObject(
                        data, new TypeReference<List<Backlog>>() {});

                // 重置backlog
                List<Backlog> backlogUpdateList = new ArrayList<>();
                count = 0;
                // As with activities, count stays 0, so every backlog row is inserted on its own.
                for(Backlog backlog:backlogList){

                    // id 和 tenantId 需要替换一下
                    backlog.setId(replaceId(backlog.getId(),dto.getTenantIdSeq()));
                    // Every reference to another copied table uses the same seq, so backlog rows
                    // point at the copied task, activity, BPM activity and step rows.
                    backlog.setTaskId(replaceId(backlog.getTaskId(),dto.getTenantIdSeq()));
                    backlog.setActivityId(replaceId(backlog.getActivityId(),dto.getTenantIdSeq()));

                    backlog.setBpmActivityId(replaceId(backlog.getBpmActivityId(),dto.getTenantIdSeq()));
                    backlog.setBpmActivityStepId(replaceId(backlog.getBpmActivityStepId(),dto.getTenantIdSeq()));
                    backlog.setTenantId(dto.getTargetTenantId());

                    // backlog 的performerId 需要替换一下
                    backlog.setPerformerId(replaceUser(
                            dto.getOldUserPrefix(),
                            dto.getNewUserPrefix(),
                            backlog.getPerformerId())
                    );

                    backlogUpdateList.add(backlog);

                    if(count % BATCH_SIZE == 0 || count == backlogList.size()) {
                        backlogMapper.insertBatchSomeColumn(backlogUpdateList);
                        backlogUpdateList.clear();
                    }
                }
                backlogList.clear();

            }
            {
                // 重置 bpm_activity
                msgList.add(MessageFormat.format("  {0}:创建 bpm_activity",LocalDateTime.now()));

                query = Query.query(Criteria.where("dataType").is("bpm_activity"));
                query.fields().include("data").include("tenantId");

                Map row = demoDataDatabaseMongoTemplate.findOne(query, Map.class, dto.getAppCode());

                String data = row.get("data").toString();
                List<BpmActivity> bpmActivityList = JsonUtils.jsonToObject(
                        data, new TypeReference<List<BpmActivity>>() {});

                // 重置bpm_activity
                List<BpmActivity> bpmActivityUpdateList = new ArrayList<>();
                count = 0;
                // count stays 0 here as well, so each BPM activity is inserted as a single-row
                // batch.
                for(BpmActivity bpmActivity:bpmActivityList){

                    // id 需要替换一下
                    bpmActivity.setId(replaceId(bpmActivity.getId(),dto.getTenantIdSeq()));
                    bpmActivity.setBpmProcessId(replaceId(bpmActivity.getBpmProcessId(),dto.getTenantIdSeq()));

                    bpmActivityUpdateList.add(bpmActivity);

                    if(count % BATCH_SIZE == 0 || count == bpmActivityList.size()) {
                        bpmActivityMapper.insertBatchSomeColumn(bpmActivityUpdateList);
                        bpmActivityUpdateList.clear();
                    }
                }
                bpmActivityList.clear();

            }
            {
                // 重置 bpm_activity_step
                msgList.add(MessageFormat.format("  {0}:创建 bpm_activity_step",LocalDateTime.now()));

                query = Query.query(Criteria.where("dataType").is("bpm_activity_step"));
                query.fields().include("data").include("tenantId");

                Map row = demoDataDatabaseMongoTemplate.findOne(query, Map.class, dto.getAppCode());
                String data = row.get("data").toString();
                List<BpmActivityStep> bpmActivityStepList = JsonUtils.jsonToObject(
                        data, new TypeReference<List<BpmActivityStep>>() {});

                // 重置bpm_activity_step
                List<BpmActivityStep> bpmActivityStepUpdateList = new ArrayList<>();
                count = 0;
                // Steps are re-pointed at the copied BPM activities and moved to the target
                // tenant; count stays 0, so each step is inserted on its own.
                for(BpmActivityStep bpmActivityStep:bpmActivityStepList){

                    // id 和 tenantId 需要替换一下
                    bpmActivityStep.setId(replaceId(bpmActivityStep.getId(),dto.getTenantIdSeq()));
                    bpmActivityStep.setActivityId(replaceId(bpmActivityStep.getActivityId(),dto.getTenantIdSeq()));
                    bpmActivityStep.setTenantId(dto.getTargetTenantId());

                    bpmActivityStepUpdateList.add(bpmActivityStep);

                    if(count % BATCH_SIZE == 0 || count == bpmActivityStepList.size()) {
                        bpmActivityStepMapper.insertBatchSomeColumn(bpmActivityStepUpdateList);
                        bpmActivityStepUpdateList.clear();
                    }
                }
                bpmActivityStepList.clear();

            }

            {
                // 重置 bpm_activity_workitem
                msgList.add(MessageFormat.format("  {0}:创建 bpm_activity_workitem",LocalDateTime.now()));

                query = Query.query(Criteria.where("dataType").is("bpm_activity_workitem"));
                query.fields().include("data").include("tenantId");

                Map row = demoDataDatabaseMongoTemplate.findOne(query, Map.class, dto.getAppCode());
                // Only this table tolerates a missing recording: a null row skips workitem
                // creation instead of failing the step.
                if(row!=null) {
                    String data = row.get("data").toString();
                    List<BpmActivityWorkitem> bpmActivityWorkitemList = JsonUtils.jsonToObject(
                            data, new TypeReference<List<BpmActivityWorkitem>>() {
                            });

                    // 重置bpm_activity_workitem
                    List<BpmActivityWorkitem> bpmActivityWorkitemUpdateList = new ArrayList<>();
                    count = 0;
                    for (BpmActivityWorkitem bpmActivityWorkitem : bpmActivityWorkitemList) {

                        // id 需要替换一下
                        bpmActivityWorkitem.setId(replaceId(bpmActivityWorkitem.getId(), dto.getTenantIdSeq()));
                        bpmActivityWorkitem.setActivityStepId(replaceId(bpmActivityWorkitem.getActivityStepId(), dto.getTenantIdSeq()));
                        // Overdue and group references go through replaceId too, so a null or zero
                        // value becomes null in the copy.
                        bpmActivityWorkitem.setOverdueWorkitemId(replaceId(bpmActivityWorkitem.getOverdueWorkitemId(), dto.getTenantIdSeq()));
                        bpmActivityWorkitem.setGroupId(replaceId(bpmActivityWorkitem.getGroupId(), dto.getTenantIdSeq()));

                        // 替换 performer id
                        bpmActivityWorkitem.setPerformerId(replaceUser(
                                dto.getOldUserPrefix(),
                                dto.getNewUserPrefix(),
                                bpmActivityWorkitem.getPerformerId()));


                        bpmActivityWorkitemUpdateList.add(bpmActivityWorkitem);

                        if (count % BATCH_SIZE == 0 || count == bpmActivityWorkitemList.size()) {
                            bpmActivityWorkitemMapper.insertBatchSomeColumn(bpmActivityWorkitemUpdateList);
                            bpmActivityWorkitemUpdateList.clear();
                        }
                    }
                    bpmActivityWorkitemList.clear();
                }

            }
        }catch (Exception ex){
            result.setSuccess(false);
            msgList.add("ATMC 重置数据 出现异常，详情查看日志");
            msgList.add(ex.getMessage());
            log.warn("[ATMC 重置数据]", ex);
        }
        result.setEndTime(LocalDateTime.now());
        return result;
    }

    /**
     * 为测试环境管理员提供的接口（清除租户数据）
     * @param user
     * @return
     */
    private DemoItemResultDTO atmcDelete(AuthoredUser user) {
        DemoItemResultDTO result = new DemoItemResultDTO();
        result.setSuccess(true);
        result.setItem("ATMC 清除数据");
        result.setStartTime(LocalDateTime.now());
        result.setMessage(new ArrayList<>());
        List<String> msgList = result.getMessage();

        try{
            // One mapper call clears the tenant's ATMC data. A failure is reported in this item
            // instead of being thrown, so the caller sees a normal failed step.
            taskMapper.clearAllDataByTenantId(user.getTenantId());
        }catch (Exception ex){
            result.setSuccess(false);
            msgList.add("ATMC 清除数据 出现异常，详情查看日志");
            msgList.add(ex.getMessage());
            log.warn("[ATMC 清除数据]", ex);
        }

        result.setEndTime(LocalDateTime.now());
        return result;
    }

    /**
     * 替换 userid 做数据替换
     * @param oldUserPrefix 旧的租户
     * @param newUserPrefix 新的租户
     * @param oldText 包含旧的租户 userid
     * @return 如果 oldText==null 则返回 null
     */
    private String replaceUser(String oldUserPrefix, String newUserPrefix, String oldText){
        if(oldText==null){
            return oldText;
        }
        // Replaces every occurrence, not only a leading one. With prefixes r0010007_ and
        // d0010042_, r0010007_u01 becomes d0010042_u01, and text without the old prefix comes back
        // unchanged.
        return oldText.replace(oldUserPrefix,newUserPrefix);
    }

    /**
     * 替换 id 做数据替换
     * @param oldId 旧的id
     * @param seq 新的租户序列
     * @return 如果传进来的 id 为 null 或 0 则返回 null
     */
    private Long replaceId(Long oldId, String seq){
        // Zero is treated like null, so a 0 reference becomes null in the copied row.
        if(oldId==null||oldId==0){
            return null;
        }
        // The first seq.length() digits of the old id are replaced by seq: 7001234567 with seq
        // 1042 becomes 1042234567. An id with fewer digits than seq throws
        // StringIndexOutOfBoundsException. A seq starting with 0 loses that zero once the result
        // is parsed as a number.
        return Long.parseLong(seq + oldId.toString().substring(seq.length()));
    }

    // 验证录制租户
    private void validRecordData(AuthoredUser user) {
        // Checks run in order: empty tenant, prefix, then the remote test-tenant lookup. The
        // tenant service is therefore called only for ids that already carry the recording prefix.
        if(StringUtils.isEmpty(user.getTenantId())){
            String message = "租户不能为空!";
            throw BusinessException.create(message);
        }
        if(!StringUtils.startsWithIgnoreCase(user.getTenantId(),RECORD_TENANT_ID_PREFIX)){
            String message = MessageFormat.format("租户 {0} 不是录制租户，不能录制",user.getTenantId());
            throw BusinessException.create(message);
        }
        if(!tenantService.isTest(user.getToken(),user.getTenantId())){
            String message = MessageFormat.format("租户 {0} 不是测试类型的租户，不能录制",user.getTenantId());
            throw BusinessException.create(message);
        }
    }

    // 验证重置租户
    private void validCreateData(AuthoredUser user) {
        if(StringUtils.isEmpty(user.getTenantId())){
            String message = "租户不能为空!";
            throw BusinessException.create(message);
        }
        // Only reset-prefix tenants are accepted. Record requires the other prefix, so the tenant
        // that was recorded can never be the one that create overwrites.
        if(!StringUtils.startsWithIgnoreCase(user.getTenantId(),CREATE_TENANT_ID_PREFIX)){
            String message = MessageFormat.format("租户 {0} 不是演示租户，不能重置",user.getTenantId());
            throw BusinessException.create(message);
        }
        if(!tenantService.isTest(user.getToken(),user.getTenantId())){
            String message = MessageFormat.format("租户 {0} 不是测试类型的租户，不能重置",user.getTenantId());
            throw BusinessException.create(message);
        }
    }
    // 验证删除租户
    private void validDeleteData(AuthoredUser user) {
        if(StringUtils.isEmpty(user.getTenantId())){
            String message = "租户不能为空!";
            throw BusinessException.create(message);
        }
        // Delete uses the same recording-prefix rule as record, so it cannot clear a reset tenant.
        if(!StringUtils.startsWithIgnoreCase(user.getTenantId(),RECORD_TENANT_ID_PREFIX)){
            String message = MessageFormat.format("租户 {0} 不是录制租户，不能清除数据",user.getTenantId());
            throw BusinessException.create(message);
        }
        if(!tenantService.isTest(user.getToken(),user.getTenantId())){
            String message = MessageFormat.format("租户 {0} 不是测试类型的租户，不能清除数据",user.getTenantId());
            throw BusinessException.create(message);
        }
    }

    // 替换提交表单的数据，JSONNull替换成null
    // 使用递归方法来遍历 JSONArray
    private void replaceJsonValue(JSONArray array) {
        // 检查数组是否为空，如果是则直接返回
        if (CollectionUtils.isEmpty(array)) {
            // A null or empty array needs no work. A JSONNull sitting directly in an array is left
            // as is, because replacement happens only on object entries.
            return;
        }

        // 遍历数组中的每个元素
        for (Object o : array) {
            if (o instanceof JSONObject) {
                // 如果当前元素是 JSONObject 类型，调用 replaceJsonValue(JSONObject) 方法处理
                replaceJsonValue((JSONObject) o);
            } else if (o instanceof JSONArray) {
                // 如果当前元素是 JSONArray 类型，递归地调用 replaceJsonValue(JSONArray) 方法处理
                replaceJsonValue((JSONArray) o);
            }
        }
    }

    /**
     * Walks every entry of the object and recurses into nested objects and arrays. Each entry
     * whose value equals JSONNull is set to null through its Map.Entry, so the object is changed
     * in place rather than copied.
     */
    private void replaceJsonValue(JSONObject jsonObject) {
        if (jsonObject != null) {
            Set<Map.Entry<?, ?>> keySet = jsonObject.entrySet();

            for (Map.Entry<?, ?> entry : keySet) {
                Object v = entry.getValue();

                if (v instanceof JSONObject) {
                    replaceJsonValue((JSONObject) v);
                } else if (v instanceof JSONArray) {
                    replaceJsonValue((JSONArray) v);
                } else if (JSONNull.getInstance().equals(v)) {
                    entry.setValue(null);
                }
            }
        }
    }

    // 通过租户id 获取 应用编号
    private String getAppCodeByTenantId(String tenantId){
        // Ids shorter than eight characters throw StringIndexOutOfBoundsException. The prefix is
        // not checked here, so a recording tenant id yields its app code the same way as a reset
        // tenant id.
        return tenantId.substring(CREATE_TENANT_ID_PREFIX.length(),CREATE_TENANT_ID_PREFIX.length()+3);
        // 即 tenantId.substring(5,8);
        // 两个参数分别表示子字符串的开始位置和结束位置（不包括结束位置的字符）
    }

    // 应用 录制数据（按基准日期）
    private DemoItemResultDTO espRecordData(String tenantId, String baseDate, String appCode) {
        DemoItemResultDTO result = new DemoItemResultDTO();
        result.setSuccess(true);
        result.setItem("应用 录制数据");
        result.setStartTime(LocalDateTime.now());
        result.setMessage(new ArrayList<>());
        List<String> msgList = result.getMessage();
        try {
            Map action = new HashMap<>();
            // The application side is driven through a single ATDM action. Record, clear and
            // create differ only in the action id and the parameter map.
            action.put("actionId","demo.data.record");
            Map parameter = new HashMap<>();
            parameter.put("source_tenant_id",tenantId);
            parameter.put("base_date",baseDate);
            parameter.put("app_name",appCode);
            action.put("parameter",parameter);
            BaseResultDTO m = atdmService.queryByActionId(action);
            // A response that is not OK fails the item without throwing, and errors from the call
            // itself are caught below. This method therefore returns an item in every case.
            if(!m.isOK()){
                result.setSuccess(false);
                msgList.add("----应用 录制数据 的数据出现异常,详情查看日志");
                log.warn("[应用 录制数据]", m);
            }
        }catch (Exception ex){
            result.setSuccess(false);
            msgList.add("应用 录制数据 出现异常，详情查看日志");
            msgList.add(ex.getMessage());
            log.warn("[应用 录制数据]", ex);
        }
        result.setEndTime(LocalDateTime.now());
        return result;
    }

    // 清除 应用数据
    private DemoItemResultDTO espDeleteData(String tenantId) {
        DemoItemResultDTO result = new DemoItemResultDTO();
        result.setSuccess(true);
        result.setItem("清除 应用数据");
        result.setStartTime(LocalDateTime.now());
        result.setMessage(new ArrayList<>());
        List<String> msgList = result.getMessage();
        try {
            Map action = new HashMap<>();
            action.put("actionId","demo.data.clear");
            Map parameter = new HashMap<>();
            // The clear action receives only the tenant id.
            parameter.put("tenant_id",tenantId);
            action.put("parameter",parameter);
            BaseResultDTO m = atdmService.queryByActionId(action);
            if(!m.isOK()){
                result.setSuccess(false);
                msgList.add("----清除 应用数据 的数据出现异常,详情查看日志");
                log.warn("[清除 应用数据]", m);
            }
        }catch (Exception ex){
            result.setSuccess(false);
            msgList.add("清除 应用数据 出现异常，详情查看日志");
            msgList.add(ex.getMessage());
            log.warn("[清除 应用数据]", ex);
        }
        result.setEndTime(LocalDateTime.now());
        return result;
    }

    // 应用 重置数据
    private DemoItemResultDTO espCreateData(DemoCreateDTO dto) {
        DemoItemResultDTO result = new DemoItemResultDTO();
        result.setSuccess(true);
        result.setItem("重置 应用数据");
        result.setStartTime(LocalDateTime.now());
        result.setMessage(new ArrayList<>());
        List<String> msgList = result.getMessage();
        try {
            Map action = new HashMap<>();
            action.put("actionId","demo.data.create");
            Map parameter = new HashMap<>();
            parameter.put("source_tenant_id",dto.getSourceTenantId());
            parameter.put("target_tenant_id",dto.getTargetTenantId());
            // create_date carries the base date stored at recording time, not today's date.
            parameter.put("create_date",dto.getBaseDate());
            action.put("parameter",parameter);
            BaseResultDTO m = atdmService.queryByActionId(action);
            if(!m.isOK()){
                result.setSuccess(false);
                msgList.add("----重置 应用数据 的数据出现异常,详情查看日志");
                log.warn("[重置 应用数据]", m);
            }
        }catch (Exception ex){
            result.setSuccess(false);
            msgList.add("重置 应用数据 出现异常，详情查看日志");
            msgList.add(ex.getMessage());
            log.warn("[重置 应用数据]", ex);
        }
        result.setEndTime(LocalDateTime.now());
        return result;
    }

    // AIM 清除数据
    private DemoItemResultDTO resetAIMData() {
        DemoItemResultDTO result = new DemoItemResultDTO();
        result.setSuccess(true);
        result.setItem("AIM 清除数据");
        result.setStartTime(LocalDateTime.now());
        result.setMessage(new ArrayList<>());
        List<String> msgList = result.getMessage();

        try{
            // No tenant id is passed to AIM.
            ResponseEntity<Map> r = aimService.resetAIMData();
            // Success needs a status entry equal to Integer 200 under Objects.equals. A missing
            // key, another code, or 200 held as a Long or a string counts as failure, and a null
            // body throws into the catch.
            if(!r.getBody().containsKey("status") ||
                    (!Objects.equals(r.getBody().get("status"),200)) )
            {
                msgList.add("AIM 清除数据 出现异常，详情查看日志");
                result.setSuccess(false);
                log.warn("[AIM 清除数据]", r.getBody());
            }

        }catch (Exception ex){
            result.setSuccess(false);
            msgList.add("AIM 清除数据 出现异常，详情查看日志");
            msgList.add(ex.getMessage());
            log.warn("[AIM 清除数据]", ex);
        }
        result.setEndTime(LocalDateTime.now());
        return result;
    }
}
