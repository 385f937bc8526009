/*
 * Converts a smartAdjustProject part into a full runnable definition: a data description with five
 * states, four tasks (data grouping, manual handling, approval, write-back) each with its
 * activities and flow graph, a project, page views, tags, an action graph and a storage table.
 * parse drives a fixed sequence of builders that all append into the DTDRelatedInfo held on the
 * SetParseContext. Later builders read what earlier ones left there, including the part's return
 * field list that buildAction rewrites. Results leave through several channels: a table schema and
 * three APIs, Cypher statements for up to two Neo4j stores, MongoDB application relations, page
 * rules, email template closes and an asynchronous tag sync. Last of all, the translated
 * definition is posted to the data map service.
 */
package com.drarenor.athena.knowledgegraph.set.partParsers;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.ddl.enums.DataTypeEnum;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.domain.common.BaseEntity;
import com.drarenor.athena.domain.core.Activity;
import com.drarenor.athena.domain.core.DataDescription;
import com.drarenor.athena.domain.core.DataState;
import com.drarenor.athena.domain.core.Phase;
import com.drarenor.athena.domain.core.Project;
import com.drarenor.athena.domain.core.StateMap;
import com.drarenor.athena.domain.core.Task;
import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.domain.core.approve.ApproveInfo;
import com.drarenor.athena.domain.core.approve.ApproveInitiator;
import com.drarenor.athena.domain.core.flow.FlowGraph;
import com.drarenor.athena.domain.core.flow.FlowLink;
import com.drarenor.athena.domain.core.flow.FlowNode;
import com.drarenor.athena.domain.core.view.PageView;
import com.drarenor.athena.domain.definition.AtmcData;
import com.drarenor.athena.domain.definition.FieldDescription;
import com.drarenor.athena.domain.definition.Identity;
import com.drarenor.athena.domain.definition.ProjectTarget;
import com.drarenor.athena.domain.definition.UserDefinition;
import com.drarenor.athena.domain.definition.actions.DataEntity;
import com.drarenor.athena.domain.definition.actions.DataField;
import com.drarenor.athena.domain.definition.times.TimeDefinition;
import com.drarenor.athena.dto.ApiDataFieldMetadataDTO;
import com.drarenor.athena.dto.MultiLanguageDTO;
import com.drarenor.athena.kg.action.Action;
import com.drarenor.athena.kg.authority.AppPurchaseInfo;
import com.drarenor.athena.knowledgegraph.clients.CacService;
import com.drarenor.athena.knowledgegraph.clients.ESPUtils;
import com.drarenor.athena.knowledgegraph.constant.SmartAdjustConstants;
import com.drarenor.athena.knowledgegraph.po.CommonDrivenSchemaReq;
import com.drarenor.athena.knowledgegraph.service.ATMCService;
import com.drarenor.athena.knowledgegraph.service.DataMapService;
import com.drarenor.athena.knowledgegraph.service.KgService;
import com.drarenor.athena.knowledgegraph.service.TagSystemService;
import com.drarenor.athena.knowledgegraph.service.impl.IamService;
import com.drarenor.athena.knowledgegraph.service.inner.KgHelpService;
import com.drarenor.athena.knowledgegraph.service.model.EmailTemplateReq;
import com.drarenor.athena.knowledgegraph.set.DTDRelatedInfo;
import com.drarenor.athena.knowledgegraph.set.EmailEventIdEnum;
import com.drarenor.athena.knowledgegraph.set.IPartParser;
import com.drarenor.athena.knowledgegraph.set.SetParseContext;
import com.drarenor.athena.knowledgegraph.spi.ApimgmtService;
import com.drarenor.athena.knowledgegraph.utils.AthenaUtils;
import com.drarenor.athena.knowledgegraph.utils.TranslateUtils;
import com.drarenor.athena.preset.PresetDomainEnum;
import com.drarenor.athena.preset.Rule;
import com.drarenor.athena.set.Tag;
import com.drarenor.athena.set.TagEntity;
import com.drarenor.athena.set.part.EmailNotice;
import com.drarenor.athena.set.part.EmailNoticeTimingEnum;
import com.drarenor.athena.set.part.Part;
import com.drarenor.athena.set.part.Processor;
import com.drarenor.athena.set.part.ReturnField;
import com.drarenor.athena.set.part.SmartAdjustProjectPart;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.neo4j.ogm.session.Session;
import org.neo4j.ogm.session.SessionFactory;
import org.neo4j.ogm.transaction.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Holds no per-parse state: every field is an injected collaborator or a constant. Everything a
 * parse builds lives on the SetParseContext and the part passed in, so nothing carries over from
 * one parse to the next through this object.
 */
@Service
public class SmartAdjustProjectPartParser implements IPartParser {
    private static final Logger log = LoggerFactory.getLogger(SmartAdjustProjectPartParser.class);


    /**
     * Used only by getRequestScript, to look up the parameters of the write-back action.
     */
    @Autowired
    KgService kgService;
    /**
     * Receives the page rules from saveRules and, at the end of parse, the translated
     * DTDRelatedInfo.
     */
    @Autowired
    DataMapService dataMapService;
    /**
     * Called on the executor thread with the tag request built by handleTagParams.
     */
    @Autowired
    TagSystemService tagSystemService;
    /**
     * Translates the field descriptions in handleLang and the whole definition near the end of
     * parse.
     */
    @Autowired
    TranslateUtils translateUtils;
    /**
     * Used only to insert the application relations built by buildAppRelation.
     */
    @Autowired
    @Qualifier("knowledgegraphSystem")
    private MongoTemplate mongoTemplateSystem;
    /**
     * Optional, like the second factory: either may be null, and executeNeo4jScript then skips
     * that store.
     */
    @Autowired(required = false)
    @Qualifier("sessionFactoryForDomain1")
    SessionFactory sessionFactoryDomain1;
    @Autowired(required = false)
    @Qualifier("sessionFactoryForDomain2")
    SessionFactory sessionFactoryDomain2;
    /**
     * Supplies the tenants that have the app in effect, used only when closing email notices.
     */
    @Autowired
    CacService cacService;
    /**
     * Receives one email template request per closed notice and tenant.
     */
    @Autowired
    private ATMCService atmcService;
    @Autowired
    KgHelpService kgHelpService;
    /**
     * Performs the table schema update in saveDataFieldDefination.
     */
    @Autowired
    ESPUtils espUtils;
    /**
     * Registers the create, update and list APIs of the data table.
     */
    @Autowired
    private ApimgmtService apimgmtService;
    /**
     * Supplies the separate token used for API registration.
     */
    @Autowired
    private IamService iamService;

    /**
     * Runs only the tag sync, so parse does not wait for it.
     */
    @Autowired
    @Qualifier("baseExecutor")
    ThreadPoolTaskExecutor executor;

    //页面名称
    private static final String TASK_DETAIL = "task-detail";
    /**
     * Optional page key: buildPageView rewrites the mobile detail page only when the designer page
     * view has one.
     */
    private static final String TASK_DETAIL_MOBILE = "task-detail-mobile";
    /**
     * Placeholder text in the designer pages and data source that buildPageView replaces with the
     * schema name heart_ctl_<set code>.
     */
    private static final String QUERY_DATA = "query_data";
    //提交动作
    private static final String SUBMIT_ACTION = "submitAction";
    /**
     * SUBMIT_ACTION is the key read from the default fields template, while SUBMIT_ACTIONS is the
     * key inside a page's first data state.
     */
    private static final String SUBMIT_ACTIONS = "submitActions";
    //项目、任务看板
    private static final String PROJECT_CARD = "project-card";
    /**
     * The card pages get their summary field action ids rewritten by handleCard.
     */
    private static final String TASK_CARD = "task-card";
    //smartAdjustProject
    private static final String PART_TYPE = "smartAdjustProject";
    //任务类型en
    private static final String BUSINESS = "business";
    //规则
    private static final String RULE = "rule";

    @Override
    public boolean accept(Part part) {
        // Matches the part type against smartAdjustProject ignoring case, so SmartAdjustProject is
        // accepted too. A null type gives false instead of an exception, because
        // StringUtils.equalsIgnoreCase handles null.
        return StringUtils.equalsIgnoreCase(PART_TYPE,part.getType());
    }

    @Override
    public void parse(SetParseContext context, Part part) throws DWBusinessException {
        // Used only at the end, as the request body that carries the translated definition under
        // the key dtdRelatedInfo.
        Map<String,Object> dtdRelatedInfoMap = new HashMap<>();
        // The JSON round trip turns the generic Part into a SmartAdjustProjectPart. The builders
        // below change this new object's params and return fields, not the part passed in.
        SmartAdjustProjectPart smartAdjustProjectPart = JSON.parseObject(JSON.toJSONString(part), SmartAdjustProjectPart.class);

        DTDRelatedInfo dtdRelatedInfo = new DTDRelatedInfo();
        dtdRelatedInfo.setVersion(context.getCurrentSet().getVersion());
        // Installed before any build step, because every builder appends its tasks, flow graphs,
        // activities and actions to this object's lists. The order of the steps that follow
        // matters. parseBackstageApiInfo fills the params that buildAction reads, and buildAction
        // replaces the part's return fields with the extended list used by the data description,
        // schema and page views. buildProject reads the tasks and data states built before it,
        // buildAppRelation needs the project, and createNeo4jSql turns the stored action into
        // Cypher.
        context.setDtdRelatedInfo(dtdRelatedInfo);

        //解析接口信息
        parseBackstageApiInfo(smartAdjustProjectPart);
        //action、dataEntity、dataField
        buildAction(context,smartAdjustProjectPart);

        //处理DataDescription、DataState
        buildDataDescriptionAndDataState(context,smartAdjustProjectPart);

        //数据分组-发卡
        buildGroupTask(context,smartAdjustProjectPart);

        //手动任务
        buildManualTask(context,smartAdjustProjectPart);

        //审批任务
        buildApproveTask(context,smartAdjustProjectPart);

        //后台回写
        buildBackstageTask(context,smartAdjustProjectPart);

        //处理智能调整Project对象
        buildProject(context,smartAdjustProjectPart);

        //处理网页对象
        Set<String> showFieldCodes = buildPageView(context,smartAdjustProjectPart);

        //邮箱配置
        buildEmailSetting(context, smartAdjustProjectPart);

        //保存数据结构
        saveDataFieldDefination(context,smartAdjustProjectPart);

        //处理 appRelation
        buildAppRelation(context);

        //处理neo4j脚本
        createNeo4jSql(context);

        // Logs the full statement list collected by createNeo4jSql, with the three deletes first
        // and the two relationship statements last, before it is run.
        log.info("before executeNeo4jScript:{}",context.getNeo4jSql());

        //执行neo4j
        executeNeo4jScript(context.getNeo4jSql(), sessionFactoryDomain1);
        // The same statements run against both graph stores, each in its own transaction. If the
        // second store fails after the first has committed, the first keeps the new nodes while
        // parse stops with the exception from executeNeo4jScript.
        executeNeo4jScript(context.getNeo4jSql(), sessionFactoryDomain2);

        // 同步tag_system （不阻塞）
        executor.execute(() -> {
            // Runs on the pool, so parse may post to the data map service before the tags are
            // sent. handleTagParams reads the manual tasks from the context and the showFieldCodes
            // filled by buildPageView, and both are complete by this point. A failure is logged
            // and rethrown on the pool thread only, so parse's caller never sees it.
            try {
                tagSystemService.syncTags(handleTagParams(context, smartAdjustProjectPart.getReturnFields(), showFieldCodes));
            } catch (DWBusinessException e) {
                log.error("/tag/batchTags failed,{}", e.toString());
                throw new RuntimeException(e);
            }
        });

        // Set after the build steps so that the copy serialized for translation below carries the
        // app code.
        context.getDtdRelatedInfo().setAppCode(context.getCurrentSet().getAppCode());

        //多语言翻译
        log.info("before translateContent:{}", JSON.toJSONString(context.getDtdRelatedInfo()));
        // Serializing with circular reference detection off writes shared objects in full instead
        // of as $ref pointers. An example is the start and end data states, held both by the state
        // list and by the project. Parsing the result back gives a separate copy to translate.
        String infoStr = translateUtils.translateContent(JSON.parseObject(JSON.toJSONString(context.getDtdRelatedInfo(),SerializerFeature.DisableCircularReferenceDetect), DTDRelatedInfo.class));
        // From here on the method works on the translated copy; the language fixes below change
        // it, not the DTDRelatedInfo still held by the context.
        DTDRelatedInfo dtdRelatedInfoReq = JSON.parseObject(infoStr, DTDRelatedInfo.class);

        Map<String, String> taskCodeLangMap = new HashMap<>();
        for (Task task : dtdRelatedInfoReq.getTaskList()) {
            // A task whose lang map has no name entry gets its own name for both zh_CN and zh_TW,
            // so every saved task has a name in both. Every task's code and name also go into the
            // map used for the phases below.
            if (MapUtils.isEmpty(task.getLang()) || MapUtils.isEmpty(task.getLang().get("name"))) {
                task.setLang(ImmutableMap.of("name", ImmutableMap.of("zh_CN", task.getName(), "zh_TW", task.getName())));
            }
            taskCodeLangMap.put(task.getCode(), task.getName());
        }
        for (Phase phase : dtdRelatedInfoReq.getProject().getPhases()) {
            // Phases that already carry a name translation are left alone. The others borrow the
            // name of the task with the same code, since getPhases gives each phase its milestone
            // task's code. Example: phase abc_task_manual takes the name of task abc_task_manual.
            // A phase without a matching task keeps an empty lang.
            if (!MapUtils.isEmpty(phase.getLang()) && !MapUtils.isEmpty(phase.getLang().get("name"))) {
                continue;
            }
            String name = taskCodeLangMap.get(phase.getCode());
            if (name != null) {
                phase.setLang(ImmutableMap.of("name", ImmutableMap.of("zh_CN", name, "zh_TW", name)));
            }
        }

        dtdRelatedInfoMap.put("dtdRelatedInfo",dtdRelatedInfoReq);
        // Posts to the data map service's /set/saveDtdRelatedInfo endpoint as the final step,
        // after the schema, API registration and graph writes have already happened.
        dataMapService.requestDataMap("/set/saveDtdRelatedInfo", "post", dtdRelatedInfoMap);
    }

    /**
     * 接口信息从看板中获取
     * @param part part
     **/
    private void parseBackstageApiInfo(SmartAdjustProjectPart part) {
        // Reads the write-back call target and its parameter mapping from the first designer page
        // view only; later page views are ignored here and in buildPageView.
        List<PageView> pageViews = part.getPageViews();
        if (CollectionUtils.isEmpty(pageViews)) {
            // Without page views, product, service and action id stay as the part already had
            // them. params is only defaulted to an empty list, so that buildAction and
            // filerResponseScript can stream over it without a null check.
            if (part.getParams() == null) {
                part.setParams(new ArrayList<>());
            }
            return;
        }
        //获取设计器里的定制项目
       PageView pageView = pageViews.get(0);
        JSONObject pages = new JSONObject(pageView.getPages());
        // Requires the path task-detail, then dataStates[0], then submitActions[0]. A missing key
        // makes fastjson return null and the next call throws; an empty array throws an index
        // exception; either way the parse ends.
        JSONObject submitAction = pages.getJSONObject(TASK_DETAIL).getJSONArray("dataStates").getJSONObject(0).getJSONArray("submitActions").getJSONObject(0);
        part.setProductName(submitAction.getString("productName"));
        part.setServiceName(submitAction.getString("serviceName"));
        // The action id is later passed to kgService.getActionParameters to pick the request
        // parameter name for the write-back call.
        part.setActionId(submitAction.getString("actionId"));
        JSONArray params = submitAction.getJSONArray("params");
        if(params != null){
            // Each entry becomes a Processor, and its type decides how filerResponseScript fills
            // that API parameter. Constant becomes a quoted literal, processVariable the task
            // submitter, and anything else a row field. When the submit action has no params the
            // list becomes empty, never null.
            List<Processor> processors = JSONArray.parseArray(params.toJSONString(), Processor.class);
            part.setParams(processors);
        }else{
            part.setParams(new ArrayList<>());
        }
    }

    /**
     * 保存返回字段中的数据表字段结构，以便生成api接口.
     *
     * @param context context
     * @param part      part
     */
    private void saveDataFieldDefination(SetParseContext context, SmartAdjustProjectPart part) throws DWBusinessException {
        String token;
        // Within parse this list is never empty, because buildAction has already replaced it with
        // the shown fields plus the five conventional ones; the schema and APIs are therefore
        // always pushed.
        if (!CollectionUtils.isEmpty(part.getReturnFields())) {
            // Needs a servlet request bound to the current thread: RequestContextHolder returns
            // null outside one, and the cast then fails. The token header of that request is
            // preferred, and only when it is absent is the token taken from the DWServiceContext
            // request headers.
            HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
            token = request.getHeader("token");
            if (null == token) {
                token = (String) DWServiceContext.getContext().getRequestHeader().get("token");
            }

            // 构建通用请求的对象
            CommonDrivenSchemaReq req = new CommonDrivenSchemaReq();
            //获取字段列表
            List<CommonDrivenSchemaReq.Field> fields = getFieldList(part);
            // 设置model的数据

            CommonDrivenSchemaReq.Model model = new CommonDrivenSchemaReq.Model();
            req.setModel(model);
            // Every artefact for the set is named from the set code. Set code abc gives model,
            // schema and comment heart_ctl_abc, and the APIs registered below are
            // common.driven.heart.ctl.abc.create, .update and .list.get. buildPageView and
            // handleTagParams rebuild the same strings, so all of them must change together.
            model.setCode("heart_ctl_" + context.getCurrentSet().getCode());
            model.setDescription("heart_ctl_" + context.getCurrentSet().getCode());
            //添加appInfo
            JSONObject appInfo = new JSONObject();
            // The appInfo prod value is the same product name passed to callEspService below.
            appInfo.put("prod", "common-driven");
            model.setAppInfo(appInfo);

            // 构建Schema
            CommonDrivenSchemaReq.Schema schema = new CommonDrivenSchemaReq.Schema();
            schema.setComment("heart_ctl_" + context.getCurrentSet().getCode());
            schema.setFields(fields);
            //设置索引
            CommonDrivenSchemaReq.Index index = new CommonDrivenSchemaReq.Index()
                    .setId("B001").setMember(Collections.singletonList("heart_control_data_id")).setType("unique");
            // The unique index on heart_control_data_id matches the auto-increment primary key
            // that getFieldList always puts first; the pk name set below must be the same string.
            schema.setIndex(Collections.singletonList(index));
            //是否已经发布
            schema.setPublished(context.isExists());
            //设置系统字段
            schema.setSystem(true);
            //数据结构名称
            schema.setName("heart_ctl_" + context.getCurrentSet().getCode());
            //设置主键
            schema.setPk("heart_control_data_id");
            //注入开关
            schema.setSwitchCfg(new CommonDrivenSchemaReq.SwitchCfg());
            //设置schema
            model.setSchema(schema);
            log.info("随心控业务数据表结构：{}", JSON.toJSONString(req));
            try {
                // The schema update runs under the request token and the current tenant. Its
                // response is only logged, so a failure that comes back inside the response,
                // without an exception, does not stop the API registration that follows.
                Object execute = espUtils.callEspService(model, token, AthenaUtils.getTenantId(), "common-driven", "commondriven.schema.update");
                log.info("请求common-driven更新表结构，response：{}", JSON.toJSONString(execute));
                //获取test区继承账号token
                String testIntegrationToken = iamService.getTestIntegrationToken(AthenaUtils.getTenantId());
                log.info("获取test区继承账号token完成");
                //回写api接口信息
                String updateScriptTemplate = AthenaUtils.loadStream("/sets/smartAdjust/updateApiSaveStruct.json");
                //创建信息
                String create = updateScriptTemplate.replaceAll("#apiDescription#", "新增随心控数据数据")
                        .replaceAll("#apiName#", "common.driven.heart.ctl." + context.getCurrentSet().getCode() + ".create")
                        .replaceAll("#schemaName#", "heart_ctl_" + context.getCurrentSet().getCode());
                apimgmtService.publishActionMeataDataToApimgmt(JSONArray.parseArray(create),testIntegrationToken);
                //更新信息
                String update = updateScriptTemplate.replaceAll("#apiDescription#", "更新随心控数据数据")
                        .replaceAll("#apiName#", "common.driven.heart.ctl." + context.getCurrentSet().getCode() + ".update")
                        .replaceAll("#schemaName#", "heart_ctl_" + context.getCurrentSet().getCode());
                apimgmtService.publishActionMeataDataToApimgmt(JSONArray.parseArray(update),testIntegrationToken);
                //查询列表调用接口信息
                saveListGetApi(context,part,testIntegrationToken);
            } catch (Exception e) {
               // Any failure in the schema call, the token fetch or any of the three registrations
               // is rethrown as a DWBusinessException carrying only the message. That aborts parse
               // before the application relations and Neo4j statements are written.
               throw new DWBusinessException(e.getMessage());
            }
        }
    }

    /**
     * 查询列表接口
     * @param context context
     * @param part part
     * @param token token
     */
    private void saveListGetApi(SetParseContext context, SmartAdjustProjectPart part, String token) {
        // Uses a different template from create and update because the list API also needs a
        // response description. That description is built here from the return fields and appended
        // to responseMessageSuccessSpec.
        String scriptTemplate = AthenaUtils.loadStream("/sets/smartAdjust/apiSaveStruct.json");
        String list = scriptTemplate.replaceAll("#apiDescription#", "查询随心控数据数据列表")
                .replaceAll("#apiName#", "common.driven.heart.ctl." + context.getCurrentSet().getCode() + ".list.get")
                .replaceAll("#schemaName#", "heart_ctl_" + context.getCurrentSet().getCode());
        JSONArray listApiData = JSONArray.parseArray(list);
        // The template must hold a first element whose apiMgmtModelSave has a
        // responseMessageSuccessSpec array; otherwise a null or index error is thrown and wrapped
        // by the caller.
        JSONObject apiMgmtModelSave = listApiData.getJSONObject(0).getJSONObject("apiMgmtModelSave");
        JSONArray responseMessageSuccessSpec = apiMgmtModelSave.getJSONArray("responseMessageSuccessSpec");
        //设置外层
        JSONObject responseField = new JSONObject();
        // The random uid ties each child column to this wrapper through parentId, so the same
        // value must appear in both places; a new one is generated on every parse.
        String uid = UUID.randomUUID().toString();
        JSONObject lang = new JSONObject()
                .fluentPut("en_US","随心控数据数据").fluentPut("zh_CN","随心控数据数据").fluentPut("zh_TW","随心控数据数据");
        JSONObject remarkLang = new JSONObject()
                .fluentPut("en_US","随心控数据数据").fluentPut("zh_CN","随心控数据数据").fluentPut("zh_TW","随心控数据数据");
        // The wrapper describes the response as a required array of objects named heart_ctl_<set
        // code>, with one child entry per column.
        responseField.fluentPut("_uid",uid).fluentPut("canFilter","Y")
                .fluentPut("canSort","Y").fluentPut("columnType","M")
                .fluentPut("dataDescription","随心控数据数据").fluentPut("dataDescriptionMultilingual",lang)
                .fluentPut("dataName","heart_ctl_" + context.getCurrentSet().getCode()).fluentPut("dataNameRemark","查询随心控数据数据列表")
                .fluentPut("dataNameRemarkMultilingual",remarkLang)
                .fluentPut("dataType","object").fluentPut("editHistory","")
                .fluentPut("id",10)
                .fluentPut("isArray","Y").fluentPut("isBusinessKey","N")
                .fluentPut("isDatakey","N").fluentPut("isRequired","Y")
                .fluentPut("listEnum","Y").fluentPut("listEnumMultilingual",new JSONObject().fluentPut("en_US","").fluentPut("zh_CN","").fluentPut("zh_TW",""))
                .fluentPut("parentId",0).fluentPut("productPrecision", Collections.emptyMap())
                .fluentPut("value","").fluentPut("type","responseSuccess");
        JSONArray children = new JSONArray();
        Map<String, String> existsFieldMap = new HashMap<>();
        for (ReturnField returnField : part.getReturnFields()) {
            //去除重复项与任务提交人员工id
            if (!"@taskPerformerId".equals(returnField.getDatasourceField()) && !existsFieldMap.containsKey(returnField.getDatasourceField())) {
                //处理下特殊类型
                String dataType = returnField.getValueType();
                // Value types are renamed for the API description: number becomes numeric, text
                // and percent become string, and every other type, such as boolean or date, passes
                // through unchanged. getFieldList maps the same types to different column types,
                // so the two mappings are independent of each other.
                if("number".equals(returnField.getValueType())){
                    dataType = "numeric";
                }else if("text".equals(returnField.getValueType()) || "percent".equals(returnField.getValueType())){
                    dataType = "string";
                }
                existsFieldMap.put(returnField.getDatasourceField(), "exists");
                // 依次设置子集的内容
                JSONObject field = new JSONObject();
                JSONObject fieldLang = new JSONObject()
                        .fluentPut("en_US",returnField.getDisplayName()).fluentPut("zh_CN",returnField.getDisplayName()).fluentPut("zh_TW",returnField.getDisplayName());
                field.fluentPut("_uid", UUID.randomUUID().toString()).fluentPut("canFilter","Y")
                        .fluentPut("canSort","Y").fluentPut("columnType","MF")
                        .fluentPut("dataDescription",returnField.getDisplayName())
                        .fluentPut("dataDescriptionMultilingual",fieldLang)
                        .fluentPut("dataName",returnField.getDatasourceField()).fluentPut("dataType",dataType)
                        .fluentPut("expand",false).fluentPut("isArray","N")
                        .fluentPut("isBusinessKey","N").fluentPut("isDatakey","N")
                        .fluentPut("isRequired","N").fluentPut("parentId",uid)
                        .fluentPut("type","responseSuccess");
                //添加孩子
                children.add(field);
            }
        }
        //添加主键字段接口
        JSONObject pkField = new JSONObject();
        // The primary key column is always appended last, after the deduplicated fields, as a
        // numeric, required business and data key; it is not taken from the return fields.
        JSONObject pkFieldLang = new JSONObject()
                .fluentPut("en_US","主键").fluentPut("zh_CN","主键").fluentPut("zh_TW","主键");
        pkField.fluentPut("_uid", UUID.randomUUID().toString()).fluentPut("canFilter","Y")
                .fluentPut("canSort","Y").fluentPut("columnType","MF")
                .fluentPut("dataDescription","主键")
                .fluentPut("dataDescriptionMultilingual",pkFieldLang)
                .fluentPut("dataName","heart_control_data_id").fluentPut("dataType","numeric")
                .fluentPut("expand",false).fluentPut("isArray","N")
                .fluentPut("isBusinessKey","Y").fluentPut("isDatakey","Y")
                .fluentPut("isRequired","Y").fluentPut("parentId",uid)
                .fluentPut("type","responseSuccess");
        children.add(pkField);

        // The children go under the key childrens, and the whole wrapper is appended to the
        // success spec that the template already contains.
        responseField.put("childrens",children);
        responseMessageSuccessSpec.add(responseField);
        // Registered with the token handed in by saveDataFieldDefination, not with the request
        // token.
        apimgmtService.publishActionMeataDataToApimgmt(listApiData,token);
    }

    /**
     * 获取fieldlist 类型等
     * @param part part
     * @return List<CommonDrivenSchemaReq.Field>
     **/
    private static List<CommonDrivenSchemaReq.Field> getFieldList(SmartAdjustProjectPart part) {
        // Builds the table columns. Four system columns always come first in a fixed order:
        // primary key, tenant sid, approval status and source ids. They are followed by one column
        // per distinct return field.
        List<CommonDrivenSchemaReq.Field> fields = new ArrayList<>();
        //注入主键 heart_control_data_id
        CommonDrivenSchemaReq.Field pkField = new CommonDrivenSchemaReq.Field();
        // The primary key is a BIGINT of size 20, auto-incremented, not null and marked as system.
        // Its id heart_control_data_id is also the unique index and pk name set by the caller.
        pkField.setAutoIncrement(true);
        pkField.setFieldId("heart_control_data_id");
        //主键名称
        pkField.setFieldName("主键");
        //设置数据类型
        pkField.setFieldType(DataTypeEnum.BIGINT.getName());
        pkField.setPk(true);
        pkField.setSystem(true);
        //不能为null
        pkField.setNotNull(true);
        //长短：20
        pkField.setSize("20");
        fields.add(pkField);
        //租户字段 设置租户sid
        CommonDrivenSchemaReq.Field tenantSidField = new CommonDrivenSchemaReq.Field();
        tenantSidField.setAutoIncrement(false);
        tenantSidField.setFieldId("tenantsid");
        //字段名称
        tenantSidField.setFieldName("租户sid");
        //设置数据类型
        tenantSidField.setFieldType(DataTypeEnum.BIGINT.getName());
        tenantSidField.setSystem(true);
        //不能为null
        tenantSidField.setNotNull(true);
        //不唯一
        tenantSidField.setUnique(false);
        //长短：20
        tenantSidField.setSize("20");
        fields.add(tenantSidField);
        //审批状态
        CommonDrivenSchemaReq.Field statusField = new CommonDrivenSchemaReq.Field();
        statusField.setFieldId("heart_control_data_status");
        //字段名称
        statusField.setFieldName("数据审批状态");
        //设置数据类型
        statusField.setFieldType(DataTypeEnum.VARCHAR.getName());
        //最大长度： 20
        statusField.setSize("20");
        // Every new row starts with the approval status string 0.
        statusField.setDefaultValue("0");
        fields.add(statusField);
        //来源id
        CommonDrivenSchemaReq.Field sourceIdsField = new CommonDrivenSchemaReq.Field();
        tenantSidField.setAutoIncrement(false);
        // buildProject names sourceIds as the project's source entity, and atmcDatas reads it from
        // the first data row.
        sourceIdsField.setFieldId("sourceIds");
        //字段名称
        sourceIdsField.setFieldName("来源id");
        //设置数据类型
        sourceIdsField.setFieldType(DataTypeEnum.VARCHAR.getName());
        //长短：20
        sourceIdsField.setSize("20");
        fields.add(sourceIdsField);

        Map<String, String> existsFieldMap = new HashMap<>();
        for (ReturnField returnField : part.getReturnFields()) {
            //去除重复项与系统字段
            if (!returnField.getDatasourceField().equals("heart_control_data_id") && !"tenantsid".equals(returnField.getDatasourceField()) && !"heart_control_data_status".equals(returnField.getDatasourceField()) && !existsFieldMap.containsKey(returnField.getDatasourceField())) {
                existsFieldMap.put(returnField.getDatasourceField(), "exists");
                //设置返回信息
                CommonDrivenSchemaReq.Field field = new CommonDrivenSchemaReq.Field();
                field.setFieldId(returnField.getDatasourceField());
                field.setFieldName(returnField.getDisplayName());
                // Column type by value type: text to TEXT, number to INT, numeric to DECIMAL with
                // scale 4, and boolean to BIT of size 1. datetime, date and time get their own
                // types with no size, and string, percent or anything unknown becomes VARCHAR.
                // Example: the conventional adjust field is boolean and gets BIT(1), while remark
                // is text and gets TEXT. A null value type throws from the string switch.
                switch (returnField.getValueType()) {
                    case "text":
                        field.setFieldType(DataTypeEnum.TEXT.getName());
                        break;
                    case "number":
                        field.setFieldType(DataTypeEnum.INT.getName());
                        break;
                    case "numeric":
                        field.setFieldType(DataTypeEnum.DECIMAL.getName());
                        field.setScale("4");
                        break;
                    case "boolean":
                        field.setFieldType(DataTypeEnum.BIT.getName());
                        field.setSize("1");
                        break;
                    case "datetime":
                        field.setFieldType(DataTypeEnum.DATETIME.getName());
                        field.setSize(null);
                        break;
                    case "date":
                        field.setFieldType(DataTypeEnum.DATE.getName());
                        field.setSize(null);
                        break;
                    case "time":
                        field.setFieldType(DataTypeEnum.TIME.getName());
                        field.setSize(null);
                        break;
					case "string":
					case "percent":
                    default:
                        field.setFieldType(DataTypeEnum.VARCHAR.getName());
                        break;
                }
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * 处理DataSave任务
     *
     * @param context               context
     * @param smartAdjustProjectPart smartAdjustProjectPart
     */
    private void buildDataSaveTask(SetParseContext context, SmartAdjustProjectPart smartAdjustProjectPart) {
        //dataSave activity
        List<Activity> activities = buildDataSaveActivity(context);
        //dataSave flowGraph
        FlowGraph flowGraph = buildWithBackstageGatewayFlow(context, activities);

        // Defines an auto task coded <set code>_task_dataSave that goes from the backstage state
        // to end, with from and to both set to the task state. It wraps the same dataSave activity
        // that buildManualTask puts at the head of the manual flow.
        Task task = new Task();
        task.setTenantId("SYSTEM");
        task.setApplication(context.getCurrentSet().getAppCode());
        task.setVersion(context.getCurrentSet().getVersion());
        task.setPluginId(context.getCurrentSet().getCode());
        task.setCode(context.getCurrentSet().getCode() + "_" + "task" + "_" + "dataSave");
        task.setPattern("BUSINESS");
        task.setType(BUSINESS);
        task.setExecuteType("auto");
        task.setFlowCode(flowGraph.getCode());
        task.setPageCode(context.getCurrentSet().getCode() + "_" + "task" + "_" + "dataSave");
        task.setMerge(false);
        task.setCategory("PROCESS");
        task.setMilestone(false);
        task.setPriority(0);
        task.setName("推送数据唯一id");
        //设置from to
        task.setFrom(Collections.singletonList(context.getCurrentSet().getCode() + "_task"));
        task.setTo(Collections.singletonList(context.getCurrentSet().getCode() + "_task"));
        StateMap stateMap = new StateMap();
        stateMap.setInput(context.getCurrentSet().getCode() + "_backstage");
        Map<String, String> output = new HashMap<>();
        output.put("end0", context.getCurrentSet().getCode() + "_end");
        stateMap.setOutput(output);
        task.setStateMaps(Collections.singletonList(stateMap));

        // Gets its own fresh list of process variable mappings from atmcDatas.
        task.setAtmcDatas(atmcDatas());

        //保存任务
        //保存流程图
        //保存activity
        context.getDtdRelatedInfo().getTaskList().add(task);
        context.getDtdRelatedInfo().getFlowGraphList().add(flowGraph);
        context.getDtdRelatedInfo().getActivityList().addAll(activities);
    }

    /**
     * tag准备数据
     *
     * @param context      context
     * @param returnFields returnFields
     * @param showFieldCodes showFieldCodes
     * @return map
     * @throws DWBusinessException 业务异常
     */
    private Map<String, Object> handleTagParams(SetParseContext context, List<ReturnField> returnFields, Set<String> showFieldCodes) throws DWBusinessException {
        // The plugin id is the set code, and it builds the resource id
        // esp_common.driven.heart.ctl.<code>.list.get, which is the list API registered by
        // saveListGetApi; the tags therefore attach to that API's response fields.
        String pluginId = context.getCurrentSet().getCode();

        List<TagEntity> tagEntities = new ArrayList<>();
        //找出所有人工任务
        List<Task> taskList = context.getDtdRelatedInfo().getTaskList().stream().filter(v -> v.getExecuteType().equals("manual")).collect(Collectors.toList());
        //活动Activity Tag 准备
        TagEntity activityTagEntity = new TagEntity();
        ArrayList<Tag> activityTag = new ArrayList<>();
        String resourceId = "esp_common.driven.heart.ctl." + pluginId + ".list.get";
        for (Task task : taskList) {
            //resource_id处理
            activityTagEntity.setResourceId(resourceId);
            Tag tag = new Tag();
            tag.setCategory("ACTIVITY");
            tag.setCode(task.getCode());
            activityTag.add(tag);
            //字段相关tag准备
            //ORDER,DISPLAY
            int order = 10, step = 10;
            for (ReturnField field : returnFields) {
                // Only fields that buildPageView found as table columns count. When the part had
                // no designer page views that set is empty, so only the group fields get entities.
                // A hidden field that is shown still takes an order step.
                if (!showFieldCodes.contains(field.getDatasourceField())) {
                    continue;
                }
                TagEntity fieldTagEntity = new TagEntity();
                //resource_id_1
                fieldTagEntity.setResourceId(resourceId);
                //resource_content:
                //  response:heart_ctl_code.字段名
                fieldTagEntity.setResourceContent(resourceId + ".response." + "heart_ctl_" + pluginId + "." + field.getDatasourceField());
                fieldTagEntity.setTags(new ArrayList<>());
                //ORDER_order就加
                //DISPLAY就加UNEDITABLE
                //类型为percent  加 BUSINESS_PERCENT_INPUT
                //类型为numeric BUSINESS_AMOUNT
                //类型为text TEXTAREA
                if (!field.isHide()) {
                    // Hidden fields get neither an ORDER nor a ROLE__ACTIVITY tag, but still
                    // receive the UNEDITABLE display tag and any type tag below. Tag codes take
                    // the form charge__<task code>__<suffix>.
                    fieldTagEntity.getTags().add(Tag.builder().category("ORDER").code("charge__" + task.getCode() + "__ORDER_" + order).build());
                }
                if (!field.isHide()) {
                    fieldTagEntity.getTags().add(Tag.builder().category("ROLE__ACTIVITY").code("charge__" + task.getCode()).build());
                }
                fieldTagEntity.getTags().add(Tag.builder().category("DISPLAY").code("charge__" + task.getCode() + "__UNEDITABLE").build());
                // Adds one extra display tag for text, percent and numeric fields; other types,
                // such as number or boolean, get none.
                switch (field.getValueType()) {
                    case "text":
                        fieldTagEntity.getTags().add(Tag.builder().category("DISPLAY").code("charge__" + task.getCode() + "__TEXTAREA").build());
                        break;
                    case "percent":
                        fieldTagEntity.getTags().add(Tag.builder().category("DISPLAY").code("charge__" + task.getCode() + "__BUSINESS_PERCENT_INPUT").build());
                        break;
                    case "numeric":
                        fieldTagEntity.getTags().add(Tag.builder().category("DISPLAY").code("charge__" + task.getCode() + "__BUSINESS_AMOUNT").build());
                        break;
                    default:
                }
                order += step;
                tagEntities.add(fieldTagEntity);
            }

            //固定分组字段
            for (String s : SmartAdjustConstants.PAGE_VIEW_GROUP_FIELDS) {
                // Each fixed group field from SmartAdjustConstants gets an entity for every manual
                // task, always with ORDER and ROLE__ACTIVITY tags and never a display tag, ordered
                // after the shown fields.
                TagEntity fieldTagEntity = new TagEntity();
                fieldTagEntity.setResourceId(resourceId);

                fieldTagEntity.setResourceContent(resourceId + ".response." + "heart_ctl_" + pluginId + "." + s);

                fieldTagEntity.setTags(new ArrayList<>());
                fieldTagEntity.getTags().add(Tag.builder().category("ORDER").code("charge__" + task.getCode() + "__ORDER_" + order).build());
                fieldTagEntity.getTags().add(Tag.builder().category("ROLE__ACTIVITY").code("charge__" + task.getCode()).build());

                order += step;
                tagEntities.add(fieldTagEntity);
            }

        }
        //最后处理 activity
        activityTagEntity.setTags(activityTag);
        // The activity entity goes last, carrying every task's ACTIVITY tag.
        tagEntities.add(activityTagEntity);

        //处理一次resourceContent  response:xxx
        tagEntities.forEach(en -> {
            // Wraps each field entity's content in a single-quoted object string. Example:
            // esp_common.driven.heart.ctl.abc.list.get.response.heart_ctl_abc.qty becomes
            // {'response': 'esp_common.driven.heart.ctl.abc.list.get.response.heart_ctl_abc.qty'}.
            // The activity entity has no content and is left untouched.
            if (null != en.getResourceContent()) {
                String resourceContent = "{'response': '" + en.getResourceContent() + "'}";
                en.setResourceContent(resourceContent);
            }
        });

        // The request scopes the tags by plugin id, by the app code as namespace and by the set
        // version.
        Map<String, Object> param = new HashMap<>();
        param.put("pluginId", pluginId);
        param.put("athena_namespace", context.getCurrentSet().getAppCode());
        param.put("version", context.getCurrentSet().getVersion());
        param.put("tagEntities", tagEntities);
        return param;
    }


    /**
     * 创建neo4j相关数据
     *
     * @param context context
     * @throws DWBusinessException 业务异常
     */
    private void createNeo4jSql(SetParseContext context) throws DWBusinessException {
        ArrayList<String> sql = new ArrayList<>();
        // Set code, version and app code are inlined into single-quoted Cypher literals, so they
        // pass through escapeCypher first.
        String setCode = escapeCypher(context.getCurrentSet().getCode());
        String setVersion = escapeCypher(context.getCurrentSet().getVersion());
        String appCode = escapeCypher(context.getCurrentSet().getAppCode());
        //删除
        sql.add("MATCH (n:Action{pluginId: '" + setCode + "',version:'" + setVersion + "'})-[r]-() DELETE n, r;");
        sql.add("MATCH (n:DataEntity{pluginId: '" + setCode + "',version:'" + setVersion + "'})-[r]-() DELETE n, r;");
        sql.add("MATCH (n:DataField{pluginId: '" + setCode + "',version:'" + setVersion + "'})-[r]-() DELETE n, r;");


        List<Action> actionList = context.getDtdRelatedInfo().getActionList();
        // handleLang must run before the statements are built. It rewrites each field description
        // into a language JSON string, which handleActionResponseObject and
        // handleDataEntityResponseObject then parse as a MultiLanguageDTO.
        for (Action action : actionList) {
            List<DataEntity> createsEntity = action.getCreatesEntity();
            //处理多语言文本
            handleLang(createsEntity);

            // Every property except emergency is escaped and quoted; emergency is written bare, in
            // its string form.
            String actionSql = "MERGE (a:Action {athena_namespace: '" + appCode + "',actionId: '" + escapeCypher(action.getActionId()) + "',actionName: '" + escapeCypher(action.getActionName()) + "',version: '" + escapeCypher(action.getVersion()) + "',request_parameters: '" + escapeCypher(action.getRequest_parameters()) + "',pluginId: '" + escapeCypher(action.getPluginId()) + "',emergency: " + action.getEmergency() + ",response_object: '" + escapeCypher(handleActionResponseObject(createsEntity)) + "'});";
            sql.add(actionSql);

            // Only the first created entity is written, the same one handleActionResponseObject
            // describes; buildAction always supplies exactly one.
            if (!createsEntity.isEmpty()) {
                DataEntity dataEntity = createsEntity.get(0);
                String dataEntitySql = "MERGE (a:DataEntity { dataType: 'object',athena_namespace: '" + appCode + "',fullPath: '" + escapeCypher(dataEntity.getName()) + "',name: '" + escapeCypher(dataEntity.getName()) + "',version: '" + escapeCypher(action.getVersion()) + "',pluginId: '" + escapeCypher(action.getPluginId()) + "',field: '" + escapeCypher(JSON.toJSONString(handleDataEntityResponseObject(dataEntity),SerializerFeature.NotWriteDefaultValue)) + "'});";
                sql.add(dataEntitySql);

                if (!dataEntity.getField().isEmpty()) {
                    List<DataField> field = dataEntity.getField();
                    for (DataField dataField : field) {
                        // MERGE matches a field node on all of these properties, including the
                        // translated description, so a changed description yields a new node
                        // instead of updating the old one.
                        String dataFieldSql = "MERGE (a:DataField { required: 'false',is_datakey: 'false',is_array: false,businessKey: false,athena_namespace: '" + appCode + "',fullPath: '" + escapeCypher(dataField.getFullPath()) + "',dataType: '" + escapeCypher(dataField.getDataType()) + "',name: '" + escapeCypher(dataField.getName()) + "',description: '" + escapeCypher(dataField.getDescription()) + "',version: '" + escapeCypher(action.getVersion()) + "',pluginId: '" + escapeCypher(action.getPluginId()) + "'});";
                        sql.add(dataFieldSql);
                    }
                }
            }
        }
        // Relationships are made by pairing every Action with every DataEntity of this plugin and
        // version, and every DataEntity with every DataField. With the one action and entity from
        // buildAction and n fields, this creates one Creates edge and n Contains edges.
        sql.add("match (a:Action{pluginId:'" + setCode + "',version:'" + setVersion + "'}) match (d:DataEntity{pluginId:'" + setCode + "',version:'" + setVersion + "'}) create(a)-[:Creates]->(d);");
        sql.add("match (de:DataEntity{pluginId:'" + setCode + "',version:'" + setVersion + "'}) match (df:DataField{pluginId:'" + setCode + "',version:'" + setVersion + "'}) create(de)-[:Contains]->(df);");
        // The statements are only collected here; parse runs them afterwards against each
        // configured store.
        context.getNeo4jSql().addAll(sql);
    }

    /**
     * 转义 Cypher 单引号字符串字面量中的内容
     *
     * @param value value
     * @return String
     */
    private static String escapeCypher(Object value) {
        // Backslashes are doubled before quotes are escaped, because the reverse order would
        // double the backslash just added before each quote. Example: it's becomes it\'s and a\b
        // becomes a\\b. A null value becomes the text null.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * 组装 createEntity里的field
     *
     * @param createsEntity createsEntity
     * @return String
     */
    private String handleActionResponseObject(List<DataEntity> createsEntity) {
        // An empty list gives an empty string, stored as an empty response_object. Otherwise the
        // first entity is described as an array of objects named after the entity, with its fields
        // from handleDataEntityResponseObject, and serialized to JSON.
        if (createsEntity.isEmpty()) {
            return "";
        }
        DataEntity dataEntity = createsEntity.get(0);
        ApiDataFieldMetadataDTO dataFieldMetadataDTO = new ApiDataFieldMetadataDTO();
        dataFieldMetadataDTO.setData_name(dataEntity.getName());
        dataFieldMetadataDTO.setData_type("object");
        dataFieldMetadataDTO.setDescription(new MultiLanguageDTO());
        dataFieldMetadataDTO.setIs_array(true);
        dataFieldMetadataDTO.setField(handleDataEntityResponseObject(dataEntity));
        return JSON.toJSONString(dataFieldMetadataDTO);
    }

    /**
     * 组装 dataEntity里的field
     *
     * @param dataEntity dataEntity
     * @return List<ApiDataFieldMetadataDTO>
     */
    private ArrayList<ApiDataFieldMetadataDTO> handleDataEntityResponseObject(DataEntity dataEntity) {
        ArrayList<ApiDataFieldMetadataDTO> fieldMetadataDTOS = new ArrayList<>();
        List<DataField> field = dataEntity.getField();
        for (DataField dataField : field) {
            ApiDataFieldMetadataDTO apiDataFieldMetadataDTO = new ApiDataFieldMetadataDTO();
            apiDataFieldMetadataDTO.setData_name(dataField.getName());
            apiDataFieldMetadataDTO.setData_type(dataField.getDataType());
            apiDataFieldMetadataDTO.setFullPath(dataField.getFullPath());
            apiDataFieldMetadataDTO.setRequired("false");
            // Requires the description to be a language JSON string already, as handleLang leaves
            // it; every field is marked not required.
            apiDataFieldMetadataDTO.setDescription(JSON.parseObject(dataField.getDescription(), MultiLanguageDTO.class));
            fieldMetadataDTOS.add(apiDataFieldMetadataDTO);
        }
        return fieldMetadataDTOS;
    }

    /**
     * 国际化
     *
     * @param createsEntity createsEntity
     * @throws DWBusinessException 业务异常
     */
    private void handleLang(List<DataEntity> createsEntity) throws DWBusinessException {
        // For each entity, sends one name-to-description map to the translation service and reads
        // back its lang object keyed by field name. Fields with the same name collapse into one
        // entry, and the last description wins.
        for (DataEntity dataEntity : createsEntity) {
            List<DataField> fields = dataEntity.getField();
            HashMap<String, Object> langMap = new HashMap<>();
            for (DataField field : fields) {
                langMap.put(field.getName(), field.getDescription());
            }
            //请求国际化接口
            JSONObject lang = JSON.parseObject(translateUtils.translateContent(JSON.parseObject(JSON.toJSONString(langMap), Object.class))).getJSONObject("lang");
            // A field found in the translation gets that language object's JSON text. A field that
            // is missing gets a JSON string built from its own description for zh_TW and zh_CN.
            // The response must contain a lang object, otherwise this lookup throws.
            fields.forEach(v -> v.setDescription(null == lang.getJSONObject(v.getName()) ? "{\"zh_TW\":\"" + v.getDescription() + "\",\"zh_CN\":\" " + v.getDescription() + "\"}" : lang.getJSONObject(v.getName()).toString()));
        }


    }

    /**
     * Prints to standard output the same script text that getDataSaveRequestScript returns; it has
     * no other effect and is not reached from parse.
     */
    public static void main(String[] args) throws DWBusinessException {

        String s = "var info=$(data);\n" +
                "var idStr = [];\n" +
                "if(info&&info.length>0) {\n" +
                "for(var i=0;i<info.length;i++){var item=info[i];if(item.heart_control_data_id) {idStr.push({'heart_control_data_id':item.heart_control_data_id});}}}return{'success':true,'processVariable':{'query_condition':idStr},'errorMessage':''};";
        System.out.println(s);
    }

    /**
     * 生成 action实体
     */
    private void buildAction(SetParseContext context, SmartAdjustProjectPart smartAdjustProjectPart) {
        String version = context.getCurrentSet().getVersion();
        String pluginId = context.getCurrentSet().getCode();
        // The full field list comes from the context, not from the part; showReturnFieldKey holds
        // the distinct datasource fields of that list.
        List<ReturnField> returnFields = context.getReturnFieldAll();
        List<String> showReturnFieldKey = returnFields.stream().map(ReturnField::getDatasourceField).distinct().collect(Collectors.toList());

        //获取运行接口所需字段
        List<Processor> params = smartAdjustProjectPart.getParams();
        // apiKey gathers the row fields the write-back call reads: every non-Constant param value.
        // The performer field is added when the processor type is field, because the manual task
        // reads its performer from that column.
        List<String> apiKey = params.stream().filter((v -> !v.getType().equals("Constant"))).map(Processor::getValue).distinct().collect(Collectors.toList());
        if (smartAdjustProjectPart.getProcessor().getType().equals("field")) apiKey.add(smartAdjustProjectPart.getProcessor().getValue());

        //处理展示的字段
        returnFields.forEach(v -> v.setHide(false));
        ArrayList<ReturnField> actionList = new ArrayList<>(returnFields);
        // A copy of the shown fields, extended with the five hidden conventional fields from
        // conventionField.
        conventionField(actionList);
        //将接口所需但未展示的字段补到actionList
        List<ReturnField> returnFieldAll = context.getReturnFieldAll();
        // A field of returnFieldAll that the API needs, but whose key is not among the shown keys,
        // is marked hidden and appended, so the action still carries it.
        for (ReturnField returnField : returnFieldAll) {
            if (apiKey.contains(returnField.getDatasourceField()) && !showReturnFieldKey.contains(returnField.getDatasourceField())) {
                returnField.setHide(true);
                actionList.add(returnField);
            }
        }
        // From here on, the part's return fields are this extended list. The data description,
        // unique keys, schema columns, list API, submit params and tags all read it.
        smartAdjustProjectPart.setReturnFields(actionList);
        // datafields
        ArrayList<DataField> dataFields = new ArrayList<>();
        // Data fields are built only when the context list is non-empty; otherwise the entity has
        // no fields, even though the conventional fields exist. Example: field qty becomes a data
        // field named qty, with full path data.qty and its display name as description, which
        // handleLang later replaces.
        if (!returnFields.isEmpty()) {
            for (ReturnField returnField : actionList) {
                DataField dataField = new DataField();
                dataField.setFullPath("data." + returnField.getDatasourceField());
                dataField.setDataType(returnField.getDataFieldDataType());
                dataField.setVersion(version);
                dataField.setName(returnField.getDatasourceField());
                dataField.setDescription(returnField.getDisplayName());
                dataFields.add(dataField);
            }
        }
        // dataEntity
        DataEntity dataEntity = new DataEntity();
        dataEntity.setPluginId(pluginId);
        dataEntity.setVersion(version);
        // Entity and action names are the fixed heartControlAction, and the action id appends the
        // plugin, for example heartControlAction_abc. buildPageView replaces heartControlAction in
        // the designer pages with the schema name.
        dataEntity.setName("heartControlAction");
        dataEntity.setIsArray(true);
        dataEntity.setField(dataFields);
        // action
        Action action = new Action();
        action.setActionId("heartControlAction" + "_" + pluginId);
        action.setActionName("heartControlAction");
        action.setVersion(version);
        action.setRequest_parameters("[]");
        action.setPluginId(pluginId);
        // Exactly one entity, so createNeo4jSql and handleActionResponseObject, which read the
        // first entry, see all the fields.
        action.setCreatesEntity(Collections.singletonList(dataEntity));

        context.getDtdRelatedInfo().getActionList().add(action);

    }

    /**
     * 添加appRelation，用于标记appCode
     *
     * @param context context
     */
    private void buildAppRelation(SetParseContext context) {
        String pluginId = context.getCurrentSet().getCode();
        List<ApplicationRelation> lists = new ArrayList<>();
        DTDRelatedInfo dtdRelatedInfo = context.getDtdRelatedInfo();
        Project project = dtdRelatedInfo.getProject();
        // One relation of type task for the project, with no tenant id set, then one of type
        // activity per task in list order, each with tenant SYSTEM.
        ApplicationRelation applicationRelation = new ApplicationRelation();
        applicationRelation.setCode(project.getCode());
        applicationRelation.setName(project.getName());
        applicationRelation.setType("task");
        applicationRelation.setAppCode(context.getCurrentSet().getAppCode());
        applicationRelation.setPluginId(pluginId);
        applicationRelation.setVersion(context.getCurrentSet().getVersion());
        applicationRelation.setApplication(context.getCurrentSet().getAppCode());
        applicationRelation.setAthena_namespace(context.getCurrentSet().getAppCode());
        lists.add(applicationRelation);
        List<Task> taskList = dtdRelatedInfo.getTaskList();
        for (Task task : taskList) {
            ApplicationRelation applicationRelation1 = new ApplicationRelation();
            applicationRelation1.setCode(task.getCode());
            applicationRelation1.setName(task.getName());
            applicationRelation1.setType("activity");
            applicationRelation1.setAppCode(context.getCurrentSet().getAppCode());
            applicationRelation1.setPluginId(pluginId);
            applicationRelation1.setVersion(context.getCurrentSet().getVersion());
            applicationRelation1.setApplication(context.getCurrentSet().getAppCode());
            applicationRelation1.setAthena_namespace(context.getCurrentSet().getAppCode());
            applicationRelation1.setTenantId("SYSTEM");
            lists.add(applicationRelation1);
        }
        // MongoTemplate.insert adds new documents on every parse; earlier relations for this
        // plugin are not replaced.
        mongoTemplateSystem.insert(lists, "applicationRelation");
    }


    /**
     * 处理DataDescription、DataState
     *
     * @param context context
     * @param part      part
     */
    private void buildDataDescriptionAndDataState(SetParseContext context, SmartAdjustProjectPart part) {
        String version = context.getCurrentSet().getVersion();
        //DataDescription
        DataDescription dataDescription = new DataDescription();
        // The data description is coded by the set code. Its data struct is an OBJECT keyed data,
        // whose fields come from the extended return fields, and every distinct field is part of
        // the unique keys.
        dataDescription.setCode(context.getCurrentSet().getCode());
        dataDescription.setTenantId("SYSTEM");
        dataDescription.setApplication(context.getCurrentSet().getAppCode());
        dataDescription.setVersion(version);
        //dataStruct
        FieldDescription dataStruct = new FieldDescription();
        dataStruct.setDataType("OBJECT");
        dataStruct.setKey("data");
        dataStruct.setFields(getFields(part));
        dataDescription.setDataStruct(dataStruct);
        //uniKey
        dataDescription.setUniKeys(getUnKeys(part));
        dataDescription.setPluginId(context.getCurrentSet().getCode());

        //dataState
        List<DataState> dataStateList = new ArrayList<>();
        // Five states named start, task, approve, backstage and end, coded <set code>_<name>, for
        // example abc_approve. The tasks connect them: group goes from start to task, manual from
        // task to approve, and approval from approve to backstage, back to task or to end.
        // Backstage then goes from backstage to end.
        DataState dataState = new DataState();
        dataState.setTenantId("SYSTEM");
        dataState.setApplication(context.getCurrentSet().getAppCode());
        dataState.setVersion(version);
        dataState.setCode(context.getCurrentSet().getCode() + "_start");
        dataState.setDataCode(dataDescription.getCode());
        dataState.setName("start");
        dataState.setPluginId(context.getCurrentSet().getCode());
        DataState dataState1 = new DataState();
        dataState1.setTenantId("SYSTEM");
        dataState1.setApplication(context.getCurrentSet().getAppCode());
        dataState1.setVersion(version);
        dataState1.setCode(context.getCurrentSet().getCode() + "_task");
        dataState1.setDataCode(dataDescription.getCode());
        dataState1.setName("task");
        dataState1.setPluginId(context.getCurrentSet().getCode());
        DataState dataState2 = new DataState();
        dataState2.setTenantId("SYSTEM");
        dataState2.setApplication(context.getCurrentSet().getAppCode());
        dataState2.setVersion(version);
        dataState2.setCode(context.getCurrentSet().getCode() + "_approve");
        dataState2.setDataCode(dataDescription.getCode());
        dataState2.setName("approve");
        dataState2.setPluginId(context.getCurrentSet().getCode());
        DataState dataState3 = new DataState();
        dataState3.setTenantId("SYSTEM");
        dataState3.setApplication(context.getCurrentSet().getAppCode());
        dataState3.setVersion(version);
        dataState3.setCode(context.getCurrentSet().getCode() + "_backstage");
        dataState3.setDataCode(dataDescription.getCode());
        dataState3.setName("backstage");
        dataState3.setPluginId(context.getCurrentSet().getCode());
        DataState dataState4 = new DataState();
        dataState4.setTenantId("SYSTEM");
        dataState4.setApplication(context.getCurrentSet().getAppCode());
        dataState4.setVersion(version);
        dataState4.setCode(context.getCurrentSet().getCode() + "_end");
        dataState4.setDataCode(dataDescription.getCode());
        dataState4.setName("end");
        dataState4.setPluginId(context.getCurrentSet().getCode());
        dataStateList.add(dataState);
        dataStateList.add(dataState1);
        dataStateList.add(dataState2);
        dataStateList.add(dataState3);
        dataStateList.add(dataState4);
        //start以及end设置
        context.getDtdRelatedInfo().setDataDescription(dataDescription);
        context.getDtdRelatedInfo().setDataStateList(dataStateList);
        //项目设置init以及end
        context.getDtdRelatedInfo().setProjectInitDataState(dataState);
        context.getDtdRelatedInfo().setProjectEndDataState(dataState4);
    }

    /**
     * 获取uneky
     *
     * @param part part
     * @return List<String>
     */
    private List<String> getUnKeys(SmartAdjustProjectPart part) {
        List<String> unKeys = new ArrayList<>();
        List<ReturnField> returnFields = part.getReturnFields();
        if (!CollectionUtils.isEmpty(returnFields)) {
            // Every distinct datasource field, conventional ones included, becomes a unique key,
            // so uniqueness spans the whole row; a missing or empty list gives no keys.
            unKeys.addAll(returnFields.stream().map(ReturnField::getDatasourceField).distinct().collect(Collectors.toList()));
        }
        return unKeys;
    }

    /***
     * 获取 fields
     * @param part part
     * @return List<FieldDescription>
     */
    private List<FieldDescription> getFields(SmartAdjustProjectPart part) {
        List<FieldDescription> list = new ArrayList<>();
        List<ReturnField> returnFields = part.getReturnFields();
        if (!CollectionUtils.isEmpty(returnFields)) {
            // Unlike getUnKeys there is no deduplication, so a field listed twice gives two
            // descriptions. The type comes from the field's data description type, not from its
            // value type.
            for (ReturnField returnField : returnFields) {
                FieldDescription fieldDescription = new FieldDescription();
                fieldDescription.setDataType(returnField.getDataDescriptionFieldType());
                fieldDescription.setKey(returnField.getDatasourceField());
                fieldDescription.setName(returnField.getDisplayName());
                list.add(fieldDescription);
            }
        }
        return list;
    }

    /**
     * 处理project对象
     *
     * @param context context
     * @param part      part
     */
    private void buildProject(SetParseContext context, SmartAdjustProjectPart part) {
        Project project = new Project();
        project.setTenantId("SYSTEM");
        project.setApplication(context.getCurrentSet().getAppCode());
        project.setVersion(context.getCurrentSet().getVersion());
        project.setPluginId(context.getCurrentSet().getCode());
        // The project code ProjectBySet_<set code> is also the target code and the task id used
        // for email notices in buildEmailSetting, so those strings must match.
        project.setCode("ProjectBySet" + "_" + context.getCurrentSet().getCode());
        project.setName(context.getCurrentSet().getName());

        project.setDescription(context.getCurrentSet().getName());
        project.setType("BUSINESS");
        project.setExecuteType("user");
        project.setPresetVariables(Collections.emptyList());
        project.setMerge(false);
        project.setAtmcDatas(atmcDatas());
        // End and init are the data states stored by buildDataDescriptionAndDataState, which must
        // therefore run first.
        project.setEnd(context.getDtdRelatedInfo().getProjectEndDataState());
        project.setInit(context.getDtdRelatedInfo().getProjectInitDataState());

        // The person in charge is resolved like a performer: a field-type definition points at
        // $(charge_id), and any other type uses its own type and value.
        project.setPersonInCharge(getUserDefinition(part.getPersonIncharge(), "$(charge_id)"));
        //里程碑任务作为阶段
        project.setPhases(getPhases(context.getDtdRelatedInfo().getTaskList()));
        // With the four tasks built before this step, the phases are the manual and approval
        // tasks, which are the milestones. The main line is all four codes in build order: group,
        // manual, approve, backstage.
        project.setMainLineTasks(getMainLineTask(context.getDtdRelatedInfo().getTaskList()));
        //处理目标
        ProjectTarget projectTarget = new ProjectTarget();
        projectTarget.setName(part.getTaskName());
        projectTarget.setCode("ProjectBySet" + "_" + context.getCurrentSet().getCode());
        project.setTarget(projectTarget);
        //处理来源
        project.setSourceName(part.getTaskName());
        // The source entity is the sourceIds column that getFieldList always creates; the project
        // is not assignable and its config hides the delivery setting.
        project.setSourceEntityName("sourceIds");
        project.setAssignAble(false);
        project.setConfig(ImmutableMap.of("hideDeliverySetting", true));
        context.getDtdRelatedInfo().setProject(project);
    }

    /**
     * 获取主线任务
     *
     * @param tasks tasks
     * @return List<String>
     */
    private List<String> getMainLineTask(List<Task> tasks) {
        return tasks.stream().map(BaseEntity::getCode).collect(Collectors.toList());
    }

    /**
     * 获取全部的phases
     *
     * @param tasks tasks
     * @return List<Phase>
     */
    private List<Phase> getPhases(List<Task> tasks) {
        List<Phase> phases = new ArrayList<>();
        for (Task task : tasks) {
            // Only milestone tasks become phases, each with the task's code and name and a single
            // task code.
            if (task.getMilestone()) {
                Phase phase = new Phase();
                phase.setCode(task.getCode());
                phase.setName(task.getName());
                phase.setTaskCodes(Collections.singletonList(task.getCode()));
                phases.add(phase);
            }
        }
        return phases;
    }


    /**
     * 处理数据分组任务对象
     *
     * @param context context
     * @param part part
     */
    private void buildGroupTask(SetParseContext context, SmartAdjustProjectPart part) {
        //Activity
        List<Activity> activities = buildGroupActivity(context, part);
        //flowGraph
        FlowGraph flowGraph = buildFlow(context, activities, "group");

        // Auto task coded <set code>_task_group, with the same page code and a flow graph of the
        // same code from buildFlow. It moves data from the start state to the task state, where
        // the manual task picks it up.
        Task task = new Task();
        task.setTenantId("SYSTEM");
        task.setApplication(context.getCurrentSet().getAppCode());
        task.setVersion(context.getCurrentSet().getVersion());
        task.setPluginId(context.getCurrentSet().getCode());
        task.setCode(context.getCurrentSet().getCode() + "_" + "task" + "_" + "group");
        task.setPattern("BUSINESS");
        task.setType(BUSINESS);
        task.setExecuteType("auto");
        task.setFlowCode(flowGraph.getCode());
        task.setPageCode(context.getCurrentSet().getCode() + "_" + "task" + "_" + "group");
        task.setMerge(false);
        task.setCategory("PROCESS");
        task.setMilestone(false);
        task.setPriority(0);
        task.setName("数据分组");
        //设置from to
        task.setFrom(Collections.singletonList(context.getCurrentSet().getCode() + "_start"));
        task.setTo(Collections.singletonList(context.getCurrentSet().getCode() + "_task"));
        StateMap stateMap = new StateMap();
        stateMap.setInput(context.getCurrentSet().getCode() + "_start");
        Map<String, String> output = new HashMap<>();
        output.put("end0", context.getCurrentSet().getCode() + "_task");
        stateMap.setOutput(output);
        task.setStateMaps(Collections.singletonList(stateMap));

        // Each task gets its own fresh atmcDatas list.
        task.setAtmcDatas(atmcDatas());
        //保存任务
        //保存流程图
        //保存activity
        context.getDtdRelatedInfo().getTaskList().add(task);
        context.getDtdRelatedInfo().getFlowGraphList().add(flowGraph);
        context.getDtdRelatedInfo().getActivityList().addAll(activities);
    }

    /**
     * 默认截至时间
     * @return TimeDefinition
     */
    private TimeDefinition defaultDueDate(){
        // One day in seconds, 60 * 60 * 24 = 86400, with isBusiness false.
        TimeDefinition timeDefinition = new TimeDefinition();
        timeDefinition.setDatatype("second");
        timeDefinition.setIsBusiness(false);
        timeDefinition.setValue(60 * 60 * 24);
        return timeDefinition;
    }
    /**
     * 处理人工任务对象
     *
     * @param context context
     * @param part part
     */
    private void buildManualTask(SetParseContext context, SmartAdjustProjectPart part) {
        //Activity 将dataSave任务的activity移至人工任务
        List<Activity> activities = buildDataSaveActivity(context);
        // The flow order is fixed by list order. The dataSave script comes first, so
        // query_condition is set from the incoming rows, followed by the optional performer
        // lookup, the manual activity and the optional submitter lookup. buildFlow links them in a
        // straight chain.
        List<Activity> manualActivities = buildManualActivity(context, part);
        //Activity
        activities.addAll(manualActivities);
        //flowGraph
        FlowGraph flowGraph = buildFlow(context, activities, "manual");

        Task task = new Task();
        task.setTenantId("SYSTEM");
        // The part's due date wins; without one the task is due after one day.
        task.setDueDate(Objects.isNull(part.getDueDate()) ? defaultDueDate() : part.getDueDate());
        task.setApplication(context.getCurrentSet().getAppCode());
        task.setVersion(context.getCurrentSet().getVersion());
        task.setPluginId(context.getCurrentSet().getCode());
        task.setCode(context.getCurrentSet().getCode() + "_" + "task" + "_" + "manual");
        task.setPattern("BUSINESS");
        task.setType(BUSINESS);
        // Execute type manual is what handleTagParams and buildPageView select on. The code <set
        // code>_task_manual is referenced by the approval task, saveRules and email notices.
        task.setExecuteType("manual");
        task.setFlowCode(flowGraph.getCode());
        task.setPageCode(context.getCurrentSet().getCode() + "_" + "task" + "_" + "manual");
        task.setMerge(false);
        task.setCategory("PROCESS");
        // Milestone true makes this task a project phase in getPhases.
        task.setMilestone(true);
        task.setPriority(0);
        task.setName(part.getTaskName());
        //设置from to
        task.setFrom(Collections.singletonList(context.getCurrentSet().getCode() + "_task"));
        task.setTo(Collections.singletonList(context.getCurrentSet().getCode() + "_approve"));
        StateMap stateMap = new StateMap();
        stateMap.setInput(context.getCurrentSet().getCode() + "_task");
        Map<String, String> output = new HashMap<>();
        output.put("end0", context.getCurrentSet().getCode() + "_approve");
        stateMap.setOutput(output);
        task.setStateMaps(Collections.singletonList(stateMap));

        task.setAtmcDatas(atmcDatas());
        //保存任务
        //保存流程图
        //保存activity
        context.getDtdRelatedInfo().getTaskList().add(task);
        context.getDtdRelatedInfo().getFlowGraphList().add(flowGraph);
        context.getDtdRelatedInfo().getActivityList().addAll(activities);
    }

    /**
     * 处理审批任务对象
     *
     * @param context context
     * @param part part
     */
    private void buildApproveTask(SetParseContext context, SmartAdjustProjectPart part) {
        //Activity
        List<Activity> activities = buildApproveActivity(context, part);
        //flowGraph
        FlowGraph flowGraph = buildWithRefuseGatewayFlow(context, activities);

        Task task = new Task();
        task.setTenantId("SYSTEM");
        // Always the one-day default; the part's due date applies only to the manual task.
        task.setDueDate(defaultDueDate());
        task.setApplication(context.getCurrentSet().getAppCode());
        task.setVersion(context.getCurrentSet().getVersion());
        task.setPluginId(context.getCurrentSet().getCode());
        task.setCode(context.getCurrentSet().getCode() + "_" + "task" + "_" + "approve");
        task.setPattern("BUSINESS");
        // Type approve selects the approveTaskPageView template in buildPageView and makes
        // setProveTaskDisable disable the table columns.
        task.setType("approve");
        task.setExecuteType("manual");
        task.setFlowCode(flowGraph.getCode());
        // The approval is started from the manual task, whose code is rebuilt here.
        task.setStartApproveActivity(Collections.singletonList(context.getCurrentSet().getCode() + "_" + "task" + "_" + "manual"));
        //task name
        task.setStartApproveActivityName(part.getTaskName());
        task.setPageCode(context.getCurrentSet().getCode() + "_" + "task" + "_" + "approve");
        task.setMerge(false);
        task.setCategory("APPROVAL");
        task.setMilestone(true);
        task.setPriority(0);
        task.setName(part.getTaskName() + "签核");
        //设置from to
        task.setFrom(Collections.singletonList(context.getCurrentSet().getCode() + "_approve"));
        task.setTo(Collections.singletonList(context.getCurrentSet().getCode() + "_backstage"));
        StateMap stateMap = new StateMap();
        stateMap.setInput(context.getCurrentSet().getCode() + "_approve");
        Map<String, String> output = new HashMap<>();
        // The three outputs match the end nodes of buildWithRefuseGatewayFlow. end0 on agree goes
        // to backstage, end1 on reexecute goes back to the task state for another manual round,
        // and projectEnd on disagree goes to end.
        output.put("end0", context.getCurrentSet().getCode() + "_backstage");
        output.put("end1", context.getCurrentSet().getCode() + "_task");
        output.put("projectEnd", context.getCurrentSet().getCode() + "_end");
        stateMap.setOutput(output);
        task.setStateMaps(Collections.singletonList(stateMap));

        task.setAtmcDatas(atmcDatas());

        //保存任务
        //保存流程图
        //保存activity
        context.getDtdRelatedInfo().getTaskList().add(task);
        context.getDtdRelatedInfo().getFlowGraphList().add(flowGraph);
        context.getDtdRelatedInfo().getActivityList().addAll(activities);
    }

    /**
     * 处理后台回写任务对象
     *
     * @param context context
     * @param part      part
     */
    private void buildBackstageTask(SetParseContext context, SmartAdjustProjectPart part) throws DWBusinessException {
        //Activity
        List<Activity> activities = buildBackstageActivity(context, part);
        //flowGraph
        FlowGraph flowGraph = buildWithBackstageGatewayFlow(context, activities);

        // Auto task coded <set code>_task_backstage that moves from the backstage state to end.
        // Its flow filters adjusted rows and calls the write-back service only when some remain.
        Task task = new Task();
        task.setTenantId("SYSTEM");
        task.setApplication(context.getCurrentSet().getAppCode());
        task.setVersion(context.getCurrentSet().getVersion());
        task.setPluginId(context.getCurrentSet().getCode());
        task.setCode(context.getCurrentSet().getCode() + "_" + "task" + "_" + "backstage");
        task.setPattern("BUSINESS");
        task.setType(BUSINESS);
        task.setExecuteType("auto");
        task.setFlowCode(flowGraph.getCode());
        task.setPageCode(context.getCurrentSet().getCode() + "_" + "task" + "_" + "backstage");
        task.setMerge(false);
        task.setCategory("PROCESS");
        task.setMilestone(false);
        task.setPriority(0);
        task.setName("调用esp回写");
        //设置from to
        task.setFrom(Collections.singletonList(context.getCurrentSet().getCode() + "_backstage"));
        task.setTo(Collections.singletonList(context.getCurrentSet().getCode() + "_end"));
        StateMap stateMap = new StateMap();
        stateMap.setInput(context.getCurrentSet().getCode() + "_backstage");
        Map<String, String> output = new HashMap<>();
        output.put("end0", context.getCurrentSet().getCode() + "_end");
        stateMap.setOutput(output);
        task.setStateMaps(Collections.singletonList(stateMap));

        task.setAtmcDatas(atmcDatas());
        //保存任务
        //保存流程图
        //保存activity
        context.getDtdRelatedInfo().getTaskList().add(task);
        context.getDtdRelatedInfo().getFlowGraphList().add(flowGraph);
        context.getDtdRelatedInfo().getActivityList().addAll(activities);
    }

    /**
     * atmcDatas
     * @return List<AtmcData>
     */
    private List<AtmcData> atmcDatas() {
        // Builds a fresh list of six mappings between process variables and keys on every call, so
        // the project and each task own separate lists. Five of them map a name to itself, and
        // sourceIds is read from the first row of the data variable.
        List<AtmcData> atmcDatas = new ArrayList<>();
        AtmcData atmcData = new AtmcData();
        atmcData.setProVarKey("personInCharge");
        atmcData.setAthenaKey("personInCharge");
        atmcDatas.add(atmcData);

        AtmcData atmcData2 = new AtmcData();
        atmcData2.setProVarKey("dueDate");
        atmcData2.setAthenaKey("dueDate");
        atmcDatas.add(atmcData2);

        AtmcData atmcData3 = new AtmcData();
        atmcData3.setProVarKey("$(data[0].sourceIds)");
        atmcData3.setAthenaKey("sourceIds");
        atmcDatas.add(atmcData3);

        AtmcData atmcData4 = new AtmcData();
        atmcData4.setProVarKey("performer_id");
        atmcData4.setAthenaKey("performer_id");
        atmcDatas.add(atmcData4);

        AtmcData atmcData5 = new AtmcData();
        atmcData5.setProVarKey("charge_id");
        atmcData5.setAthenaKey("charge_id");
        atmcDatas.add(atmcData5);

        AtmcData atmcData6 = new AtmcData();
        atmcData6.setProVarKey("query_condition");
        atmcData6.setAthenaKey("query_condition");
        atmcDatas.add(atmcData6);
        return atmcDatas;
    }


    /***
     * build 流程图
     * @param context context
     * @param activities activities
     * @param suffix suffix
     * @return FlowGraph
     */
    private FlowGraph buildFlow(SetParseContext context, List<Activity> activities, String suffix) {
        FlowGraph flowGraph = new FlowGraph();
        flowGraph.setCode(context.getCurrentSet().getCode() + "_" + "task" + "_" + suffix);
        flowGraph.setTenantId("SYSTEM");
        flowGraph.setApplication(context.getCurrentSet().getAppCode());
        flowGraph.setPluginId(context.getCurrentSet().getCode());
        flowGraph.setVersion(context.getCurrentSet().getVersion());
        flowGraph.setLinks(new ArrayList<>());
        flowGraph.setNodes(new ArrayList<>());

        // Node ids are start_<set code> and end_<set code> in every graph; they only need to be
        // unique within one graph.
        String startNodeId = "start" + "_" + context.getCurrentSet().getCode();
        String endNodeId = "end" + "_" + context.getCurrentSet().getCode();
        //start
        FlowNode start = new FlowNode();
        start.setId(startNodeId);
        start.setType("start");
        flowGraph.getNodes().add(start);
        //end
        FlowNode endNode = new FlowNode();
        endNode.setId(endNodeId);
        // Only the group flow's end node has no data key; every other flow ends on end0, which the
        // task's state map sends on to the next state.
        if (!"group".equals(suffix)) {
            endNode.setDataKey("end0");
        }
        endNode.setType("end");
        flowGraph.getNodes().add(endNode);

        // Links form a chain in list order. Example with activities A and B: start to A, A to B,
        // then B to end. With no activities only start to end is added.
        String from = startNodeId;
        for (Activity activity : activities) {
            FlowNode endNode2 = new FlowNode();
            endNode2.setId(activity.getCode());
            endNode2.setActivityCode(activity.getCode());
            endNode2.setName(activity.getName());
            endNode2.setType("activity");
            flowGraph.getNodes().add(endNode2);

            FlowLink flowLink = new FlowLink();
            flowLink.setFrom(from);
            flowLink.setTo(activity.getCode());
            flowGraph.getLinks().add(flowLink);
            from = activity.getCode();
        }
        FlowLink flowLink2 = new FlowLink();
        flowLink2.setFrom(from);
        flowLink2.setTo(endNodeId);
        flowGraph.getLinks().add(flowLink2);
        return flowGraph;
    }

    /***
     * build WithRefuseGateway
     * @param context context
     * @param activities activities
     * @return FlowGraph
     */
    private FlowGraph buildWithRefuseGatewayFlow(SetParseContext context, List<Activity> activities) {
        String startNodeId = "start" + "_" + context.getCurrentSet().getCode();
        String endNodeId = "end" + "_" + context.getCurrentSet().getCode();
        String gatewayNodeId = "gateway" + "_" + context.getCurrentSet().getCode();

        // Starts from nodes only: start, end0, the gateway and the approval activity. The end1 and
        // projectEnd end nodes and all the links are added here.
        FlowGraph flowGraph = buildFlowGraph(context, activities, "_" + "task" + "_" + "approve");
        //在原流程图上添加end1，projectEnd
        FlowNode endNode = new FlowNode();
        endNode.setId("end1" + "_" + context.getCurrentSet().getCode());
        endNode.setType("end");
        endNode.setDataKey("end1");
        flowGraph.getNodes().add(endNode);
        //projectEnd追加
        FlowNode projectEndNode = new FlowNode();
        // The projectEnd id has no underscore before the set code, unlike the other ids; the
        // disagree link uses getId, so the two stay in step.
        projectEndNode.setId("projectEnd" + context.getCurrentSet().getCode());
        projectEndNode.setType("end");
        projectEndNode.setDataKey("projectEnd");
        flowGraph.getNodes().add(projectEndNode);

        //添加连接
        flowGraph.getLinks().add(FlowLink.builder()
                .from(startNodeId)
                .to(context.getCurrentSet().getCode() + "_" + "activity" + "_" + "approve").build());
        // Links run from start to the approval activity <set code>_activity_approve, which must
        // match the code given in buildApproveActivity, and from there to the exclusive gateway.
        flowGraph.getLinks().add(FlowLink.builder()
                .from(context.getCurrentSet().getCode() + "_" + "activity" + "_" + "approve")
                .to(gatewayNodeId).build());
        // The gateway branches on _approveResult: agree goes to end0, disagree to projectEnd and
        // reexecute to end1.
        flowGraph.getLinks().add(FlowLink.builder()
                .condition("'$(_approveResult)' == 'agree'")
                .from(gatewayNodeId)
                .to(endNodeId).build());
        flowGraph.getLinks().add(FlowLink.builder()
                .condition("'$(_approveResult)' == 'disagree'")
                .from(gatewayNodeId)
                .to(projectEndNode.getId()).build());
        flowGraph.getLinks().add(FlowLink.builder()
                .condition("'$(_approveResult)' == 'reexecute'")
                .from(gatewayNodeId)
                .to("end1" + "_" + context.getCurrentSet().getCode()).build());
        return flowGraph;
    }

    /***
     * build BackstageGateway
     * @param context context
     * @param activities activities
     * @return FlowGraph
     */
    private FlowGraph buildWithBackstageGatewayFlow(SetParseContext context, List<Activity> activities) {
        String startNodeId = "start" + "_" + context.getCurrentSet().getCode();
        String endNodeId = "end" + "_" + context.getCurrentSet().getCode();
        String gatewayNodeId = "gateway" + "_" + context.getCurrentSet().getCode();

        // The links below refer to the filter and backstage activity codes by rebuilt strings, so
        // they must match the codes given in buildBackstageActivity.
        FlowGraph flowGraph = buildFlowGraph(context, activities, "_" + "task" + "_" + "backstage");
        //添加连接
        flowGraph.getLinks().add(FlowLink.builder()
                .from(startNodeId)
                .to(context.getCurrentSet().getCode() + "_" + "activity" + "_" + "filter").build());
        flowGraph.getLinks().add(FlowLink.builder()
                .from(context.getCurrentSet().getCode() + "_" + "activity" + "_" + "filter")
                .to(gatewayNodeId).build());
        // apiData, set by the filter script, picks the branch: an empty list ends the flow at
        // once, otherwise the write-back activity runs and then ends.
        flowGraph.getLinks().add(FlowLink.builder()
                .condition("$(apiData).length == 0")
                .from(gatewayNodeId)
                .to(endNodeId).build());

        flowGraph.getLinks().add(FlowLink.builder()
                .condition("$(apiData).length > 0")
                .from(gatewayNodeId)
                .to(context.getCurrentSet().getCode() + "_" + "activity" + "_" + "backstage").build());
        flowGraph.getLinks().add(FlowLink.builder()
                .from(context.getCurrentSet().getCode() + "_" + "activity" + "_" + "backstage")
                .to(endNodeId).build());

        return flowGraph;
    }

    /**
     * create a flowGraph without link
     * @param context context
     * @param activities activities
     * @param code code
     * @return FlowGraph
     */
    private FlowGraph buildFlowGraph(SetParseContext context, List<Activity> activities, String code) {
        // The graph code is the set code plus the given suffix. The graph gets start, end0 and an
        // exclusive gateway node plus one node per activity, but no links; callers add them.
        FlowGraph flowGraph = new FlowGraph();
        flowGraph.setCode(context.getCurrentSet().getCode() + code);
        flowGraph.setTenantId("SYSTEM");
        flowGraph.setApplication(context.getCurrentSet().getAppCode());
        flowGraph.setPluginId(context.getCurrentSet().getCode());
        flowGraph.setVersion(context.getCurrentSet().getVersion());
        flowGraph.setLinks(new ArrayList<>());
        flowGraph.setNodes(new ArrayList<>());

        //start
        FlowNode start = new FlowNode();
        start.setId("start" + "_" + context.getCurrentSet().getCode());
        start.setType("start");
        flowGraph.getNodes().add(start);
        //end
        FlowNode endNode = new FlowNode();
        endNode.setId("end" + "_" + context.getCurrentSet().getCode());
        endNode.setType("end");
        endNode.setDataKey("end0");
        flowGraph.getNodes().add(endNode);
        //gateway
        FlowNode gatewayNode = new FlowNode();
        gatewayNode.setId("gateway" + "_" + context.getCurrentSet().getCode());
        gatewayNode.setType("gateway");
        gatewayNode.setGateType("exclusive");
        flowGraph.getNodes().add(gatewayNode);

        for (Activity activity : activities) {
            FlowNode activityNode = new FlowNode();
            activityNode.setId(activity.getCode());
            activityNode.setActivityCode(activity.getCode());
            activityNode.setName(activity.getName());
            activityNode.setType("activity");
            flowGraph.getNodes().add(activityNode);
        }
        return flowGraph;
    }

    /***
     * build group activities
     * @param context context
     * @param part part
     * @return List<Activity>  activities
     */
    private List<Activity> buildGroupActivity(SetParseContext context, SmartAdjustProjectPart part) {
        Activity activity = new Activity();
        activity.setTenantId("SYSTEM");
        activity.setApplication(context.getCurrentSet().getAppCode());
        activity.setVersion(context.getCurrentSet().getVersion());
        activity.setPluginId(context.getCurrentSet().getCode());
        activity.setCode(context.getCurrentSet().getCode() + "_" + "activity" + "_" + "group");
        // A createData activity that groups the data variable by key, writes the groups back to
        // data and leaves on end0.
        activity.setType("createData");
        activity.setName("数据分组发卡");
        HashMap<String, Object> config = new HashMap<>();
        config.put("dataKey", "end0");
        config.put("groupType", "ByKey");
        config.put("groupedVariable", "data");
        config.put("dataVariable", "data");
        // With a field processor the rows are grouped by that performer field, so every group
        // shares one performer value; otherwise the literal key groupKeys is used.
        if (part.getProcessor().getType().equals("field"))
            config.put("groupKeys", Collections.singletonList(part.getProcessor().getValue()));
        else config.put("groupKeys", Collections.singletonList("groupKeys"));
        activity.setConfig(config);
        activity.setMilestone(false);
        List<Activity> lists = new ArrayList<>();
        lists.add(activity);
        return lists;
    }

    /***
     * 处理数据保存activity
     * @param context context
     * @return List<Activity>  activities
     */
    private List<Activity> buildDataSaveActivity(SetParseContext context) {
        List<Activity> lists = new ArrayList<>();
        //数据保存
        Activity filterActivity = new Activity();
        filterActivity.setTenantId("SYSTEM");
        filterActivity.setApplication(context.getCurrentSet().getAppCode());
        filterActivity.setVersion(context.getCurrentSet().getVersion());
        filterActivity.setPluginId(context.getCurrentSet().getCode());
        // Script activity coded <set code>_activity_dataSave, whose response script from
        // getDataSaveRequestScript sets query_condition.
        filterActivity.setCode(context.getCurrentSet().getCode() + "_" + "activity" + "_" + "dataSave");
        filterActivity.setType("script");
        filterActivity.setName("推送数据唯一id");
        HashMap<String, Object> filterConfig = new HashMap<>();
        filterConfig.put("executionMode", "script");
        filterConfig.put("scriptMode", ImmutableMap.of("responseScript", getDataSaveRequestScript()));
        filterActivity.setConfig(filterConfig);
        filterActivity.setMilestone(false);
        lists.add(filterActivity);
        return lists;
    }

    /**
     * 返回流程变量query_condition
     * @return String
     */
    private String getDataSaveRequestScript() {
        // Collects {heart_control_data_id: id} for each row with a truthy id; missing or empty
        // data gives an empty list. Example: rows [{heart_control_data_id: 5}, {qty: 1}] give
        // query_condition [{heart_control_data_id: 5}]. An id of 0 counts as missing.
        return "var info=$(data);\n" +
                "var idStr = [];\n" +
                "if(info&&info.length>0) {\n" +
                "for(var i=0;i<info.length;i++){var item=info[i];if(item.heart_control_data_id) {idStr.push({'heart_control_data_id':item.heart_control_data_id});}}}" +
                "return{'success':true,'processVariable':{'query_condition':idStr},'errorMessage':''};";

    }

    /***
     * build manual activities
     * @param context context
     * @param part part
     * @return List<Activity>  activities
     */
    private List<Activity> buildManualActivity(SetParseContext context, SmartAdjustProjectPart part) {
        List<Activity> lists = new ArrayList<>();
        //执行人为字段
        if (part.getProcessor().getType().equals("field")) {
            //extract performer
            Activity activity = new Activity();
            // Only a field processor needs this lookup. The performer comes from a column of the
            // first row, and buildGroupActivity grouped the rows by that same column.
            activity.setTenantId("SYSTEM");
            activity.setApplication(context.getCurrentSet().getAppCode());
            activity.setVersion(context.getCurrentSet().getVersion());
            activity.setPluginId(context.getCurrentSet().getCode());
            activity.setCode(context.getCurrentSet().getCode() + "_" + "activity" + "_" + "extractPerformer");
            activity.setName("获取执行人");
            HashMap<String, Object> config = new HashMap<>();
            config.put("executionMode", "script");
            //需要转换
            if (part.getProcessor().isConvert()) {
                // With convert set, the column holds an employee id that an HTTP post turns into a
                // user id: the request sends empId from the first row's column, and the response
                // data becomes performer_id. Without convert, a script uses the column value
                // directly as performer_id.
                activity.setType("http");
                config.put("method", "post");
                config.put("domain", "eoc");
                config.put("contentType", "json");
                config.put("url", "/api/eoc/v2/emp/user/id");
                config.put("headers", ImmutableMap.of("security-token", "$(_ActLatelySecurityToken)"));
                config.put("scriptMode", ImmutableMap.of("responseScript", "var response=$(response);return{\"success\":response.success,\"processVariable\":{\"performer_id\":response.data},\"errorMessage\":response.message};", "requestScript", "var info=$(data);var request={'empId':info[0]." + part.getProcessor().getValue() + "};return request;"));
            } else {
                config.put("scriptMode", ImmutableMap.of("responseScript", extractPerformerResponseScript(part.getProcessor().getValue())));
                activity.setType("script");
            }
            activity.setConfig(config);
            activity.setMilestone(false);
            lists.add(activity);
        }
        //manual
        Activity activity = new Activity();
        activity.setTenantId("SYSTEM");
        activity.setApplication(context.getCurrentSet().getAppCode());
        activity.setVersion(context.getCurrentSet().getVersion());
        activity.setPluginId(context.getCurrentSet().getCode());
        activity.setCode(context.getCurrentSet().getCode() + "_" + "activity" + "_" + "manual");
        activity.setType("manual");
        activity.setName("人工任务");
        // The manual activity's executor reads $(performer_id) for a field processor, and
        // otherwise uses the processor's own type and value.
        activity.setExecutor(getUserDefinition(part.getProcessor(), "$(performer_id)"));
        activity.setMilestone(true);
        lists.add(activity);

        // The submitter lookup, when needed, comes after the manual activity in the chain.
        buildSubmitterManualActivity(context, part, lists);
        return lists;
    }

    private void buildSubmitterManualActivity(SetParseContext context, SmartAdjustProjectPart part,
            List<Activity> lists) {
        // Appends an HTTP activity only when some param has type processVariable. The request
        // sends the $(_ActLatelyPerformerId) user id, and the response data is stored as
        // @taskPerformerId, which filerResponseScript then writes into those params. Null or empty
        // params add nothing.
        List<Processor> params = part.getParams();
        if (CollUtil.isEmpty(params)) {
            return;
        }
        if (params.stream().anyMatch(e -> StrUtil.equals(e.getType(), "processVariable"))) {
            Activity activity = new Activity();
            activity.setTenantId("SYSTEM");
            activity.setApplication(context.getCurrentSet().getAppCode());
            activity.setVersion(context.getCurrentSet().getVersion());
            activity.setPluginId(context.getCurrentSet().getCode());
            activity.setCode(context.getCurrentSet().getCode() + "_" + "activity" + "_" + "taskSubmitter");
            activity.setName("获取任务提交人");
            HashMap<String, Object> config = new HashMap<>();
            config.put("executionMode", "script");
            activity.setType("http");
            config.put("method", "post");
            config.put("domain", "eoc");
            config.put("contentType", "json");
            config.put("url", "/api/eoc/v2/emp/id");
            config.put("headers", ImmutableMap.of("security-token", "$(_ActLatelySecurityToken)"));
            config.put("scriptMode", ImmutableMap.of("responseScript",
                    "var response=$(response);return{\"success\":response.success,\"processVariable\":{\"@taskPerformerId\":response.data},\"errorMessage\":response.message};",
                    "requestScript", "var request={'userId':'$(_ActLatelyPerformerId)'};return request;"));
            activity.setConfig(config);
            activity.setMilestone(false);
            lists.add(activity);
        }
    }

    /***
     * extract flexible performer response script
     * @param performer performer
     * @return String
     */
    private Object extractPerformerResponseScript(String performer) {
        // The column name goes into the script unquoted; example: performer emp_no gives
        // performer_id data[0].emp_no.
        return "var data=$(data);return{'success':true,'processVariable':{'performer_id':data[0]." + performer + "},'errorMessage':''};";
    }

    /***
     * build 审批 Activity
     * @param context context
     * @param part part
     * @return List<Activity>  activities
     */
    private List<Activity> buildApproveActivity(SetParseContext context, SmartAdjustProjectPart part) {
        Activity activity = new Activity();
        activity.setTenantId("SYSTEM");
        activity.setApplication(context.getCurrentSet().getAppCode());
        activity.setVersion(context.getCurrentSet().getVersion());
        activity.setPluginId(context.getCurrentSet().getCode());
        activity.setCode(context.getCurrentSet().getCode() + "_" + "activity" + "_" + "approve");
        activity.setType("approve");
        activity.setName("签核");
        HashMap<String, Object> config = new HashMap<>();
        // Changes the part's own ApproveInfo, which must not be null, setting its initiator to the
        // personInCharge process variable before it becomes the activity config.
        ApproveInfo approve = part.getApprove();
        ApproveInitiator approveInitiator = new ApproveInitiator();
        approveInitiator.setType("processVariable");
        approveInitiator.setValue("personInCharge");
        approve.setInitiator(approveInitiator);
        config.put("approve", part.getApprove());
        activity.setConfig(config);
        activity.setMilestone(true);
        List<Activity> lists = new ArrayList<>();
        lists.add(activity);
        return lists;
    }

    /***
     * build 后台回写activity
     * @param context context
     * @param part part
     * @return List<Activity>  activities
     */
    private List<Activity> buildBackstageActivity(SetParseContext context, SmartAdjustProjectPart part) throws DWBusinessException {
        List<Activity> lists = new ArrayList<>();
        //筛选数据
        Activity filterActivity = new Activity();
        filterActivity.setTenantId("SYSTEM");
        filterActivity.setApplication(context.getCurrentSet().getAppCode());
        filterActivity.setVersion(context.getCurrentSet().getVersion());
        filterActivity.setPluginId(context.getCurrentSet().getCode());
        filterActivity.setCode(context.getCurrentSet().getCode() + "_" + "activity" + "_" + "filter");
        filterActivity.setType("script");
        filterActivity.setName("筛选数据");
        HashMap<String, Object> filterConfig = new HashMap<>();
        filterConfig.put("executionMode", "script");
        // The filter script runs first and leaves the rows to write in apiData, which the gateway
        // then tests.
        filterConfig.put("scriptMode", ImmutableMap.of("responseScript", filerResponseScript(part)));
        filterActivity.setConfig(filterConfig);
        filterActivity.setMilestone(false);
        lists.add(filterActivity);
        //esp回写
        Activity activity = new Activity();
        activity.setTenantId("SYSTEM");
        activity.setApplication(context.getCurrentSet().getAppCode());
        activity.setVersion(context.getCurrentSet().getVersion());
        activity.setPluginId(context.getCurrentSet().getCode());
        activity.setCode(context.getCurrentSet().getCode() + "_" + "activity" + "_" + "backstage");
        activity.setType("esp");
        activity.setName("回写");
        HashMap<String, Object> config = new HashMap<>();
        config.put("async", false);
        config.put("executionMode", "script");
        // Product and service name come from parseBackstageApiInfo. The call is synchronous and
        // sends $(_ActLatelySecurityToken) as the security-token header.
        config.put("product", part.getProductName());
        String serviceName = part.getServiceName();
        config.put("serviceName", serviceName);
        config.put("headers", ImmutableMap.of("security-token", "$(_ActLatelySecurityToken)"));
        // The request script wraps apiData under the parameter name from getRequestScript, and the
        // response script sets process_result.
        config.put("scriptMode", ImmutableMap.of("responseScript", getResponseScript(), "requestScript", getRequestScript(part, context)));
        activity.setConfig(config);
        activity.setMilestone(true);
        lists.add(activity);
        return lists;
    }

    /**
     * 定制筛选数据的脚本
     * @param part part
     * @return String
     */
    private Object filerResponseScript(SmartAdjustProjectPart part) {
        List<Processor> params = part.getParams();
        ArrayList<StringBuilder> stringBuilderArrayList = new ArrayList<>();
        // Builds one assignment per param. Example: Constant a=1, field b=qty and processVariable
        // c give newItem.a= '1';newItem.b= item.qty;newItem.c= '$(@taskPerformerId)'. Constant
        // values are wrapped in single quotes exactly as given.
        for (Processor param : params) {
            StringBuilder stringBuilder = new StringBuilder();
            if(param.getType().equals("Constant")){
                //常量
                stringBuilder.append("newItem.").append(param.getName()).append("= '").append(param.getValue()).append("'");
            }else if (param.getType().equals("processVariable")){
                //过程变量，传任务提交人
                stringBuilder.append("newItem.").append(param.getName()).append("= ").append("'$(@taskPerformerId)'");
            }else {
                //字段
                stringBuilder.append("newItem.").append(param.getName()).append("= item.").append(param.getValue());
            }
            stringBuilderArrayList.add(stringBuilder);
        }
        String collect = String.join(";", stringBuilderArrayList);
        // Only rows whose adjust is strictly true are mapped and pushed into apiData; with no
        // params, every such row becomes an empty object. The script always reports success.
        return "var rd=$(data);" +
                "var info=[];" +
                "if(rd&&rd.length>0){" +
                "for(var i=0;i<rd.length;i++){" +
                "var item=rd[i];" +
                "if(item.adjust===true){" +
                "var newItem={};" + collect + ";info.push(newItem)" +
                "}}};" +
                "var success=true;" +
                "var errorMessage='';" +
                "return{" +
                "'success':success,'processVariable':{'apiData':info},'errorMessage':errorMessage};";
    }


    /***
     * 根据具体字段生成request参数
     * @param part part
     * @param context context
     * @return String
     */
    private String getRequestScript(SmartAdjustProjectPart part, SetParseContext context) throws DWBusinessException {
        // The first action parameter's data name becomes the key under std_data.parameter; with no
        // parameters the key is credit_info, giving var
        // request={'std_data':{'parameter':{'credit_info':$(apiData)}}};return request;
        List<ApiDataFieldMetadataDTO> actionParameters = kgService.getActionParameters(part.getActionId(), AthenaUtils.getTenantId(), context.getCurrentSet().getVersion());
        String credit_info = "credit_info";
        if (!actionParameters.isEmpty()) {
            credit_info = actionParameters.get(0).getData_name();
        }
        return "var request={'std_data':{'parameter':{'" + credit_info + "':$(apiData)}}};return request;";
    }

    /***
     * getResponseScript
     * @return String
     */
    private String getResponseScript() {
        // Succeeds when std_data.execution.code equals '0' under loose comparison, so a numeric 0
        // counts too, and the result then goes into process_result. Otherwise success is false and
        // the execution description becomes the error message.
        return "var response = $(response);\n" +
                "  var success = true;\n" +
                "  var result = '';\n" +
                "  var errorMessage = '';\n" +
                "  if (response['std_data']['execution']['code'] == '0') {\n" +
                "      errorMessage = 'Success';\n" +
                "      result = response['std_data']['parameter']['result'];\n" +
                "  } else {\n" +
                "      success = false;\n" +
                "      errorMessage = response['std_data']['execution']['description'];\n" +
                "  }\n" +
                "  return {\n" +
                "      'success': success,\n" +
                "      'processVariable': {\n" +
                "          'process_result': result\n" +
                "      },\n" +
                "      'errorMessage': errorMessage\n" +
                "  };";
    }

    /***
     * 看板对象处理
     * @param context context
     * @param part part
     * @return Set<String> showFieldCodes
     */
    private Set<String> buildPageView(SetParseContext context, SmartAdjustProjectPart part) {
        // showFieldCodes is filled while the table columns are walked, and handleTagParams relies
        // on it later.
        List<PageView> pageViews = part.getPageViews();
        String code = context.getCurrentSet().getCode();
        Set<String> showFieldCodes = new HashSet<>();
        if (CollectionUtils.isEmpty(pageViews)) {
            // Without designer page views, each manual task gets a page view built only from its
            // type's template, such as businessTaskPageView.json or approveTaskPageView.json, and
            // showFieldCodes stays empty.
            List<PageView> pageViewList = new ArrayList<>();
            List<Task> taskList = context.getDtdRelatedInfo().getTaskList().stream().filter(v -> v.getExecuteType().equals("manual")).collect(Collectors.toList());
            for (Task task : taskList) {
                String scriptTemplate = AthenaUtils.loadStream("/sets/smartAdjust/" + task.getType() + "TaskPageView.json");
                String replaced = scriptTemplate
                        .replaceAll("#pluginId#", code)
                        .replaceAll("#appCode#", context.getCurrentSet().getAppCode())
                        .replaceAll("#name#", task.getName())
                        .replaceAll("#code#", task.getCode())
                        .replaceAll("#taskName#",part.getTaskName())
                        .replaceAll("#version#", context.getCurrentSet().getVersion());
                pageViewList.add(JSON.parseObject(replaced, PageView.class));
            }
            context.getDtdRelatedInfo().setPageViewList(pageViewList);
        } else {
            // Otherwise the first designer page view supplies task-detail, task-detail-mobile,
            // project-card and task-card, which are reused for every manual task.
            PageView pageView = pageViews.get(0);
            Map<String, Object> pageViewPages = pageView.getPages();
            Object taskDetail = pageViewPages.get(TASK_DETAIL);
            Object taskDetailMobile = pageViewPages.get(TASK_DETAIL_MOBILE);
            Object projectCard = pageViewPages.get(PROJECT_CARD);
            Object taskCard = pageViewPages.get(TASK_CARD);

            List<PageView> pageViewList = new ArrayList<>();

            // task-detail 与 task-detail-mobile 的 rule 在循环后统一保存
            JSONArray rules = null;
            JSONArray mobileRules = null;
            List<Task> taskList = context.getDtdRelatedInfo().getTaskList().stream().filter(v -> v.getExecuteType().equals("manual")).collect(Collectors.toList());
            String queryServiceName = "common.driven.heart.ctl." + context.getCurrentSet().getCode() + ".list.get";
            String submitServiceName = "common.driven.heart.ctl." + context.getCurrentSet().getCode() + ".update";
            String schemaName = "heart_ctl_" + context.getCurrentSet().getCode();
            //构建最外层datasource结构
            String defaultPageViewField = AthenaUtils.loadStream("/sets/smartAdjust/defaultPageViewFields.json");
            // The default template receives the list API as query action (esp_ plus the service
            // name) and the update API as submit action, matching the names registered in
            // saveDataFieldDefination.
            String defaultPageViewFieldReplaced = defaultPageViewField.replaceAll("#queryActionId#", "esp_" + queryServiceName)
                    .replaceAll("#queryServiceName#", queryServiceName)
                    .replaceAll("#submitActionId#", "esp_" + submitServiceName)
                    .replaceAll("#submitServiceName#", submitServiceName)
                    .replaceAll("#submitActionSchema#", schemaName)
                    .replaceAll("#version#", context.getCurrentSet().getVersion());
            JSONObject defaultPageViewFieldObj = JSON.parseObject(defaultPageViewFieldReplaced);
            //构建提交数据信息
            JSONObject submitAction = buildSubmitParams(defaultPageViewFieldObj, part, schemaName);
            for (Task task : taskList) {
                String scriptTemplate = AthenaUtils.loadStream("/sets/smartAdjust/" + task.getType() + "TaskPageView.json");
                String replaced = scriptTemplate
                        .replaceAll("#pluginId#", code)
                        .replaceAll("#appCode#", context.getCurrentSet().getAppCode())
                        .replaceAll("#name#", task.getName())
                        .replaceAll("#code#", task.getCode())
                        .replaceAll("#taskName#",part.getTaskName())
                        .replaceAll("#dataSourceName#", schemaName)
                        .replaceAll("#version#", context.getCurrentSet().getVersion());
                //new pageView
                PageView parsedPageView = JSON.parseObject(replaced, PageView.class);
                //datasources
                //set default
                Map<String, Object> dataSources = new HashMap<>();
                // The generated page view's data source is keyed heart_ctl_<set code> and starts
                // from the template's dataSources.
                dataSources.put("heart_ctl_" + context.getCurrentSet().getCode(), defaultPageViewFieldObj.get("dataSources"));
                //pages
                parsedPageView.setDataSources(dataSources);
                JSONObject pages = new JSONObject(parsedPageView.getPages());
                // submitActions come from the generated template's own task-detail and are used
                // for non-business tasks, such as approval.
                Object submitActions = pages.getJSONObject(TASK_DETAIL).getJSONArray("dataStates").getJSONObject(0).get(SUBMIT_ACTIONS);
                //task-detail
                String taskDetailStr = JSON.toJSONString(taskDetail);
                // The designer's task-detail is rewritten as text, so every query_data and
                // heartControlAction becomes the schema name wherever it appears.
                JSONObject taskDetailObject = JSONObject.parseObject(taskDetailStr.replaceAll(QUERY_DATA, schemaName).replaceAll("heartControlAction", schemaName));
                // Rules are overwritten on each pass; since every pass reads the same designer
                // pages, saving the last value after the loop is enough.
                rules = taskDetailObject.getJSONArray(RULE);
                //设置提交动作与字段禁用
                setProveTaskDisable(taskDetailObject, showFieldCodes, task.getType(), submitAction, submitActions, true);
                pages.put(TASK_DETAIL, taskDetailObject);
                //task-detail-mobile
                if (!Objects.isNull(taskDetailMobile)) {
                    // The mobile page is rewritten the same way only when the designer provides
                    // one; otherwise the template's own mobile page stays.
                    String taskDetailMobileStr = JSON.toJSONString(taskDetailMobile);
                    JSONObject taskDetailMobileObject = JSONObject.parseObject(taskDetailMobileStr.replaceAll(QUERY_DATA, schemaName).replaceAll("heartControlAction", schemaName));
                    mobileRules = taskDetailMobileObject.getJSONArray(RULE);
                    //设置提交动作与字段禁用
                    setProveTaskDisable(taskDetailMobileObject, showFieldCodes, task.getType(), submitAction, submitActions, true);
                    pages.put(TASK_DETAIL_MOBILE, taskDetailMobileObject);
                }
                //project-card
                pages.put(PROJECT_CARD, handleCard(JSONObject.parseObject(JSON.toJSONString(projectCard).replaceAll("heartControlAction", schemaName)), queryServiceName));
                //task-card
                pages.put(TASK_CARD, handleCard(JSONObject.parseObject(JSON.toJSONString(taskCard).replaceAll("heartControlAction", schemaName)), queryServiceName));
                //set it
                parsedPageView.setPages(pages);
                //dataSource
                JSONObject parsedDataSource = new JSONObject(parsedPageView.getDataSources()).getJSONObject("heart_ctl_" + context.getCurrentSet().getCode());
                // The designer's data source must sit under heartControlAction. Its keys that are
                // missing from the generated data source are copied after the query_data rename,
                // and metadataFields is first replaced by the subFields of its first entry.
                // Example: metadataFields [{subFields: [...]}] arrives as just that subFields
                // array.
                JSONObject dataSource = new JSONObject(pageView.getDataSources()).getJSONObject("heartControlAction");
                JSONObject replacedDataSource = JSON.parseObject(dataSource.toJSONString().replaceAll(QUERY_DATA, schemaName));
                for (String key : replacedDataSource.keySet()) {
                    if (!parsedDataSource.containsKey(key)) {
                        if ("metadataFields".equals(key)) {
                            JSONArray metadataFields = replacedDataSource.getJSONArray("metadataFields");
                            if (!CollectionUtils.isEmpty(metadataFields)) {
                                replacedDataSource.put(key, metadataFields.getJSONObject(0).get("subFields"));
                            }
                        }
                        parsedDataSource.put(key, replacedDataSource.get(key));
                    }
                }
                // The merged data source replaces the generated one under the same key.
                parsedPageView.getDataSources().put("heart_ctl_" + context.getCurrentSet().getCode(), parsedDataSource);
                //添加到列表
                pageViewList.add(parsedPageView);


            }
            // Desktop and mobile rules are saved separately, and either call does nothing when
            // that page had no rules.
            saveRules(context, rules);
            saveRules(context, mobileRules);
            context.getDtdRelatedInfo().setPageViewList(pageViewList);
        }
        return showFieldCodes;
    }

    /**
     * 构建submit提交必要参数信息
     * @param jsonObject jsonObject
     * @param part part
     * @param schemaName schemaName
     * @return JSONObject
     **/
    private JSONObject buildSubmitParams(JSONObject jsonObject, SmartAdjustProjectPart part, String schemaName) {
        // Edits the submitAction inside the template object in place and returns it. Example with
        // schema heart_ctl_abc and field qty: name and value heart_ctl_abc.qty, type
        // GET_ACTION_RESPONSE. Every return field is listed without deduplication, and the primary
        // key is always added last.
        JSONObject submitAction = jsonObject.getJSONObject(SUBMIT_ACTION);
        List<JSONObject> actionParams = new ArrayList<>();
        for (ReturnField returnField : part.getReturnFields()) {
            JSONObject field = new JSONObject();
            field.put("name", schemaName + "." + returnField.getDatasourceField());
            field.put("source", "");
            field.put("type", "GET_ACTION_RESPONSE");
            field.put("value", schemaName + "." + returnField.getDatasourceField());
            actionParams.add(field);
        }
        actionParams.add(new JSONObject().fluentPut("name", schemaName + "." + "heart_control_data_id")
                .fluentPut("source", "").fluentPut("type", "GET_ACTION_RESPONSE")
                .fluentPut("value", schemaName + "." + "heart_control_data_id"));
        submitAction.put("actionParams", actionParams);
        return submitAction;
    }

    /**
     * 看板设置 actionId
     * @param cardObj cardObj
     * @param serviceName serviceName
     * @return JSONObject
     */
    private JSONObject handleCard(JSONObject cardObj, String serviceName) {
        // A missing card returns null, and only the first data state's summary fields are changed.
        // Example: service common.driven.heart.ctl.abc.list.get gives actionId
        // esp_common.driven.heart.ctl.abc.list.get.
        if (cardObj != null) {
            JSONArray dataStates = cardObj.getJSONArray("dataStates");
            if (!CollectionUtils.isEmpty(dataStates)) {
                JSONObject dataState = dataStates.getJSONObject(0);
                JSONArray summaryFields = dataState.getJSONArray("summaryFields");
                if (!CollectionUtils.isEmpty(summaryFields)) {
                    for (int i = 0; i < summaryFields.size(); i++) {
                        JSONObject summaryField = summaryFields.getJSONObject(i);
                        summaryField.put("actionId", "esp_" + serviceName);
                    }
                }
            }
        }
        return cardObj;
    }

    private void saveRules(SetParseContext context, JSONArray rules) {
        if (null != rules && !rules.isEmpty()) {
            String code = context.getCurrentSet().getCode();
            String appCode = context.getCurrentSet().getAppCode();
            String version = context.getCurrentSet().getVersion();

            // All rules are bound to the activity <set code>_task_manual in the ACTIVITY domain,
            // whichever page they came from, and are tagged with app, plugin and version before
            // saving.
            String activityCode = new StringBuilder().append(code).append("_").append("task").append("_").append("manual").toString();
            List<Rule> ruleList = JSONObject.parseArray(rules.toJSONString(), Rule.class);
            for (Rule rule : ruleList) {
                rule.setApplication(appCode);
                rule.setDomain(PresetDomainEnum.ACTIVITY);
                rule.setDomainId(activityCode);
                rule.setPluginId(code);
                rule.setVersion(version);
            }
            dataMapService.saveRules(ruleList);
        }
    }

    private void buildEmailSetting(SetParseContext context, SmartAdjustProjectPart part) throws DWBusinessException {
        // The context holds the previous notices; with none there is nothing to close. This method
        // only closes notices and never registers new ones.
        List<EmailNotice> lastEmailNotices = context.getEmailNotices();
        if (!CollectionUtils.isEmpty(lastEmailNotices)) {
            // 当前新的邮箱配置
            List<EmailNotice> emailNotices = Optional.ofNullable(part.getEmailNotices()).orElse(new ArrayList<>());
            // 需要关闭的邮箱配置 = 原有的 - 新的
            List<EmailNotice> needCloseList = lastEmailNotices.stream()
                    .filter(e -> emailNotices.stream().noneMatch(e1 -> e1.getTiming().equals(e.getTiming()))).collect(Collectors.toList());

            // Notices are matched by timing only, and a previous notice whose timing no new notice
            // shares is closed. Example: previous TASK_END and PROJECT_END with new TASK_END
            // closes PROJECT_END.
            if (!CollectionUtils.isEmpty(needCloseList)) {
                String appCode = context.getCurrentSet().getAppCode();
                String code = context.getCurrentSet().getCode();
                // One close request is sent per closed notice for each tenant that has the app in
                // effect; with no tenants no request is sent.
                List<String> tenantIds = getTenantIds(appCode);
                String userId = AthenaUtils.getUserId();
                String currentLocale = Optional.ofNullable(AthenaUtils.getCurrentLocale()).orElse("zh_CN");
                String projectCode = "ProjectBySet_" + code;
                String manualTaskCode = new StringBuilder().append(code).append("_").append("task").append("_").append("manual").toString();
                if (!CollectionUtils.isEmpty(tenantIds)) {
                    for (EmailNotice emailNotice : needCloseList) {
                        // A notice without receivers is skipped.
                        if (CollectionUtils.isEmpty(emailNotice.getReceivers())) continue;
                        EmailNoticeTimingEnum timingEnum = EmailNoticeTimingEnum.getByCode(emailNotice.getTiming());
                        for (String tenantId : tenantIds) {
                            // 邮件通知: 关闭
                            EmailTemplateReq req = new EmailTemplateReq();
                            req.setTenantId(tenantId);
                            req.setAppCode(appCode);
                            JSONObject name = new JSONObject();
                            name.put("zh_CN", String.format("业务过程随心控%s邮件通知", timingEnum.getDesc()));
                            name.put("zh_TW", String.format("业务过程随心控%s邮件通知", timingEnum.getDesc()));
                            name.put("en_US", String.format("业务过程随心控%s邮件通知", timingEnum.getDesc()));
                            req.setEmailName(name);
                            req.setDescription(name);
                            // 通知对象类型
                            switch (timingEnum) {
                                // Notification type by timing: TASK_END is 2, PROJECT_BEGIN is 3,
                                // PROJECT_END is 4, and any other timing is 1.
                                case TASK_END:
                                    req.setType(2);
                                    break;
                                case PROJECT_BEGIN:
                                    req.setType(3);
                                    break;
                                case PROJECT_END:
                                    req.setType(4);
                                    break;
                                default:
                                    req.setType(1);
                                    break;
                            }
                            // State 0 closes the template for this tenant.
                            req.setState(0);
                            req.setUpdateBy(userId);
                            req.setReceiveStaff(emailNotice.getReceivers());
                            req.setLangName(currentLocale);
                            List<Map<String, String>> activities = new ArrayList<>();
                            Map<String, String> map = new HashMap<>();
                            map.put("taskId", projectCode);
                            // Project-end notices carry no activity; all others point at the
                            // manual task.
                            map.put("activityId", EmailNoticeTimingEnum.PROJECT_END.equals(timingEnum) ? null : manualTaskCode);
                            activities.add(map);
                            req.setActivityList(activities);
                            // The preview id depends on the timing code and the locale, which
                            // defaults to zh_CN.
                            req.setPreviewId(EmailEventIdEnum.getEmailEventId(timingEnum.getCode(), currentLocale));
                            atmcService.addEmailTemplate(req);
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取租户列表
     * @param appCode appCode
     * @return List<String>
     */
    private List<String> getTenantIds(String appCode) {
        List<String> tenantIds = new ArrayList<>();
        // Returns the tenant of each effective purchase of the app; an empty result gives an empty
        // list.
        List<AppPurchaseInfo> tenantIdDataList = cacService.getAllEffectiveTenantAndAppInfo(appCode).getList();
        if (!CollectionUtils.isEmpty(tenantIdDataList)) {
            tenantIds = tenantIdDataList.stream().map(AppPurchaseInfo::getTenantId).collect(Collectors.toList());
        }
        return tenantIds;
    }

    /***
     * get userDefinition by processor
     * @param processor processor
     * @param variable variable
     * @return UserDefinition
     */
    private UserDefinition getUserDefinition(Processor processor, String variable) {
        UserDefinition userDefinition = new UserDefinition();
        userDefinition.setChoosePolicy("single");
        userDefinition.setProcessType("signOr");
        Identity identity = new Identity();
        // Example: processor {type field, value emp_no} with variable $(performer_id) gives
        // performer type user and value $(performer_id). A processor of any other type keeps its
        // own type and value, and the name is always the processor's name.
        if (processor.getType().equals("field")) {
            identity.setPerformerType("user");
            identity.setPerformerValue(variable);
        } else {
            identity.setPerformerType(processor.getType());
            identity.setPerformerValue(processor.getValue());
        }
        identity.setPerformerName(processor.getName());
        userDefinition.setIdentities(Collections.singletonList(identity));
        return userDefinition;
    }

    /***
     * execute cql script
     * @param executeNeo4jScripts Cql script
     * @param sessionFactory sessionFactory
     */
    private void executeNeo4jScript(List<String> executeNeo4jScripts, SessionFactory sessionFactory) {
        // Does nothing for an empty list or a missing factory, so an unconfigured graph store is
        // skipped without error.
        if (CollectionUtils.isEmpty(executeNeo4jScripts)) {
            return;
        }
        if (sessionFactory == null) {
            return;
        }
        Session session = sessionFactory.openSession();
        //执行
        try (Transaction transaction = session.beginTransaction()) {
            // All statements run in one transaction, in list order and without parameters, so the
            // deletes come before the merges and the relationship statements last. Commit happens
            // only after every statement has succeeded.
            for (String str : executeNeo4jScripts) {
                session.query(str, new HashMap<>());
            }
            transaction.commit();
        } catch (Exception e) {
            log.error("executeNeo4jScript error:{}", e.toString());
            // Any failure is logged and rethrown as IllegalStateException, which ends parse.
            throw new IllegalStateException("executeNeo4jScript error", e);
        }
        // Clears the session's cached entities after the commit.
        session.clear();
    }

    /**
     * 处理默认字段信息
     * @param actionList actionList
     */
    private void conventionField(ArrayList<ReturnField> actionList) {
        //添加执行人字段
        ReturnField performerField = new ReturnField();
        // performer_id and charge_id carry the values that atmcDatas and the person definitions
        // refer to, and are hidden and not editable like all five conventional fields.
        performerField.setHide(true);
        performerField.setEditable(false);
        performerField.setValueType("string");
        performerField.setDatasourceField("performer_id");
        performerField.setDisplayName("执行人");
        actionList.add(performerField);
        //添加当责者字段
        ReturnField chargeField = new ReturnField();
        chargeField.setHide(true);
        chargeField.setEditable(false);
        chargeField.setValueType("string");
        chargeField.setDatasourceField("charge_id");
        chargeField.setDisplayName("当责者");
        actionList.add(chargeField);
        //添加调整字段信息
        ReturnField adjustField = new ReturnField();
        adjustField.setHide(true);
        adjustField.setEditable(false);
        // adjust is the boolean that the filter script checks with adjust===true to pick rows for
        // write-back.
        adjustField.setValueType("boolean");
        adjustField.setType("Fixed");
        adjustField.setDatasourceField("adjust");
        adjustField.setDisplayName("是否调整");
        actionList.add(adjustField);
        //添加备注信息
        ReturnField remarkField = new ReturnField();
        remarkField.setHide(true);
        remarkField.setEditable(false);
        remarkField.setValueType("text");
        remarkField.setType("Fixed");
        remarkField.setDatasourceField("remark");
        remarkField.setDisplayName("备注/说明");
        actionList.add(remarkField);
        //添加任务提交人员工ID信息
        ReturnField taskPerformerField = new ReturnField();
        taskPerformerField.setHide(true);
        taskPerformerField.setEditable(false);
        taskPerformerField.setValueType("string");
        // @taskPerformerId receives the submitter id from the submitter lookup; saveListGetApi
        // leaves it out of the list API response.
        taskPerformerField.setType("processVariable");
        taskPerformerField.setDatasourceField("@taskPerformerId");
        taskPerformerField.setDisplayName("任务提交人员工Id");
        actionList.add(taskPerformerField);
    }

    /**
     * 设置提交任务与调整字段禁用状态
     *
     * @param taskDetailObject taskDetailObject
     * @param showFieldCodes   showFieldCodes
     * @param taskType         taskType
     * @param submitAction     submitAction
     * @param submitActions    submitActions
     * @param isSetAction      isSetAction
     */
    public void setProveTaskDisable(JSONObject taskDetailObject, Set<String> showFieldCodes, String taskType, JSONObject submitAction, Object submitActions, boolean isSetAction) {
        // Public, and called for both desktop and mobile task-detail pages. Only dataStates[0] is
        // examined, and a missing or empty array leaves the page unchanged.
        JSONArray dataStates = taskDetailObject.getJSONArray("dataStates");
        if (dataStates != null && !dataStates.isEmpty()) {
            JSONObject jsonObject = dataStates.getJSONObject(0);

            JSONArray layout = jsonObject.getJSONArray("layout");
            if (!CollectionUtils.isEmpty(layout)) {
                for (int i = 0; i < layout.size(); i++) {
                    JSONObject layoutItem = layout.getJSONObject(i);
                    if (layoutItem != null && "ATHENA_TABLE".equals(layoutItem.getString("type"))) {
                        JSONArray columnDefs = layoutItem.getJSONArray("columnDefs");
                        if (!CollectionUtils.isEmpty(columnDefs)) {
                            for (int j = 0; j < columnDefs.size(); j++) {
                                JSONArray columns = columnDefs.getJSONObject(j).getJSONArray("columns");
                                if (!CollectionUtils.isEmpty(columns)) {
                                    // Only the first column of each column definition counts: its
                                    // schema goes into showFieldCodes, the caller's set that
                                    // handleTagParams uses later. On approval pages that column is
                                    // also disabled.
                                    JSONObject column = columns.getJSONObject(0);
                                    showFieldCodes.add(column.getString("schema"));
                                    if (StringUtils.equals("approve", taskType)) {
                                        column.put("disabled", true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (isSetAction) {
                // Business tasks get a single submit action built from the default template; any
                // other type keeps the submitActions taken from the generated template.
                if (StringUtils.equals(BUSINESS, taskType)) {
                    jsonObject.put("submitActions", Collections.singletonList(submitAction));
                } else {
                    jsonObject.put("submitActions", submitActions);
                }
            }
        }
    }
}
