/*
 * Keeps ERP approval configurations as ErpSyncRecord documents in tenant-specific MongoDB
 * collections, and from them generates the data descriptions, states, projects, tasks, flow
 * graphs, activities and page views that a project needs. The generated items come from classpath
 * JSON and Cypher templates whose placeholders are filled with the record id and the tenant id.
 * postSync and postCreate build or refresh a record and then run checkPrimaryDetail, entity
 * generation, updateApprove, updateActions and updateTags in that order, because each later step
 * reads the codes and bill order that earlier steps settle. updateActions writes Neo4j Action
 * nodes through one or two optional session factories, and postClean deletes everything tied to a
 * set of plugin ids. projectCode, approveTaskCode and both action ids start out as the record id
 * plus fixed suffixes.
 */
package com.drarenor.athena.datamap.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.container.exceptions.DWArgumentException;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.athena.datamap.actions.ActionReq;
import com.drarenor.athena.datamap.actions.ActionResp;
import com.drarenor.athena.datamap.actions.ErpAdapter;
import com.drarenor.athena.datamap.povo.ErpClean;
import com.drarenor.athena.kmservice.common.esp.EspField;
import com.drarenor.athena.datamap.povo.GenericRequest;
import com.drarenor.athena.datamap.povo.Tag;
import com.drarenor.athena.datamap.povo.TagEntity;
import com.drarenor.athena.datamap.service.IErpService;
import com.drarenor.athena.datamap.service.inner.DataMapHelpService;
import com.drarenor.athena.datamap.service.inner.KmService;
import com.drarenor.athena.datamap.service.inner.PluginService;
import com.drarenor.athena.datamap.spi.DataMapTagSystemService;
import com.drarenor.athena.datamap.spi.DdsmService;
import com.drarenor.athena.datamap.spi.MdcService;
import com.drarenor.athena.datamap.utils.CommonUtils;
import com.drarenor.athena.datamap.utils.DataMapUtils;
import com.drarenor.athena.domain.core.Activity;
import com.drarenor.athena.domain.core.DataDescription;
import com.drarenor.athena.domain.core.DataState;
import com.drarenor.athena.domain.core.Project;
import com.drarenor.athena.domain.core.Task;
import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.domain.core.approve.ApproveDecision;
import com.drarenor.athena.domain.core.approve.ApproveDecisionVariable;
import com.drarenor.athena.domain.core.approve.ApproveInfo;
import com.drarenor.athena.domain.core.flow.FlowGraph;
import com.drarenor.athena.domain.core.view.PageView;
import com.drarenor.athena.domain.erp.Erp2DataDTO;
import com.drarenor.athena.domain.erp.Erp2FormDTO;
import com.drarenor.athena.domain.erp.Erp2FormField;
import com.drarenor.athena.domain.erp.Erp2FormInfo;
import com.drarenor.athena.domain.erp.ErpEntity;
import com.drarenor.athena.domain.erp.ErpField;
import com.drarenor.athena.domain.erp.ErpSyncBill;
import com.drarenor.athena.domain.erp.ErpSyncRecord;
import com.drarenor.athena.domain.erp.NameValue;
import com.drarenor.athena.dto.AppRelation2;
import com.drarenor.athena.kg.dto.AppRelationBatchPo;
import com.drarenor.athena.kmservice.aspect.MyExceptionHandler;
import com.drarenor.athena.kmservice.locale.Lang;
import com.drarenor.athena.kmservice.service.DataPickService;
import com.drarenor.athena.kmservice.utils.I18nUtils;
import com.drarenor.athena.kmservice.utils.ServiceUtils;
import com.drarenor.athena.mechanism.common.AttachmentType;
import com.google.gson.Gson;

import io.seata.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections.MapUtils;
import org.bson.Document;
import org.neo4j.ogm.session.Session;
import org.neo4j.ogm.session.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Lang
@MyExceptionHandler
@Service
@SuppressWarnings("unused")
public class ErpService implements IErpService {
    private static final Logger log = LoggerFactory.getLogger(ErpService.class);
    /**
     * Default classpath folder for templates. content() uses it when a record has no template, and
     * otherwise reads from "ddsmtemplates/<template>".
     */
    public static final String applicationTemplate = "DDSM";

    public static final String uibootcachePattern = "uibot:cache:*";

    public static final String separator = "-";

    /**
     * Holds the sync records and every generated entity. Collection names are resolved per entity
     * class through tenantCol.
     */
    @Autowired(required = false)
    @Qualifier("dataMapTenant")
    private MongoTemplate mongoTemplate;

    @Autowired
    PluginService pluginService;

    @Autowired
    org.neo4j.ogm.session.SessionFactory sessionFactory;

    /**
     * Optional graph. When no bean is present, the Action deletion and creation steps for this
     * graph are skipped.
     */
    @Autowired(required = false)
    @Qualifier("sessionFactoryForDomain1")
    org.neo4j.ogm.session.SessionFactory sessionFactory1;

    /**
     * Second optional graph. updateActions and postClean run the same Cypher statements here as on
     * sessionFactory1, each guarded by a null check.
     */
    @Autowired(required = false)
    @Qualifier("sessionFactoryForDomain2")
    org.neo4j.ogm.session.SessionFactory sessionFactory2;

    @Autowired
    DataMapTagSystemService dataMapTagSystemService;

    @Autowired
    @Qualifier("dataMapPickService")
    DataPickService dataPickService;

    @Autowired
    DataMapHelpService dataMapHelpService;

    @Autowired
    MdcService mdcService;

    /**
     * Stays an empty list when no adapter beans exist. getErpAdapter scans it in injection order
     * and takes the first adapter whose support() accepts the erp code.
     */
    @Autowired(required = false)
    private List<ErpAdapter> erpAdapters = new ArrayList<>();

    @Autowired
    DdsmService ddsmService;

    @Autowired
    GenericService genericService;

    @Autowired
    DataMapActionService dataMapActionService;

    @Autowired
    KmService kmService;

    @Autowired
    DatamapAppService datamapAppService;

    /**
     * Fallback code for the Erp2FormInfo lookup. getErp2FormInfo uses it when the remote
     * object-list action reports an explicit failure.
     */
    private static final String ICD = "ICD";

    /**
     * Creates or refreshes the record whose recordId and pluginId equal the bill's projectCode. On
     * the first sync it generates all template entities. On later syncs it merges the new bill
     * into the stored one and registers DDSM relations if they are missing. Both paths then
     * refresh approve variables, actions and tags. The stored status goes from 1 to 2 only after
     * every step has passed.
     */
    @Override
    public Object postSync(ErpSyncBill bill) throws DWException {
        Map<String, Object> resp = new HashMap<>();
        if (log.isInfoEnabled()) {
            log.info("begin to sync erp config bill:{}", bill);
        }
        String tenantId = ServiceUtils.getTenantId();
        String uid = bill.getProjectCode();
        // Only a null code is rejected here; an empty string passes and becomes the record id.
        if (null == uid) {
            throw new DWArgumentException("projectCode", I18nUtils.getValue("datamap.erp.projectEmpty"));
        }
        // This query is reused at the end to flip the status, so it must keep matching on tenantId
        // and recordId only.
        Query query = Query.query(Criteria.where("tenantId").is(tenantId).and("recordId").is(uid));
        ErpSyncRecord event = mongoTemplate.findOne(query, ErpSyncRecord.class, tenantCol(ErpSyncRecord.class));
        // Runs before the existence check. On a first sync the event is null, so Number fields
        // only become approve variables and no fields are hidden.
        initBill(bill, event);
        // New record: every id is derived from the project code. For example, "P1" gives
        // approveTaskCode "P1_Approve", taskActionId "P1_taskQueryDataAction" and projectActionId
        // "P1_projectQueryDataAction".
        if (event == null) {
            // 创建
            event = new ErpSyncRecord();
            event.setRecordId(uid);
            event.setPluginId(uid);
            event.setTenantId(tenantId);
            event.setCreateTime(System.currentTimeMillis());
            event.setBill(bill);
            event.setStatus(1);
            event.setProjectCode(uid);
            event.setApproveTaskCode(uid + "_Approve");
            event.setTaskActionId(uid + "_taskQueryDataAction");
            event.setProjectActionId(uid + "_projectQueryDataAction");
            // 构建相关实体
            checkPrimaryDetail(event);
            // Deletes and regenerates the plugin's entities. It may overwrite projectCode and
            // approveTaskCode with the codes found in the templates.
            createData(event);
        }else{
            // Existing record: the new bill takes over, keeping each field's approve-variable and
            // visible flags from the stored bill. Template entities are not regenerated on this
            // path.
            updateData(event, bill);
            // 如果EAS没有记录相关单据，则去更新DDSM关联信息

            List<String> codes = kmService.getCodeByTypeAndAppCode("task", "EAS");
            if(CollectionUtils.isEmpty(codes) || (CollectionUtils.isNotEmpty(codes) && !codes.contains(event.getProjectCode()))){
                List<AppRelation2> applicationRelationList = new ArrayList<>();
                saveDdsmApplicationRelation(applicationRelationList, event.getProjectCode(), "task");
                saveDdsmApplicationRelation(applicationRelationList, event.getApproveTaskCode(), "activity");
                if (CollectionUtils.isNotEmpty(applicationRelationList)){

                    //保存ddsm关联信息
                    AppRelationBatchPo po= new AppRelationBatchPo();
                    // A JSON round trip converts each AppRelation2 into an ApplicationRelation by
                    // matching property names.
                    List<ApplicationRelation> list2  = JSON.parseArray(JSON.toJSONString(applicationRelationList), ApplicationRelation.class);
                    po.setList(list2);
                    datamapAppService.postApplicationRelationByDDSM(po);
                }
            }
            // Runs again after the merge because updateData replaced the detail list with the one
            // from the incoming bill.
            checkPrimaryDetail(event);
        }
        // Status 1 is what gets saved first. It becomes 2 only at the final updateFirst, so if
        // updateApprove, updateActions or updateTags throws, the stored record keeps 1 and
        // postProjectByData will not match it.
        event.setStatus(1);
        // formData is rebuilt from the bill on every sync; searchSameRecord later compares against
        // these values.
        event.setFormData(fillFormData(bill));
        // Saving before the graph and tag steps means the merged bill and formData are stored even
        // if one of those steps throws.
        mongoTemplate.save(event, tenantCol(ErpSyncRecord.class));

        updateApprove(event);

        updateActions(event);

        updateTags(event);
        if (log.isInfoEnabled()) {
            log.info("sync success");
        }
        resp.put("projectCode", event.getProjectCode());
        resp.put("recordId", uid);
        resp.put("success", true);
        // Only the status field changes, so the rest of the document saved above stays as it is;
        // the in-memory event still holds 1.
        mongoTemplate.updateFirst(query, Update.update("status", 2), ErpSyncRecord.class, tenantCol(ErpSyncRecord.class));
        return resp;
    }

    /**
     * Rewrites the gridSettings of approve page views, either for the given project codes or, when
     * the list is null or empty, for every record in the collection. Records are read in pages of
     * 100 and returns null.
     */
    @Override
    public Object postUpdatePageView(List<String> projectCodeList) throws DWException{
        int batchSize = 100;
        Query query = new Query();

        if(projectCodeList != null && !projectCodeList.isEmpty()){
            // 构造查询条件
            Criteria criteria = Criteria.where("projectCode").in(projectCodeList);
            query.addCriteria(criteria);
        }

        // 使用分页遍历所有文档
        int page = 0;
        boolean hasMoreData = true;
        while (hasMoreData) {
            Pageable pageable = PageRequest.of(page, batchSize);
            // with() sets skip and limit on the same query object, so each loop replaces the
            // previous page. For example, 250 records give pages 0, 1 and 2 with sizes 100, 100
            // and 50, and the loop stops after page 2.
            query.with(pageable);

            List<ErpSyncRecord> batch = mongoTemplate.find(query, ErpSyncRecord.class, tenantCol(ErpSyncRecord.class));
            // When the total is an exact multiple of 100, one extra empty page is fetched, and
            // processBatch does nothing with it.
            hasMoreData = batch.size() == batchSize; // 如果返回的数量等于批处理大小，则认为还有更多数据
            processBatch(batch);
            page++;
        }

        return null;
    }

    /**
     * Handles only records that have a projectCode and a non-empty detail list. For each one it
     * builds one task grid and one project grid per detail, in detail order and keyed by
     * entity_key, and writes them into every dataState of the matching page views.
     */
    private void processBatch(List<ErpSyncRecord> batch) {
        log.warn("Processing batch with " + batch.size() + " documents");
        batch.forEach(event -> {
            if(null != event && !StringUtils.isEmpty(event.getProjectCode()) && null != event.getBill() && null != event.getBill().getEntity() && CollectionUtils.isNotEmpty(event.getBill().getEntity().getDetail())){
                String projectCode = event.getProjectCode();

                // Page views are found by projectCode plus "_Approve" rather than by the record's
                // approveTaskCode field.
                Query query = Query.query(Criteria.where("code").is(projectCode + "_Approve"));
                // Read as raw Documents so the nested pages map can be edited and saved back
                // without mapping it through PageView.
                List<org.bson.Document> pageViews = mongoTemplate.find(query, Document.class, tenantCol(PageView.class));
                if(CollectionUtils.isNotEmpty(pageViews)) {
                    List<ErpEntity> detail = event.getBill().getEntity().getDetail();
                    List<Map<String, Object>> taskGridSettings = new ArrayList<>();
                    List<Map<String, Object>> projectGridSettings = new ArrayList<>();
                    detail.forEach(entity -> {
                        Map<String, Object> taskGridsettingObj = new HashMap<>();
                        Map<String, Object> projectGridsettingObj = new HashMap<>();

                        taskGridsettingObj.put("gridPath", "task_query_data");
                        taskGridsettingObj.put("gridSchema", entity.getEntity_key());
                        // Height is stored here as the string "220", whereas addTabs stores the
                        // integer 220.
                        taskGridsettingObj.put("height", "220");
                        taskGridSettings.add(taskGridsettingObj);

                        projectGridsettingObj.put("gridPath", "project_query_data");
                        projectGridsettingObj.put("gridSchema", entity.getEntity_key());
                        projectGridsettingObj.put("height", "220");
                        projectGridSettings.add(projectGridsettingObj);
                    });

                    // Each page view is saved even when it has no pages map. A failure on one
                    // document is logged with its code, and the remaining documents are still
                    // processed.
                    for(org.bson.Document document : pageViews){
                        try{
                            Map pagesMap = MapUtils.getMap(document, "pages", null);
                            if (null != pagesMap) {
                                Map taskDetailMap = MapUtils.getMap(pagesMap, "task-detail", null);
                                Map projectDetailMap = MapUtils.getMap(pagesMap, "project-detail", null);
                                // task-detail
                                if (MapUtils.isNotEmpty(taskDetailMap)) {
                                    // The same list instance is placed into every dataState of
                                    // task-detail, so all of them share one gridSettings list.
                                    buildGridsettings(taskDetailMap, taskGridSettings);
                                }

                                // project-detail
                                if (MapUtils.isNotEmpty(projectDetailMap)) {
                                    buildGridsettings(projectDetailMap, projectGridSettings);
                                }
                            }
                            mongoTemplate.save(document, tenantCol(PageView.class));
                        }catch (Exception e){
                            String code = MapUtils.getString(document, "code", null);
                            log.warn("updatePageView fail,code:{},error:{}", code , e);
                        }
                    }

                }
            }
        });
    }


    /**
     * Delegates to dataPickService to get the tenant-specific collection name for an entity class.
     */
    private String tenantCol(Class c) {
        return dataPickService.tenantCol(c);
    }

    /**
     * Replaces the gridSettings entry of every dataState in the map's "dataStates" list. If that
     * key is missing, the map is left unchanged.
     */
    private void buildGridsettings(Map taskDetailMap, List<Map<String, Object>> gridSettings) {
        List<Map<String, Object>> dataStates = (List<Map<String, Object>>)taskDetailMap.getOrDefault("dataStates", null);
        if(null != dataStates){
            dataStates.forEach(dataState -> {
                dataState.put("gridSettings", gridSettings);
            });
        }
    }

    /**
     * Reapplies primary-detail ordering, approve variables, actions, tags and page view tabs to
     * the record exactly as the caller supplied it; the record is not reloaded and template
     * entities are not regenerated. It then saves the record with a new updateTime and triggers
     * ddsmSync with {"project": {"projectCode": ...}}. The returned map is empty.
     */
    @Override
    public Object postUpdate(ErpSyncRecord record) throws DWException {
        Map<String, Object> resp = new HashMap<>();
        String locale = ServiceUtils.getCurrentLocale();
        if (null == locale) {
            // Default used only by updatePageViewByRecord for the lowercase lookup of table
            // titles.
            locale = "zh_CN";
        }

        checkPrimaryDetail(record);

        updateApprove(record);

        updateActions(record);

        updateTags(record);

        updatePageViewByRecord(record, locale);

        record.setUpdateTime(System.currentTimeMillis());
        mongoTemplate.save(record, tenantCol(ErpSyncRecord.class));

        //调用ddsm-sync
        Map<String, Object> ddsmParam = new HashMap<>();
        Map<String, Object> projectParam = new HashMap<>();
        projectParam.put("projectCode", record.getProjectCode());
        ddsmParam.put("project", projectParam);
        ddsmService.ddsmSync(ddsmParam);
        return resp;
    }

    @Override
    public List getRecords() throws DWException {
        String tenantId = ServiceUtils.getTenantId();
        List<ErpSyncRecord> records = mongoTemplate.find(
                Query.query(Criteria.where("tenantId").is(tenantId)).with(Sort.by(Sort.Direction.ASC, "bill.program_id")),
                ErpSyncRecord.class, tenantCol(ErpSyncRecord.class));
        return records;
    }

    @Override
    public Object getRecord(String code) throws DWException {
        String tenantId = ServiceUtils.getTenantId();
        ErpSyncRecord record = mongoTemplate.findOne(
                Query.query(Criteria.where("tenantId").is(tenantId).and("projectCode").is(code)),
                ErpSyncRecord.class, tenantCol(ErpSyncRecord.class));
        return record;
    }

    @Override
    public Object postClean(ErpClean clean) throws DWException {
        List<String> pluginIds = null == clean.getPluginIds() ? new ArrayList<>() : clean.getPluginIds();
        String tenantId = ServiceUtils.getTenantId();
        if (CollectionUtils.isEmpty(pluginIds)) {
            List<ErpSyncRecord> records = mongoTemplate.find(Query.query(Criteria.where("tenantId").is(tenantId)),
                    ErpSyncRecord.class, tenantCol(ErpSyncRecord.class));
            records.forEach(r -> {
                pluginIds.add(r.getPluginId());
            });
        }
        if (pluginIds.size() > 0) {
            // One query serves every collection, so each of these entity types is matched on its
            // own tenantId and pluginId fields.
            Query queryDelete = Query.query(Criteria.where("tenantId").is(tenantId).and("pluginId").in(pluginIds));
            mongoTemplate.remove(queryDelete, DataDescription.class, tenantCol(DataDescription.class));
            mongoTemplate.remove(queryDelete, DataState.class, tenantCol(DataState.class));
            mongoTemplate.remove(queryDelete, Project.class, tenantCol(Project.class));
            mongoTemplate.remove(queryDelete, Task.class, tenantCol(Task.class));
            mongoTemplate.remove(queryDelete, FlowGraph.class, tenantCol(FlowGraph.class));
            mongoTemplate.remove(queryDelete, Activity.class, tenantCol(Activity.class));
            mongoTemplate.remove(queryDelete, PageView.class, tenantCol(PageView.class));
            mongoTemplate.remove(queryDelete, ErpSyncRecord.class, tenantCol(ErpSyncRecord.class));

            Map<String, Object> param = new HashMap<>();
            param.put("tenantId", tenantId);
            param.put("pluginIds", pluginIds);
            if (null != sessionFactory1) {
                Session session1 = sessionFactory1.openSession();
                // detach delete removes the matched Action nodes together with their
                // relationships; $pluginIds is bound as a list parameter.
                session1.query("match(t:TenantEntity)-[:ACTION]->(a:Action) where t.tenantId=$tenantId and a.pluginId in $pluginIds detach delete a ", param);
            }
            if (null != sessionFactory2) {
                Session session2 = sessionFactory2.openSession();
                session2.query("match(t:TenantEntity)-[:ACTION]->(a:Action) where t.tenantId=$tenantId and a.pluginId in $pluginIds detach delete a ", param);

            }

            dataMapTagSystemService.cleanTags(param);
        }
        return pluginIds;
    }

    /**
     * 初始化编辑的数据
     */
    protected void initBill(ErpSyncBill bill, ErpSyncRecord event) {
        // Mutates the bill in place, and only when the header has fields. Number fields, compared
        // case-insensitively, become approve variables. For a templated record, header, detail and
        // sub-detail fields are all hidden and a hidden string field "action" with three localized
        // names is appended. For example, with template "std" and fields [amount:Number], amount
        // becomes a hidden approve variable followed by action.
        if (null != bill && null != bill.getEntity() && CollectionUtils.isNotEmpty(bill.getEntity().getFields())) {
            bill.getEntity().getFields().forEach(f -> {
                if ("Number".equalsIgnoreCase(f.getType())) {
                    f.setAsApproveVariable(true);
                }
                // Header fields are hidden only when the template is non-empty, while the two
                // blocks below need only a non-null template.
                if (null != event && !StringUtils.isEmpty(event.getTemplate())) {
                    f.setVisible(false);
                }
            });
            if (null != event && null != event.getTemplate() && CollectionUtils.isNotEmpty(bill.getEntity().getDetail())) {
                for (ErpEntity entity : bill.getEntity().getDetail()) {
                    for (ErpField field : entity.getFields()) {
                        field.setVisible(false);
                    }
                    if (CollectionUtils.isNotEmpty(entity.getDetail())) {
                        for (ErpEntity detail2 : entity.getDetail()) {
                            for (ErpField field : detail2.getFields()) {
                                field.setVisible(false);
                            }
                        }
                    }

                }
            }
            // Appended after the hiding loops. A second call on the same bill would append another
            // action field; postCreate calls this once on a freshly fetched bill.
            if (null != event && null != event.getTemplate()) {
                ErpField action = new ErpField();
                action.setId("action");
                action.setType("string");
                Map<String, String> name = new HashMap<>();
                name.put("zh_cn", "签核类型");
                name.put("zh_tw", "簽核類型");
                name.put("en_us", "action");
                action.setName(name);
                action.setVisible(false);
                bill.getEntity().getFields().add(action);
            }

        }
    }


    /**
     * First-sync path; all entity generation happens in updateDTDs.
     */
    private void createData(ErpSyncRecord event) {
        updateDTDs(event);
    }

    /**
     * Header fields are merged with mergeEntity, and detail fields are merged per detail matched
     * by entity_key. A detail that exists only in the new bill keeps its fields as sent, and a
     * detail that exists only in the old bill is dropped. The stored bill must exist here, since
     * getEntity is called on it without a check.
     */
    private void updateData(ErpSyncRecord event, ErpSyncBill bill) {
        ErpSyncBill oldBill = event.getBill();
        if (null != oldBill.getEntity() && null != bill.getEntity()) {
            List<ErpField> summary = mergeEntity(oldBill.getEntity().getFields(), bill.getEntity().getFields());
            bill.getEntity().setFields(summary);
            if (null != oldBill.getEntity().getDetail() && null != bill.getEntity().getDetail()) {
                // Indexed by entity_key; if two old details share a key, the later one wins.
                Map<String, ErpEntity> oldEntities = new HashMap<>();
                oldBill.getEntity().getDetail().forEach(old -> {
                    oldEntities.put(old.getEntity_key(), old);
                });
                for (ErpEntity entity : bill.getEntity().getDetail()) {
                    ErpEntity old = oldEntities.get(entity.getEntity_key());
                    if (null != old) {
                        List<ErpField> detailFields = mergeEntity(old.getFields(), entity.getFields());
                        entity.setFields(detailFields);
                    }
                }
            }
        }
        event.setBill(bill);
    }

    /**
     * Keeps each field's approve-variable and visible flags from the old list while taking
     * everything else from the new list. The result holds the shared fields in old order, then the
     * new-only fields in new order; old-only fields are dropped. For example, old [a,b,c] and new
     * [c,d,a] give [a,c,d]. If either list is null, the new list is returned unchanged.
     */
    private List<ErpField> mergeEntity(List<ErpField> oldFields, List<ErpField> newFields) {
        // erp数据更新时，需要保留原节点是否为审核变量字段和是否可见字段不变的情况下,给datamap录入数据
        if (null != oldFields && null != newFields) {
            Map<String, ErpField> maps = new HashMap<>();
            newFields.forEach(f -> {
                maps.put(f.getId(), f);
            });
            List<ErpField> merged = new ArrayList<>();
            for (ErpField f : oldFields) {
                if (maps.containsKey(f.getId())) {
                    ErpField newOne = maps.get(f.getId());
                    // Copies the flags even when the old values are null, so the old state
                    // replaces whatever the new bill carried.
                    newOne.setAsApproveVariable(f.getAsApproveVariable());
                    newOne.setVisible(f.getVisible());
                    merged.add(newOne);
                }
            }
            for (ErpField f : newFields) {
                // merged holds the very objects taken from newFields, so each shared field is
                // found here and not added a second time.
                if (!merged.contains(f)) {
                    merged.add(f);
                }
            }
            return merged;
        }
        return newFields;
    }

    /**
     * Moves the first detail whose primaryEntity is TRUE to index 0. If no detail is flagged, the
     * current first detail is flagged instead. For example, [A, B(primary), C] becomes [B, A, C].
     * The detail list must be mutable, and an empty or null list is left alone.
     */
    private void checkPrimaryDetail(ErpSyncRecord event) {
        ErpSyncBill bill = event.getBill();
        if (null != bill && null != bill.getEntity() && CollectionUtils.isNotEmpty(bill.getEntity().getDetail())) {
            ErpEntity primaryDetail = null;
            for (int i = 0; i < bill.getEntity().getDetail().size(); i++) {
                ErpEntity detail = bill.getEntity().getDetail().get(i);
                if (Boolean.TRUE.equals(detail.getPrimaryEntity())) {
                    primaryDetail = detail;
                    break;
                }
            }

            if (null != primaryDetail) {
                bill.getEntity().getDetail().remove(primaryDetail);
                bill.getEntity().getDetail().add(0, primaryDetail);
            } else {
                bill.getEntity().getDetail().get(0).setPrimaryEntity(true);
            }
        }
    }

    /**
     * Deletes the plugin's entities in seven collections, keeping the sync record, and saves fresh
     * copies parsed from the templates. Along the way it sets the event's projectCode, name and
     * lang from the project whose executeType is "user", and its approveTaskCode from the task of
     * type "approve". It queues a relation of type task for every project and of type activity for
     * every task. Page views then get table settings and, for templated records, tabs.
     */
    public void updateDTDs(ErpSyncRecord event) {
        // 发送到DDSM项目中的关联信息
        List<AppRelation2> applicationRelationList = new ArrayList<>();

        boolean stardard = false;
        // Any non-null template marks the record as standard; only then do page views of pageType
        // 2 get tabs.
        if (null != event.getTemplate()) {
            stardard = true;
        }
        String locale = ServiceUtils.getCurrentLocale();
        if (null == locale) {
            locale = "zh_CN";
        }
        // Deleting first ensures that entities no longer present in the templates do not survive a
        // rerun.
        Query queryDelete = Query.query(Criteria.where("tenantId").is(event.getTenantId()).and("pluginId").is(event.getPluginId()));
        mongoTemplate.remove(queryDelete, DataDescription.class, tenantCol(DataDescription.class));
        mongoTemplate.remove(queryDelete, DataState.class, tenantCol(DataState.class));
        mongoTemplate.remove(queryDelete, Project.class, tenantCol(Project.class));
        mongoTemplate.remove(queryDelete, Task.class, tenantCol(Task.class));
        mongoTemplate.remove(queryDelete, FlowGraph.class, tenantCol(FlowGraph.class));
        mongoTemplate.remove(queryDelete, Activity.class, tenantCol(Activity.class));
        mongoTemplate.remove(queryDelete, PageView.class, tenantCol(PageView.class));

        // Each list comes from a file named after the class, such as DataDescription.json, with
        // the record id and tenant id filled in.
        List<DataDescription> entities1 = entities(event, DataDescription.class);
        entities1.forEach(p -> {
            mongoTemplate.save(p, tenantCol(DataDescription.class));
        });

        List<DataState> entities2 = entities(event, DataState.class);
        entities2.forEach(p -> {
            mongoTemplate.save(p, tenantCol(DataState.class));
        });

        List<Project> entities3 = entities(event, Project.class);
        // Effectively final copy so the lambda can use the locale that was defaulted above.
        String finalLocale = locale;
        entities3.forEach(p -> {
            if ("user".equalsIgnoreCase(p.getExecuteType())) {
                if (null != event.getBill() && null != event.getBill().getProgram_name()) {
                    // The program name map is stored as the project's localized name, and the
                    // display name is read with the exact locale key, such as "zh_CN".
                    p.getLang().put("name", event.getBill().getProgram_name());
                    p.setName(event.getBill().getProgram_name().get(finalLocale));
                }
                // Overrides the projectCode set by the caller, so the response and later steps use
                // the template project's code.
                event.setProjectCode(p.getCode());
                event.setName(p.getName());
                event.setLang(p.getLang());
            }
            mongoTemplate.save(p, tenantCol(Project.class));
            saveDdsmApplicationRelation(applicationRelationList, p.getCode(), "task");
        });

        List<Task> entities4 = entities(event, Task.class);
        entities4.forEach(p -> {
            mongoTemplate.save(p, tenantCol(Task.class));
            saveDdsmApplicationRelation(applicationRelationList, p.getCode(), "activity");
            if ("approve".equalsIgnoreCase(p.getType())) {
                event.setApproveTaskCode(p.getCode());
            }
        });

        List<FlowGraph> entities5 = entities(event, FlowGraph.class);
        entities5.forEach(p -> {
            mongoTemplate.save(p, tenantCol(FlowGraph.class));
        });

        List<Activity> entities6 = entities(event, Activity.class);
        entities6.forEach(p -> {
            mongoTemplate.save(p, tenantCol(Activity.class));
        });

        List<PageView> entities7 = entities(event, PageView.class);
        // Computed once and shared by every page view.
        Map<String, Object> settings = getNewSettings(event, locale);
        boolean finalStardard = stardard;
        entities7.forEach(p -> {
            Map<String, Object> page = p.getPages();
            if (!page.isEmpty()) {
                if (!settings.isEmpty()) {
                    // The cast holds because fastjson fills untyped nested objects in the pages
                    // map with JSONObject and arrays with JSONArray.
                    JSONObject taskDatail = (JSONObject) page.get("task-detail");
                    if (null != taskDatail) {
                        JSONArray dataStates = (JSONArray) taskDatail.get("dataStates");
                        if (null != dataStates) {
                            // Only the first data state of task-detail receives the table titles.
                            JSONObject state0 = dataStates.getJSONObject(0);
                            state0.put("settings", settings);
                        }
                    }
                }

                JSONObject taskDatail = (JSONObject) page.get("task-detail");
                if (null != taskDatail) {
                    JSONArray dataStates = (JSONArray) taskDatail.get("dataStates");
                    if (null != dataStates) {
                        JSONObject state0 = dataStates.getJSONObject(0);
                        if (finalStardard && null != p.getPageType() && p.getPageType() == 2) {
                            addTabs(p, state0, event, "task_query_data");
                        }
                    }
                }
                JSONObject projectDatail = (JSONObject) page.get("project-detail");
                if (null != projectDatail) {
                    JSONArray dataStates = (JSONArray) projectDatail.get("dataStates");
                    if (null != dataStates) {
                        JSONObject state0 = dataStates.getJSONObject(0);
                        if (finalStardard && null != p.getPageType() && p.getPageType() == 2) {
                            addTabs(p, state0, event, "project_query_data");
                        }
                    }
                }

            }
            // Every page view is saved, including those with empty pages.
            mongoTemplate.save(p, tenantCol(PageView.class));
        });

        // 保存关联信息
        if(CollectionUtils.isNotEmpty(applicationRelationList)){
            AppRelationBatchPo po= new AppRelationBatchPo();
            List<ApplicationRelation> list2  = JSON.parseArray(JSON.toJSONString(applicationRelationList), ApplicationRelation.class);
            po.setList(list2);
            try {
                datamapAppService.postApplicationRelationByDDSM(po);
            } catch (DWBusinessException e) {
                // updateDTDs declares no checked exceptions, so the failure is rethrown unchecked.
                // Entities saved above stay in place when this happens.
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * Appends one relation with fixed application fields and the given code and type; the caller
     * posts the whole list in one batch.
     */
    private void saveDdsmApplicationRelation(List<AppRelation2> applicationRelationList, String code, String type){
        AppRelation2 applicationRelation  = new AppRelation2();
        applicationRelation.setAppName("ERP签核");
        applicationRelation.setAppCode("EAS");
        applicationRelation.setApplication("EAS");
        applicationRelation.setCode(code);
        applicationRelation.setType(type);
        applicationRelation.setVersion("2.0");
        applicationRelationList.add(applicationRelation);
    }

    /**
     * Builds one tab and one grid setting for every detail. For details that have sub-details it
     * also builds a row DRAWER operation holding one sub-tab each. The three lists replace any
     * existing tabs, gridSettings and operations in state0. Targets are dotted paths: prefix
     * "task_query_data" with entity key "lines" gives "task_query_data.lines". Titles are read
     * with the lowercased locale, so "zh_CN" looks up "zh_cn".
     */
    protected void addTabs(PageView pageView, Map state0, ErpSyncRecord event, String prefix) {
        if (null == event.getBill().getEntity() || null == event.getBill().getEntity().getDetail()) {
            return;
        }
        String locale = ServiceUtils.getCurrentLocale();
        List<Map<String, Object>> operations = new ArrayList<>();
        List<Map<String, Object>> tabs = new ArrayList<>();
        List<Map<String, Object>> gridSettings = new ArrayList<>();
        event.getBill().getEntity().getEntity_key();
        for (ErpEntity detail : event.getBill().getEntity().getDetail()) {
            Map<String, Object> tab = new HashMap<>();
            Map<String, Object> operation = new HashMap<>();
            Map<String, Object> gridSetting = new HashMap<>();

            Map<String, Object> lang = new HashMap<>();

            String target = prefix + "." + detail.getEntity_key();
            Map<String, String> entityName2 = detail.getEntity_name();
            String title = entityName2.get(locale.toLowerCase());

            // The same lang map, holding the full name map, is shared by the tab and the operation
            // of this detail.
            lang.put("title", entityName2);
            tab.put("target", target);
            tab.put("title", title);
            tab.put("lang", lang);
            tabs.add(tab);

            gridSetting.put("gridPath", prefix);
            gridSetting.put("gridSchema", detail.getEntity_key());
            gridSetting.put("height", 220);
            gridSettings.add(gridSetting);

            operation.put("target", target);
            operation.put("title", title);
            operation.put("lang", lang);
            operation.put("type", "DRAWER");
            operation.put("mode", "row");
            operation.put("switchData", true);

            List<Map<String, Object>> tabs2 = new ArrayList<>();
            if (null != detail.getDetail()) {
                for (ErpEntity detail2 : detail.getDetail()) {
                    Map<String, Object> tab2 = new HashMap<>();

                    Map<String, Object> lang2 = new HashMap<>();

                    // Sub-tab target extends the parent path, for example
                    // "task_query_data.lines.lots".
                    String target2 = target + "." + detail2.getEntity_key();
                    Map<String, String> entityName3 = detail2.getEntity_name();
                    String title2 = entityName3.get(locale.toLowerCase());

                    lang2.put("title", entityName3);
                    tab2.put("target", target2);
                    tab2.put("title", title2);
                    tab2.put("lang", lang2);
                    tabs2.add(tab2);
                }
            }
            operation.put("tabs", tabs2);
            // The tabs entry is set on every operation, but only operations with at least one
            // sub-tab are kept.
            if (CollectionUtils.isNotEmpty(tabs2)) {
                operations.add(operation);
            }

        }
        state0.put("gridSettings", gridSettings);
        state0.put("operations", operations);
        state0.put("tabs", tabs);
    }

    /**
     * Maps the entity_key of each detail except the first, which checkPrimaryDetail has made the
     * primary one, to {tableTitle: name in the lowercased locale}. For example, details [P, B, C]
     * with locale "zh_CN" give {B: {tableTitle: B.name["zh_cn"]}, C: {...}}. A single detail, or
     * no detail at all, yields an empty map, and updateDTDs then leaves settings untouched.
     */
    public Map<String, Object> getNewSettings(ErpSyncRecord event, String locale) {
        Map<String, Object> settings = new HashMap<>();
        if (null == event || null == event.getBill() || null == event.getBill().getEntity() || CollectionUtils.isEmpty(event.getBill().getEntity().getDetail())) {
            return settings;
        }

        List<ErpEntity> details = event.getBill().getEntity().getDetail();
        if (CollectionUtils.isNotEmpty(details)) {
            for (ErpEntity detail : details.subList(1, details.size())) {
                Map<String, Object> map = new HashMap<>();
                map.put("tableTitle", detail.getEntity_name().get(locale.toLowerCase()));
                settings.put(detail.getEntity_key(), map);
            }
        }
        return settings;
    }

    /**
     * For every approve Activity of the plugin, replaces the decision's rule variables with one
     * variable per header field flagged as an approve variable. The existing ruleVariableKey is
     * kept if it is still among the new keys; otherwise it becomes the first variable's key. For
     * example, fields amount and qty with old key "price" end with key "amount". Activities are
     * saved only when at least one variable exists.
     */
    public void updateApprove(ErpSyncRecord event) {
        if (null == event.getBill() || null == event.getBill().getEntity() || null == event.getBill().getEntity().getFields()) {
            return;
        }

        String locale = ServiceUtils.getCurrentLocale();

        Query query = Query.query(Criteria.where("tenantId").is(event.getTenantId())
                .and("pluginId").is(event.getPluginId()).and("type").is("approve"));
        List<Activity> approveActivities = mongoTemplate.find(query, Activity.class, tenantCol(Activity.class));
        approveActivities.forEach(activity -> {
            // A JSON round trip turns the config's approve entry into a typed ApproveInfo; a
            // missing entry yields null and a fresh instance is used instead.
            ApproveInfo approve = JSON.parseObject(JSON.toJSONString(activity.getConfig().get("approve")), ApproveInfo.class);
            if (null == approve) {
                approve = new ApproveInfo();
            }
            if (null == approve.getDecision()) {
                approve.setDecision(new ApproveDecision());
            }
            List<ApproveDecisionVariable> ruleVariables = new ArrayList<>();
            Set<String> keys = new HashSet<>();
            for (ErpField erpField : event.getBill().getEntity().getFields()) {
                if (Boolean.TRUE.equals(erpField.getAsApproveVariable())) {
                    ApproveDecisionVariable variable = new ApproveDecisionVariable();
                    variable.setKey(erpField.getId());
                    variable.setType(erpField.getType());
                    if (null != erpField.getName()) {
                        try {
                            // Tries the exact locale key first, then the lowercased one. An
                            // exception here, such as one caused by a null locale, is logged and
                            // the variable is kept without a name.
                            variable.setName(erpField.getName().get(locale));
                            if (null == variable.getName()) {
                                variable.setName(erpField.getName().get(locale.toLowerCase()));
                            }
                            Map<String, Map<String, String>> lang = new HashMap<>();
                            lang.put("name", erpField.getName());
                            variable.setLang(lang);
                        } catch (Exception e) {
                            log.error(e.getMessage(), e);
                        }
                    }

                    ruleVariables.add(variable);
                    keys.add(variable.getKey());
                }
            }
            if (ruleVariables.size() > 0) {
                if (null == approve.getDecision().getRuleVariableKey() || !keys.contains(approve.getDecision().getRuleVariableKey())) {
                    approve.getDecision().setRuleVariableKey(ruleVariables.get(0).getKey());
                }
                approve.getDecision().setRuleVariables(ruleVariables);
                // The typed object is written back into the config map and serialized on save.
                activity.getConfig().put("approve", approve);
                mongoTemplate.save(activity, tenantCol(Activity.class));
            }
        });
    }

    /**
     * Deletes the plugin's Action nodes in each configured graph and runs the filled action.cql
     * template. That template receives two JSON schemas: the task response and the project
     * response. The new Actions carrying this pluginId are linked to the tenant, and shared
     * actions listed in actionIds.txt are then linked with merge. Nothing happens when the bill or
     * its header entity is missing.
     */
    public void updateActions(ErpSyncRecord event) {
        if (null != event.getBill() && null != event.getBill().getEntity()) {

            // 删除该插件已有的action
            Session session1 = null;
            Session session2 = null;
            if (null != sessionFactory1) {
                session1 = sessionFactory1.openSession();
            }

            if (null != sessionFactory2) {
                session2 = sessionFactory2.openSession();
            }
            Map<String, Object> param = new HashMap<>();
            param.put("tenantId", event.getTenantId());
            param.put("pluginId", event.getPluginId());
            if (null != session1) {
                session1.query("match(t:TenantEntity)-[:ACTION]->(a:Action) where t.tenantId=$tenantId and a.pluginId=$pluginId detach delete a ", param);
            }
            if (null != session2) {
                session2.query("match(t:TenantEntity)-[:ACTION]->(a:Action) where t.tenantId=$tenantId and a.pluginId=$pluginId detach delete a ", param);
            }
            // The template already has the record id and tenant id inserted, escaped for Cypher
            // because the file name ends in .cql.
            String cyhper = content(event, "action.cql");
            ErpEntity erpEntity = event.getBill().getEntity();


            // Task response schema: header fields, then the attachment fields from EspField.json,
            // then each detail as an array object with its sub-details nested as arrays.
            EspField data = erpFields2EspFields(erpEntity);
            data.setData_name("data");

            List<EspField> attachment = entities(event, EspField.class);
            data.getField().addAll(attachment);
            EspField primaryEspDetail = null;
            if (CollectionUtils.isNotEmpty(erpEntity.getDetail())) {
                for (int i = 0; i < erpEntity.getDetail().size(); i++) {
                    ErpEntity detail = erpEntity.getDetail().get(i);
                    EspField espDetail = erpFields2EspFields(detail);
                    if (espDetail != null) {
                        espDetail.setIs_array(true);
                        data.getField().add(espDetail);
                        if (Boolean.TRUE.equals(detail.getPrimaryEntity())) {
                            primaryEspDetail = espDetail;
                        }
                        if (CollectionUtils.isNotEmpty(detail.getDetail())) {
                            for (ErpEntity childDetail : detail.getDetail()) {
                                EspField espChildDetail = erpFields2EspFields(childDetail);
                                if (espChildDetail != null) {
                                    espChildDetail.setIs_array(true);
                                    espDetail.getField().add(espChildDetail);
                                }
                            }
                        }
                    }
                }
            }

            Gson gson = new Gson();
            // Escaped because the JSON is pasted inside a Cypher string literal in the template.
            String task_response_object = escapeCypherText(gson.toJson(data));

            // A separate conversion, so that setting is_array and reordering fields does not touch
            // the task schema. The project schema is an array whose primary detail fields come
            // before the header fields, followed by attachments. For example, header [h1] and
            // primary [p1,p2] give [p1,p2,h1,...attachments].
            EspField data2 = erpFields2EspFields(erpEntity);
            data2.setData_name("data");
            data2.setIs_array(true);
            if (null != primaryEspDetail) {
                List<EspField> sorted = new ArrayList<>();
                sorted.addAll(primaryEspDetail.getField());
                sorted.addAll(data2.getField());
                data2.setField(sorted);
            }
            data2.getField().addAll(attachment);
            String project_response_object = escapeCypherText(gson.toJson(data2));
            cyhper = cyhper.replace("#task_response_object#", task_response_object).replace("#project_response_object#", project_response_object);
            // create makes a new relationship on each call; because the plugin's Actions were
            // detach-deleted above, each new Action gets exactly one link to the tenant.
            String cypher2 = "match(t:TenantEntity) where t.tenantId=$tenantId " +
                    "match(action:Action) where action.pluginId=$pluginId " +
                    "create (t)-[:ACTION]->(action)";
            if (null != session1) {
                // Values are already inlined in the template text, so an empty parameter map is
                // passed.
                session1.query(cyhper, new HashMap<>());
                session1.query(cypher2, param);
            }
            if (null != session2) {
                session2.query(cyhper, new HashMap<>());
                session2.query(cypher2, param);
            }


            String actionIds = content(event, "actionIds.txt");
            // One action id per line; blank lines are skipped, and merge avoids duplicating an
            // existing tenant link.
            String[] ids = StringUtils.delimitedListToStringArray(actionIds, "\n");
            String cypher3 = "match(t:TenantEntity) where t.tenantId=$tenantId " +
                    "match(action:Action) where action.actionId=$actionId " +
                    "merge (t)-[:ACTION]->(action)";
            for (String id : ids) {
                if (!StringUtils.isEmpty(id)) {
                    param.put("actionId", id);
                    dataMapHelpService.executeCypher(cypher3, param);
                }
            }

        }
    }

    /**
     * Sends the plugin's tags to the tag system and then clears its cache. The tags are the static
     * entries from TagEntity.json plus generated tags on task and project response fields. Task
     * side: header fields, every detail's fields, a role tag on each detail array, and sub-detail
     * fields. Project side: header fields plus only the primary detail's fields, under the same
     * "data" path as the header to match the flattened project schema from updateActions.
     */
    public void updateTags(ErpSyncRecord event) throws DWException {
        List<TagEntity> tagEntities = new ArrayList<>();
        List<TagEntity> staticEntities = entities(event, TagEntity.class);
        tagEntities.addAll(staticEntities);
        if (null != event.getBill() && null != event.getBill().getEntity()) {
            //task
            ErpEntity entity = event.getBill().getEntity();
            int taskOrder = 10;
            int projectOrder = 10;
            List<TagEntity> taskheader = erpEntity2TagFields(taskOrder, event, entity.getFields(), event.getTaskActionId(), "data", "performer__");
            tagEntities.addAll(taskheader);
            // Advances by ten per returned entity. With three visible header fields the orders are
            // 10, 20 and 30, and taskOrder becomes 40 for the first detail.
            taskOrder += taskheader.size() * 10;

            if (null != entity.getDetail()) {
                for (ErpEntity detail : entity.getDetail()) {
                    List<TagEntity> taskdetail = erpEntity2TagFields(taskOrder, event, detail.getFields(), event.getTaskActionId(), "data." + detail.getEntity_key(), "performer__");
                    tagEntities.addAll(taskdetail);
                    taskOrder += taskdetail.size() * 10;

                    TagEntity specEntity = new TagEntity();
                    specEntity.setResourceId(event.getTaskActionId());
                    specEntity.setResourceContent(event.getTaskActionId() + ".response.data." + detail.getEntity_key());
                    List<Tag> tags = new ArrayList<>();

                    Tag tag1 = new Tag();
                    tag1.setCategory("ROLE__ACTIVITY");
                    tag1.setCode("performer__" + event.getApproveTaskCode());
                    tags.add(tag1);

                    specEntity.setTags(tags);
                    tagEntities.add(specEntity);


                    // Sub-detail ordering restarts at 10 for each detail and is shared by that
                    // detail's sub-details.
                    int subDetailOrder = 10;
                    if (null != detail.getDetail() && detail.getDetail().size() > 0) {
                        for (ErpEntity subDetail : detail.getDetail()) {
                            List<TagEntity> subDetails = erpEntity2TagFields(subDetailOrder, event, subDetail.getFields(), event.getTaskActionId(), "data." + detail.getEntity_key() + "." + subDetail.getEntity_key(), "performer__");
                            tagEntities.addAll(subDetails);
                            subDetailOrder += subDetails.size() * 10;
                        }
                    }
                }
            }

            //project
            List<TagEntity> projectHeader = erpEntity2TagFields(projectOrder, event, entity.getFields(), event.getProjectActionId(), "data", "charge__");
            tagEntities.addAll(projectHeader);
            projectOrder += projectHeader.size() * 10;

            if (null != entity.getDetail()) {
                for (ErpEntity detail : entity.getDetail()) {
                    // Only the first detail flagged primary is tagged on the project side.
                    if (Boolean.TRUE.equals(detail.getPrimaryEntity())) {
                        List<TagEntity> taskdetail = erpEntity2TagFields(projectOrder, event, detail.getFields(), event.getProjectActionId(), "data", "charge__");
                        tagEntities.addAll(taskdetail);
                        break;
                    }
                }
            }

        }

        // 将资源内容包装为response格式
        tagEntities.forEach(en -> {
            if (null != en.getResourceContent()) {
                // For example, "P1_taskQueryDataAction.response.data.qty" becomes "{'response':
                // 'P1_taskQueryDataAction.response.data.qty'}".
                String resourceContent = "{'response': '" + en.getResourceContent() + "'}";
                en.setResourceContent(resourceContent);
            }
        });

        Map<String, Object> param = new HashMap<>();
        param.put("pluginId", event.getPluginId());
        param.put("tagEntities", tagEntities);
        dataMapTagSystemService.syncTags(param);

        GenericRequest request = new GenericRequest();
        request.setModule("tagsystem");
        request.setTenantId(ServiceUtils.getTenantId());
        genericService.postCleanCache(request);
    }

    /**
     * Parses the filled template named after the class into a list of that class.
     */
    private static <T> List<T> entities(ErpSyncRecord event, Class<T> c) {
        String replaced = content(event, c.getSimpleName() + ".json");
        List<T> entities = JSON.parseArray(replaced, c);
        return entities;
    }

    /**
     * Loads a template file and replaces #template_prefix# with the record id and
     * #template_tenantId# with the tenant id. For example, template "std" and name "Task.json"
     * read "ddsmtemplates/std/Task.json", while no template reads "DDSM/Task.json". For .cql files
     * both values are escaped before insertion.
     */
    private static String content(ErpSyncRecord event, String name) {
        String template = applicationTemplate;
        if (null != event.getTemplate()) {
            template = "ddsmtemplates/" + event.getTemplate();
        }
        String files = CommonUtils.loadStream(template + "/" + name);
        String prefix = event.getRecordId();
        String tenantId = event.getTenantId();
        if (name.endsWith(".cql")) {
            prefix = escapeCypherText(prefix);
            tenantId = escapeCypherText(tenantId);
        }
        String replaced = files.replace("#template_prefix#", prefix).replace("#template_tenantId#", tenantId);
        return replaced;
    }

    /**
     * Backslashes are doubled first; otherwise the backslashes added before quotes would be
     * doubled too. For example, it's becomes it\'s, and a"b becomes a\"b. Null passes through as
     * null.
     */
    private static String escapeCypherText(String value) {
        if (null == value) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'");
    }

    /**
     * Converts an entity into an object EspField named by its entity_key, with one child per field
     * carrying the id, type, localized name map and enum_key. Null input yields null, which
     * callers check before adding details.
     */
    private EspField erpFields2EspFields(ErpEntity erpEntity) {
        if (null == erpEntity) {
            return null;
        }
        EspField espEntity = new EspField();
        espEntity.setData_name(erpEntity.getEntity_key());
        espEntity.setData_type("object");
        espEntity.setDescription(erpEntity.getEntity_name());
        List<EspField> espFields = new ArrayList<>();
        espEntity.setField(espFields);
        if (null != erpEntity.getFields()) {
            erpEntity.getFields().forEach(erp -> {
                EspField esp = new EspField();
                esp.setData_name(erp.getId());
                esp.setData_type(erpType2EspType(erp.getType()));
                esp.setDescription(erp.getName());
                esp.setEnum_key(erp.getEnum_key());
                espFields.add(esp);
            });
        }
        return espEntity;
    }

    /**
     * Types pass through unchanged.
     */
    private String erpType2EspType(String erpType) {
        return erpType;
    }

    /**
     * Builds one TagEntity per field, pointing at actionId.response.<doc>.<fieldId>. A field whose
     * visible flag is TRUE gets a role tag and an order tag; with prefix "performer__", approve
     * code "P1_Approve" and order 10, these are "performer__P1_Approve" and
     * "performer__P1_Approve__ORDER_10". For templated records, Decimal fields get a
     * BUSINESS_AMOUNT display tag and currency extended info. Fields left without tags are
     * dropped. order is a local copy, so callers advance their own counters.
     */
    List<TagEntity> erpEntity2TagFields(int order, ErpSyncRecord event, List<ErpField> erpFields, String actionId, String doc, String tagPrefix) {
        List<TagEntity> tagEntities = new ArrayList<>();
        if (null == erpFields) {
            return tagEntities;
        }
        int step = 10;
        for (ErpField erpField : erpFields) {
            TagEntity tagEntity = new TagEntity();
            tagEntity.setResourceId(actionId);
            tagEntity.setResourceContent(actionId + ".response." + doc + "." + erpField.getId());
            tagEntity.setTags(new ArrayList<>());
            if (Boolean.TRUE.equals(erpField.getVisible())) {
                //审核人
                Tag tag1 = new Tag();
                tag1.setCode(tagPrefix + event.getApproveTaskCode());
                tag1.setCategory("ROLE__ACTIVITY");
                tagEntity.getTags().add(tag1);
                //顺位
                Tag tag2 = new Tag();
                tag2.setCode(tagPrefix + event.getApproveTaskCode() + "__ORDER_" + order);
                tag2.setCategory("ORDER");
                tagEntity.getTags().add(tag2);
                // Only visible fields consume an order number, so hidden fields leave no gap in
                // the sequence.
                order += step;
            }

            if (null != event && null != event.getTemplate() && "Decimal".equalsIgnoreCase(erpField.getType())) {
                //标注为amount
                Tag tag3 = new Tag();
                tag3.setCode("BUSINESS_AMOUNT");
                tag3.setCategory("DISPLAY");
                tagEntity.getTags().add(tag3);
                //扩展信息
                tagEntity.setExtendedInfo(getExtendedInfo(erpField.getId()));
            }

            if (tagEntity.getTags().size() > 0) {
                tagEntities.add(tagEntity);
            }
        }
        return tagEntities;
    }

    @Override
    public Erp2FormInfo getErp2FormInfo() throws DWException {
        String erp = mdcService.getErp(ServiceUtils.getTenantId());
        if (null == erp) {
            throw new DWBusinessException("未找到当前租户的erp信息");
        }
        // 远程调用失败时取ICD
        ActionReq req = new ActionReq();
        req.setActionId("e10.oapi.easyflow.object.list.data.query.get");
        ActionResp actionResp = dataMapActionService.postProcess(req);
        if (Objects.equals(actionResp.getSuccess(), Boolean.FALSE)) {
            erp = ICD;
        }
        Erp2FormInfo info = dataPickService.findByCode(erp, Erp2FormInfo.class);
        String locale = ServiceUtils.getCurrentLocale();
        if (null != info && !StringUtils.isEmpty(locale)) {
            for (Erp2FormField field : info.getFields()) {
                field.setName((String) ((Map) field.getLang().get("name")).get(locale));
                if ("action".equalsIgnoreCase(field.getKey())) {
                    List<NameValue> options = field.getOptions();
                    for (NameValue option : options) {
                        option.setName((String) ((Map) option.getLang().get("name")).get(locale));
                    }
                }
            }
        }
        return info;
    }

    @Override
    public Object postCreate(Erp2FormDTO dto) throws DWException {
        Map<String, Object> resp = new HashMap<>();
        String tenantId = ServiceUtils.getTenantId();
        if (null == dto.getErp()) {
            throw new DWBusinessException("erp不能为空");
        }
        ErpAdapter erpAdapter = getErpAdapter(dto.getErp());
        String template = erpAdapter.erpTemplate(dto);
        if (null == template) {
            throw new DWBusinessException("没有找到合适的模板");
        }
        // The form data must be non-null, since searchSameRecord calls isEmpty on it. An empty map
        // skips the duplicate check.
        ErpSyncRecord record = searchSameRecord(tenantId, dto.getData());
        if (null != record) {
            throw new DWBusinessException("已存在相同记录");
        }
        ErpSyncBill bill = erpAdapter.getMeta(dto);

        String uid = DataMapUtils.uuid();

        ErpSyncRecord event = new ErpSyncRecord();
        event.setRecordId(uid);
        event.setPluginId(uid);
        event.setTenantId(tenantId);
        event.setCreateTime(System.currentTimeMillis());
        event.setFormData(dto.getData());
        event.setStatus(2);
        event.setProjectCode(uid);
        event.setApproveTaskCode(uid + "_Approve");
        event.setTaskActionId(uid + "_taskQueryDataAction");
        event.setProjectActionId(uid + "_projectQueryDataAction");
        // Set before initBill so that the bill's fields are hidden and the action field is
        // appended.
        event.setTemplate(template);
        initBill(bill, event);
        event.setBill(bill);

        if (log.isInfoEnabled()) {
            log.info("begin to sync erp config ErpSyncRecord:{}", event);
        }
        // 构建相关实体
        checkPrimaryDetail(event);
        createData(event);
        updateApprove(event);
        updateActions(event);
        updateTags(event);

        if (log.isInfoEnabled()) {
            log.info("sync success");
        }
        resp.put("projectCode", event.getProjectCode());
        resp.put("recordId", uid);
        resp.put("success", true);
        mongoTemplate.save(event, tenantCol(ErpSyncRecord.class));
        //调用ddsm-sync
        Map<String, Object> ddsmParam = new HashMap<>();
        Map<String, Object> projectParam = new HashMap<>();
        projectParam.put("projectCode", event.getProjectCode());
        ddsmParam.put("project", projectParam);
        ddsmService.ddsmSync(ddsmParam);
        return event;
    }

    @Override
    public Object postProjectByData(Erp2DataDTO dto) throws DWException {
        ActionResp actionResp = new ActionResp();
        String tenantId = ServiceUtils.getTenantId();
        String erp = dto.getErp();
        if (null == erp) {
            erp = mdcService.getErp(tenantId);
        }
        if (null == erp) {
            actionResp.setSuccess(false);
            actionResp.setMsg("erp不能为空");
            return actionResp;
        }
        ErpAdapter erpAdapter = getErpAdapter(erp);
        List<ErpSyncRecord> records = mongoTemplate.find(Query.query(
                        Criteria.where("tenantId").is(tenantId).and("status").is(2)),
                ErpSyncRecord.class, tenantCol(ErpSyncRecord.class));
        if (records.isEmpty()) {
            actionResp.setSuccess(false);
            actionResp.setMsg("没有匹配到租户记录");
            return actionResp;
        }
        Erp2FormInfo erp2FormInfo = getErp2FormInfo();
        ErpSyncRecord record = erpAdapter.erpProject(dto, records, erp2FormInfo);
        if (null == record) {
            actionResp.setSuccess(false);
            actionResp.setMsg("没有匹配到记录");
            return actionResp;
        }
        Project project = dataPickService.findByCode(record.getProjectCode(), Project.class);

        // Adds the uploaded attachment category and upload mode to the approve page view before
        // responding.
        updatePageView(record, dto);

        actionResp.setSuccess(true);
        Map<String, Object> data = new HashMap<>();
        data.put("project", project);
        data.put("record", record);
        actionResp.setData(data);
        return actionResp;
    }

    @Override
    public Object getUpgradeErp2() throws DWException {
        List<ErpSyncRecord> records = mongoTemplate.findAll(ErpSyncRecord.class, tenantCol(ErpSyncRecord.class));
        for (ErpSyncRecord record : records) {
            ErpSyncBill bill = record.getBill();
            if (null == bill) {
                continue;
            }
            if (null != record.getTemplate()) {
                continue;
            }
            record.setFormData(fillFormData(bill));
            mongoTemplate.save(record, tenantCol(ErpSyncRecord.class));
        }
        return null;
    }


    /**
     * Builds the five entries that searchSameRecord compares as formData.<key>.value. For example,
     * a bill with program_id "X" yields formData.program_id.value "X". The program name is read
     * from the "zh_CN" key, and the action entry is fixed with value "Do".
     */
    private Map<String, NameValue> fillFormData(ErpSyncBill bill) {
        Map<String, NameValue> formData = new HashMap<>();
        NameValue program_id = new NameValue();
        program_id.setValue(bill.getProgram_id());
        if (null != bill.getProgram_name()) {
            program_id.setName(bill.getProgram_name().get("zh_CN"));
        }
        formData.put("program_id", program_id);

        NameValue doc_type_no = new NameValue();
        doc_type_no.setName(bill.getDoc_type_name());
        doc_type_no.setValue(bill.getDoc_type());
        formData.put("doc_type_no", doc_type_no);

        NameValue source_doc_type = new NameValue();
        source_doc_type.setName(bill.getOrg_type_name());
        source_doc_type.setValue(bill.getOrg_type());
        formData.put("source_doc_type", source_doc_type);

        NameValue op_org_no = new NameValue();
        op_org_no.setName(bill.getOrg_name());
        op_org_no.setValue(bill.getOrg_code());
        formData.put("op_org_no", op_org_no);

        NameValue action = new NameValue();
        action.setName("审核");
        action.setValue("Do");
        formData.put("action", action);
        return formData;
    }

    /**
     * Returns the first adapter, in list order, whose support() accepts the code; throws when none
     * does.
     */
    ErpAdapter getErpAdapter(String erp) throws DWBusinessException {
        for (ErpAdapter adapter : erpAdapters) {
            if (adapter.support(erp)) {
                return adapter;
            }
        }
        throw new DWBusinessException("未找到对应的erp适配器：" + erp);
    }

    /**
     * ANDs an equality on every entry's value within the tenant and returns the first match. For
     * example, {program_id: X, action: Do} gives tenantId = t AND formData.program_id.value = X
     * AND formData.action.value = Do. Each entry's NameValue must be non-null.
     */
    protected ErpSyncRecord searchSameRecord(String tenantId, Map<String, NameValue> formData) {
        if (formData.isEmpty()) {
            return null;
        }
        Criteria criteria = Criteria.where("tenantId").is(tenantId);
        for (Map.Entry<String, NameValue> m : formData.entrySet()) {
            criteria.and("formData." + m.getKey() + ".value").is(m.getValue().getValue());
        }
        return mongoTemplate.findOne(Query.query(criteria),
                ErpSyncRecord.class, tenantCol(ErpSyncRecord.class));
    }

    /**
     * Needs an attachment map with an upload_mode and a non-empty data list, and an approve page
     * view whose attachment has a non-empty first config. Under those conditions it adds the first
     * data item's category to that config's readCategory and sets the config type from the upload
     * mode. Any missing piece returns without saving.
     */
    protected void updatePageView(ErpSyncRecord record, Erp2DataDTO dto) throws DWBusinessException {
        Map<String, Object> attachments = (Map<String, Object>) dto.getData().get("attachment");
        if (null == attachments || attachments.isEmpty() || StringUtils.isEmpty(attachments.get("upload_mode")) || CollectionUtils.isEmpty((Collection<?>) attachments.get("data"))) {
            return;
        }
        List attachmentData = (List) attachments.get("data");
        Map<String, Object> categoryMap = (Map<String, Object>) attachmentData.get(0);
        PageView pageView = dataPickService.findByCode(record.getApproveTaskCode(), PageView.class);
        if (null == pageView) {
            return;
        }
        Map<String, Object> attachment = (Map<String, Object>) pageView.getAttachment();
        if (attachment.isEmpty()) {
            return;
        }
        List configs = (List) attachment.get("configs");
        if (CollectionUtils.isEmpty(configs)) {
            return;
        }
        Map<String, Object> configsData = (Map<String, Object>) configs.get(0);
        if (configsData.isEmpty()) {
            return;
        }

        if (!categoryMap.isEmpty()) {
            // 将取到的附件类型 加入读取附件
            Object category = categoryMap.get("category");
            if (null != category) {
                List readCategory = (List) configsData.get("readCategory");
                // readCategory must already exist as a list in the config.
                readCategory.add(category);
            }
        }
        // 将action数据上传权限赋值到上传附件控制权限中
        configsData.put("type", AttachmentType.getValue(((Double) attachments.get("upload_mode")).intValue()));
        mongoTemplate.save(pageView, tenantCol(PageView.class));
    }


    /**
     * Reapplies table settings and tabs to the approve page view of a stored record. The settings
     * cover only the first detail whose primaryEntity is explicitly FALSE; a null flag does not
     * count. For templated records, tabs go into the first data state of both task-detail and
     * project-detail, with no pageType check. The page view is saved even when nothing changed.
     */
    public void updatePageViewByRecord(ErpSyncRecord record, String locale) throws DWBusinessException {
        if (null == record || null == record.getBill() || null == record.getBill().getEntity() || null == record.getBill().getEntity().getDetail()) {
            return;
        }

        boolean stardard = false;
        if (null != record.getTemplate()) {
            stardard = true;
        }
        Map<String, Object> settings = new HashMap<>();
        for (ErpEntity detail : record.getBill().getEntity().getDetail()) {
            if (Boolean.FALSE.equals(detail.getPrimaryEntity())) {
                Map<String, Object> map = new HashMap<>();
                map.put("tableTitle", detail.getEntity_name().get(locale.toLowerCase()));
                settings.put(detail.getEntity_key(), map);
                break;
            }
        }

        PageView pageView = dataPickService.findByCode(record.getApproveTaskCode(), PageView.class);
        if (null == pageView) {
            return;
        }

        boolean finalStardard = stardard;
        Map<String, Object> page = pageView.getPages();
        if (!page.isEmpty()) {
            Map<String, Object> taskDatail = (Map<String, Object>) page.get("task-detail");
            if (null != taskDatail) {
                List dataStates = (List) taskDatail.get("dataStates");
                if (CollectionUtils.isNotEmpty(dataStates)) {
                    Map<String, Object> dataSetings = (Map<String, Object>) dataStates.get(0);
                    if (!settings.isEmpty()) {
                        dataSetings.put("settings", settings);
                    }
                    if (finalStardard) {
                        addTabs(pageView, dataSetings, record, "task_query_data");
                    }
                }
            }
            Map<String, Object> projectDatail = (Map<String, Object>) page.get("project-detail");
            if (null != projectDatail) {
                List dataStates = (List) projectDatail.get("dataStates");
                if (CollectionUtils.isNotEmpty(dataStates)) {
                    Map<String, Object> dataSetings = (Map<String, Object>) dataStates.get(0);
                    if (finalStardard) {
                        addTabs(pageView, dataSetings, record, "project_query_data");
                    }
                }
            }
        }

        mongoTemplate.save(pageView, tenantCol(PageView.class));
    }


    /**
     * Builds the extended info attached to amount tags. It contains an ESP action,
     * "esp_currency.parameter.data.get", with one parameter that binds currency_data.currency_no
     * to the given field name. It also maps the field to its decimal-place return fields, with an
     * empty currencyField and cutZero set to true.
     */
    protected Map<String, Object> getExtendedInfo(String fieldName) {
        Map<String, Object> extendedInfo = new HashMap<>();
        Map<String, String> queryCurrencyApiReturnFields = new HashMap<>();
        queryCurrencyApiReturnFields.put("query_field", fieldName);
        queryCurrencyApiReturnFields.put("decimal_places_type", "decimal_places_type");
        queryCurrencyApiReturnFields.put("decimal_places", "unit_purchase_price_decimal_places");


        Map<String, Object> actionParam = new HashMap<>();
        actionParam.put("unAddFlag", false);
        actionParam.put("name", "currency_data.currency_no");
        actionParam.put("type", "RAW_ARRAY_PARAS");
        actionParam.put("value", fieldName);
        List<Map<String, Object>> actionParams = new ArrayList<>();
        actionParams.add(actionParam);
        Map<String, Object> tmAction = new HashMap<>();
        tmAction.put("actionParams", actionParams);
        tmAction.put("actionId", "esp_currency.parameter.data.get");
        tmAction.put("type", "ESP");
        tmAction.put("dispatchBPM", false);
        tmAction.put("sequence", 0.0);
        tmAction.put("defaultAction", false);
        tmAction.put("terminateProcess", false);
        Map<String, Object> queryCurrencyApi = new HashMap<>();
        queryCurrencyApi.put("tmAction", tmAction);

        extendedInfo.put("currencyField", "");
        extendedInfo.put("queryCurrencyApiReturnFields", queryCurrencyApiReturnFields);
        extendedInfo.put("queryCurrencyApi", queryCurrencyApi);
        extendedInfo.put("cutZero", true);

        return extendedInfo;
    }

}
