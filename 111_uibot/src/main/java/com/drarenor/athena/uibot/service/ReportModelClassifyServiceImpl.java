/*
 * Builds the dynamic forms behind chart classification and chart modelling pages. One method
 * assembles a fixed left-hand tree layout whose query, save, update, move and delete actions are
 * wired to the model or excel operation endpoint. The other two methods query data through report
 * cores from the factory and pass the rows to the page builder. Every core gets its mapper, cache,
 * environment and message helpers after cover and before execute.
 */
package com.drarenor.athena.uibot.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.ConfirmDTO;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.QueryAction;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.TreeConfigDTO;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.AllFields;
import com.drarenor.athena.uibot.component.domain.TreeDataComponent;
import com.drarenor.athena.uibot.dao.ReportMongoDBMapper;
import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.DynamicLayout;
import com.drarenor.athena.uibot.domain.ReportDataFactory;
import com.drarenor.athena.uibot.domain.core.ReportAbstractCore;
import com.drarenor.athena.uibot.domain.core.ReportDataReturnQueryParamsVO;
import com.drarenor.athena.uibot.domain.core.ReportDataReturnSingleVO;
import com.drarenor.athena.uibot.domain.core.ReportDataReturnVO;
import com.drarenor.athena.uibot.domain.maintain.AFCMaintainDataSource;
import com.drarenor.athena.uibot.domain.po.ReportDesignParamsPO;
import com.drarenor.athena.uibot.env.EnvProperties;
import com.drarenor.athena.uibot.support.atmc.AtmcService;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;
import com.drarenor.athena.uibot.util.ExceptionMessageUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

/**
 * @ClassName :  ReportModelClassifyServiceImpl
 * @Description :  图表分类ServiceImpl
 **/
@Service
public class ReportModelClassifyServiceImpl implements ReportModelClassifyService {


    /**
     * Keys shared by the tree fields, data keys and request parameters; nodeCode is also the
     * tree's only data key.
     */
    private static final String MODEL_NODE_CODE = "nodeCode";
    private static final String MODEL_PARENT_CODE = "parentCode";
    private static final String MODEL_NODE_NAME = "nodeName";
    /**
     * Action names that getAction, getConfirm and getParams branch on; MODEL and EXCEL are the two
     * modula values that are recognised.
     */
    private static final String MODEL_CLASSIFY_DELETE = "delete";
    private static final String MODEL_CLASSIFY_UPDATE = "update";
    private static final String OPER = "oper";
    private static final String MODEL = "model";
    private static final String EXCEL = "excel";
    /**
     * Name of the request parameter that selects an existing excel record.
     */
    private static final String EXCEL_ID = "excelId";

    @Autowired
    private ReportUsedPageBuilder reportUsedPageBuilder;

    @Autowired
    private ReportMongoDBMapper reportMongoDBMapper;

    @Autowired
    private AtmcService atmcService;

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private ThemeMapService themeMapService;

    /**
     * Every AFCMaintainDataSource bean in the context, handed to the cores that open report
     * models.
     */
    @Autowired
    private List<AFCMaintainDataSource> maintainDataSources;

    @Autowired
    private ExceptionMessageUtils exceptionMessageUtils;

    /**
     * Builds a page with one left-side layout holding an editable tree of classification nodes.
     * The tree loads its nodes through the classify query data source and posts save, update, move
     * and delete through getAction, so modula decides the endpoint and the oper codes. The
     * returned map also carries a fixed execute context for the browse page in the data-entry
     * pattern with the zh_CN locale.
     */
    @Override
    public ResponseEntity<Map<String, Object>> getDynamicForm(String modula) {
        //最终返回的java对象
        Map<String, Object> mainLayout = Maps.newHashMap();
        List<DynamicLayout> dynamicLayoutList = Lists.newArrayList();

        DynamicLayout leftLayout = new DynamicLayout();
        DynamicForm dynamicForm = new DynamicForm();

        //创建树结构组件
        TreeDataComponent treeDataComponent = new TreeDataComponent();
        TreeConfigDTO treeConfigDTO = new TreeConfigDTO();
        treeConfigDTO.setMainDataSourceSetDTO(getTreeDataSource());
        // For a modula other than model or excel, these actions get no action id and no oper
        // parameter.
        treeConfigDTO.setDeleteAction(getAction(MODEL_CLASSIFY_DELETE, modula));
        treeConfigDTO.setMoveAction(getAction("move", modula));
        treeConfigDTO.setUpdateAction(getAction(MODEL_CLASSIFY_UPDATE, modula));
        treeConfigDTO.setSaveAction(getAction("save", modula));
        treeConfigDTO.setEditable(true);
        treeDataComponent.setTreeConfigDTO(treeConfigDTO);
        treeDataComponent.setType("TREEDATA");
        treeDataComponent.setEditable(true);
        treeDataComponent.setImportant(false);
        treeDataComponent.setNotRequest(true);

        treeDataComponent.setAllFields(getAllFields());
        // A new snowflake id is drawn on each call, so each response gets a fresh component id.
        treeDataComponent.setId(String.valueOf(SnowflakeIdWorker.getInstance().newId()));
        // The form's layout is a list whose only component is the tree.
        dynamicForm.setLayout(Lists.newArrayList(new AbstractComponent[]{treeDataComponent}));

        leftLayout.setEnableShow(true);
        leftLayout.setDynamicForm(dynamicForm);
        leftLayout.setPosition("left");
        dynamicLayoutList.add(leftLayout);

        // These context values are fixed and do not depend on modula or on the caller.
        ExecuteContext executeContext = new ExecuteContext();
        executeContext.setCategory("TREEDATA-DOUBLE-DOCUMENT");
        executeContext.setClientAgent("webplatform");
        executeContext.setIdentity("performer");
        executeContext.setIsShared(false);
        executeContext.setLocale("zh_CN");
        executeContext.setPageCode("browse-page");
        executeContext.setPattern("DATA_ENTRY");

        mainLayout.put("mainLayout", dynamicLayoutList);
        mainLayout.put("executeContext", executeContext);
        return ResponseEntity.ok(mainLayout);
    }

    /**
     * Builds the save form for a chart model. Classification rows are always queried first. The
     * excel rows then depend on the request: a real excelId (non-empty and not "0") loads that
     * record, otherwise a nodeId yields one row holding just the node, and with neither the list
     * stays empty. Both lists and the user go to buildUsedPage.
     */
    @Override
    public ResponseEntity<DynamicForm> buildSaveDynamicForm(HttpServletRequest request) {
        AuthoredUser authoredUser = (AuthoredUser) request.getAttribute("digi-middleware-auth-user-data");
        String excelId = request.getParameter(EXCEL_ID);
        String nodeId = request.getParameter("nodeId");
        //查询分类信息
        String classifyModular = "queryExcelClassify";

        ReportDataFactory reportDataFactory = new ReportDataFactory();
        ReportAbstractCore core = reportDataFactory.getReportCore("",classifyModular);
        // No action or excel id is set for the classification query; only the modular and the user
        // are passed.
        core = core.cover(AFCOperationDTO.builder().modular(classifyModular).authoredUser(authoredUser).build());

        core.setReportMongoDBMapper(this.reportMongoDBMapper);
        core.setAtmcService(this.atmcService);
        core.setStringRedisTemplate(stringRedisTemplate);
        core.setEnvProperties(envProperties);
        core.setExceptionMessageUtils(exceptionMessageUtils);
        ReportDataReturnQueryParamsVO classifyVO = (ReportDataReturnQueryParamsVO)core.execute();
        List<Map<String,Object>> classifyList = classifyVO.getFields();

        List<Map<String,Object>> excelList = Lists.newArrayList();
        // An excelId of "0" is treated like no id at all, so excelId=0 with nodeId=5 produces the
        // single row {nodeId=5}.
        if(StringUtils.isNotEmpty(excelId) && !StringUtils.equals("0",excelId)){
            //查询当前excel基本信息
            String excelModular = "openReportQueryModel";
            core = reportDataFactory.getReportCore("",excelModular);
            core = core.cover(AFCOperationDTO.builder().modular(excelModular).authoredUser(authoredUser).excelId(excelId).build());

            core.setReportMongoDBMapper(this.reportMongoDBMapper);
            core.setAtmcService(this.atmcService);
            core.setStringRedisTemplate(stringRedisTemplate);
            core.setEnvProperties(envProperties);
            // Unlike the classification core, this core also gets the theme map service and the
            // maintain data sources.
            core.setThemeMapService(themeMapService);
            core.setMaintainDataSources(this.maintainDataSources);
            core.setExceptionMessageUtils(exceptionMessageUtils);

            ReportDataReturnQueryParamsVO excelVO = (ReportDataReturnQueryParamsVO)core.execute();
            excelList = excelVO.getFields();

            excelList.stream().forEach(excelMap -> {
                // Each loaded row is marked with a __DATA_KEY of ";", which changes the maps
                // returned by the core.
                excelMap.put("__DATA_KEY",";");
            });
        }else if(StringUtils.isNotEmpty(nodeId)){
            //封装excel map，填充节点ID
            Map<String,Object> excelMap = Maps.newHashMap();
            excelMap.put("nodeId", nodeId);
            excelList.add(excelMap);
        }

        return ResponseEntityWrapper.wrapperOk(reportUsedPageBuilder.buildUsedPage(excelList,classifyList,authoredUser));
    }

    /**
     * Builds the parameter form shown when a chart is opened again. The report is loaded by
     * reportCode through getModelInfo or by id through openReportQueryModel. Its reportModelParams
     * list is sorted by order, turned into ReportDesignParamsPO objects and handed to
     * buildUsedParamsPage.
     */
    @Override
    public ResponseEntity<DynamicForm> buildParamsDynamicForm(HttpServletRequest request, String reportCode, String id) {
        AuthoredUser authoredUser = (AuthoredUser) request.getAttribute("digi-middleware-auth-user-data");
        String classifyModular = "";
        //查询图表视图基本信息
        if(StringUtils.isNotEmpty(reportCode)) {
            classifyModular = "getModelInfo";
        }

        // The id check runs second, so when both reportCode and id are given the id wins and
        // openReportQueryModel is used.
        if(StringUtils.isNotEmpty(id)) {
            classifyModular = "openReportQueryModel";
        }

        ReportDataFactory reportDataFactory = new ReportDataFactory();
        ReportAbstractCore core = reportDataFactory.getReportCore("", classifyModular);
        // The ternaries ensure blank inputs are passed to the operation as empty strings, never as
        // null.
        core = core.cover(AFCOperationDTO.builder().modular(classifyModular).authoredUser(authoredUser)
                .reportCode(StringUtils.isNotEmpty(reportCode)?reportCode:"")
                .excelId(StringUtils.isNotEmpty(id)?id:"")
                .build());

        core.setReportMongoDBMapper(this.reportMongoDBMapper);
        core.setAtmcService(this.atmcService);
        core.setStringRedisTemplate(stringRedisTemplate);
        core.setEnvProperties(envProperties);
        core.setThemeMapService(themeMapService);
        core.setMaintainDataSources(this.maintainDataSources);
        core.setExceptionMessageUtils(exceptionMessageUtils);
        // Starts empty, so a result of neither handled type leads to an empty parameter list and
        // an empty form.
        Map<String,Object> reportMap = Maps.newHashMap();
        ReportDataReturnVO reportVO = core.execute();
        if(reportVO instanceof ReportDataReturnSingleVO) {
           reportMap = ((ReportDataReturnSingleVO) reportVO).getFields();
        }

        if(reportVO instanceof ReportDataReturnQueryParamsVO) {
           List<Map<String,Object>> paramsList = ((ReportDataReturnQueryParamsVO) reportVO).getFields();
           // Only the first row is used, so the query must return at least one row; get(0) on an
           // empty list throws.
           reportMap = paramsList.get(0);
        }

        // The unchecked cast assumes reportModelParams holds a list of maps; a missing key gives
        // null, which skips the sorting below.
        List<Map<String,Object>> paramsList = (List<Map<String, Object>>) MapUtils.getObject(reportMap, "reportModelParams");

        //对参数按照order排序
        List<ReportDesignParamsPO> modelParams = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(paramsList)) {
            // Params without an order sort first through the default of -1, so orders 3, none, 1
            // come out as none, 1, 3. Sorting changes the list inside reportMap in place.
            Collections.sort(paramsList, Comparator.comparingInt(o -> MapUtils.getIntValue(o, "order", -1)));
            // Round-trips the sorted maps through a JSON string to get typed ReportDesignParamsPO
            // objects, keeping their order.
            modelParams = JsonUtils.jsonToListObject(JsonUtils.objectToString(paramsList),ReportDesignParamsPO.class);
        }
        return ResponseEntityWrapper.wrapperOk(reportUsedPageBuilder.buildUsedParamsPage(modelParams, authoredUser));
    }

    /**
     * Describes the five string columns of each tree node. All five are shown, none is a data key,
     * each has an empty default and the path tree_model_info, and the list order is parent, root,
     * node code, node name, system code.
     */
    private List<AllFields> getAllFields() {
        String dataType = "String";
        String path = "tree_model_info";
        List<AllFields> allFields = Lists.newArrayList();
        AllFields parentCode = new AllFields();
        parentCode.setDataType(dataType);
        parentCode.setDefaultValue("");
        parentCode.setHeaderName("父节点编码");
        parentCode.setIsDataKey(false);
        parentCode.setIsShow(true);
        parentCode.setName(MODEL_PARENT_CODE);
        parentCode.setPath(path);

        AllFields rootCode = new AllFields();
        rootCode.setDataType(dataType);
        rootCode.setDefaultValue("");
        rootCode.setHeaderName("根节点编码");
        rootCode.setIsDataKey(false);
        rootCode.setIsShow(true);
        rootCode.setName("rootCode");
        rootCode.setPath(path);

        AllFields nodeCode = new AllFields();
        nodeCode.setDataType(dataType);
        nodeCode.setDefaultValue("");
        nodeCode.setHeaderName("节点编码");
        nodeCode.setIsDataKey(false);
        nodeCode.setIsShow(true);
        nodeCode.setName(MODEL_NODE_CODE);
        nodeCode.setPath(path);

        AllFields nodeName = new AllFields();
        nodeName.setDataType(dataType);
        nodeName.setDefaultValue("");
        nodeName.setHeaderName("节点名称");
        nodeName.setIsDataKey(false);
        nodeName.setIsShow(true);
        nodeName.setName(MODEL_NODE_NAME);
        nodeName.setPath(path);

        AllFields sysCode = new AllFields();
        sysCode.setDataType(dataType);
        sysCode.setDefaultValue("");
        sysCode.setHeaderName("系统节点");
        sysCode.setIsDataKey(false);
        sysCode.setIsShow(true);
        sysCode.setName("sysCode");
        sysCode.setPath(path);

        allFields.add(parentCode);
        allFields.add(rootCode);
        allFields.add(nodeCode);
        allFields.add(nodeName);
        allFields.add(sysCode);
        return allFields;
    }


    /**
     * Defines the tree's single data source, tree_model_classify_info, loaded by the
     * afc.model.classify.get action in the AFC category. Its query parameters come from getParams
     * with action get and an empty modula, so modular is reportModel and no oper is set; nodeCode
     * keys the rows.
     */
    private DataSourceSetDTO getTreeDataSource() {
        DataSourceDTO dataSourceDTO = new DataSourceDTO();
        dataSourceDTO.setName("tree_model_classify_info");
        dataSourceDTO.setActionId("afc.model.classify.get");
        List<String> dataKeys = Lists.newArrayList();
        dataKeys.add(MODEL_NODE_CODE);
        dataSourceDTO.setDataKeys(dataKeys);
        QueryAction queryAction = new QueryAction();
        queryAction.setActionId("afc.model.classify.get");
        queryAction.setParas(getParams("get",""));
        queryAction.setCategory("AFC");
        dataSourceDTO.setAction(queryAction);

        DataSourceSetDTO dataSourceSetDTO = DataSourceSetDTO.create(dataSourceDTO);
        dataSourceSetDTO.setMainDatasource("tree_model_classify_info");
        return dataSourceSetDTO;
    }


    /**
     * Builds one post action for the tree. modula picks the endpoint: model maps to the report
     * model operation path, excel to the user model path, and any other value leaves the action id
     * unset. Parameters, confirmation and title come from the helpers below, keyed by action; for
     * example, delete with model posts oper deleteModelClassify after a confirm prompt.
     */
    private SubmitAction getAction(String action, String modula) {
        SubmitAction submitAction = new SubmitAction();
        if(StringUtils.equals(MODEL,modula)) {
            submitAction.setActionId("/api/v1/ai/excel/report/model/operation");
        }
        if(StringUtils.equals(EXCEL,modula)) {
            submitAction.setActionId("/api/v1/ai/excel/report/userModel/operation");
        }
        submitAction.setParas(getParams(action, modula));
        submitAction.setActionType("post");
        submitAction.setAttachActions(Lists.newArrayList());
        submitAction.setConfirm(getConfirm(action));
        submitAction.setTitle(getActionTitle(action));
        submitAction.setTrackCode("SUBMIT");
        return submitAction;
    }

    /**
     * Maps an action name to its button title: delete to the delete label, update and move to the
     * edit label, and save to the add label. Any other name yields an empty title.
     */
    private String getActionTitle(String action) {
        String title = "";
        switch (action) {
            case "delete" :
                title = "删除";
                break;
            case "update" :
            case "move" :
                title = "编辑";
                break;
            case "save" :
                title = "新增";
            default:
                break;
        }
        return title;
    }

    /**
     * Only delete gets an enabled confirmation, whose text embeds the ${SELECTE_ROW_SIZE}
     * placeholder; every other action gets a ConfirmDTO with nothing set.
     */
    private ConfirmDTO getConfirm(String action) {
        ConfirmDTO confirmDTO = new ConfirmDTO();
        if (StringUtils.equals(MODEL_CLASSIFY_DELETE, action)) {
            confirmDTO.setContent("是否删除[${SELECTE_ROW_SIZE}]");
            confirmDTO.setEnable(true);
            confirmDTO.setTitle("");
        }
        return confirmDTO;
    }

    /**
     * Builds the posted parameters: modular is reportModel unless modula is excel, and
     * operValueMap always holds an empty operValue list. oper is chosen from action and modula,
     * and update, move and save share the save oper, so move with excel gives oper
     * saveExcelClassify. The get action, unknown actions and unknown modula values add no oper.
     */
    private Map<String, Object> getParams(String action, String modula) {
        Map<String, Object> params = Maps.newHashMap();
        params.put("modular","reportModel");
        if(StringUtils.equals(EXCEL,modula)) {
            params.put("modular",EXCEL);
        }

        Map<String,Object> operValueMap = Maps.newHashMap();
        operValueMap.put("operValue",Lists.newArrayList());
        params.put("operValueMap",operValueMap);

        switch (action) {
            case "get" :
                break;
            case MODEL_CLASSIFY_DELETE :
                if(StringUtils.equals(MODEL,modula)) {
                    params.put(OPER,"deleteModelClassify");
                }
                if(StringUtils.equals(EXCEL,modula)) {
                    params.put(OPER,"deleteExcelClassify");
                }
                break;
            case "update" :
            case "move" :
            case "save" :
                if(StringUtils.equals(MODEL,modula)) {
                    params.put(OPER,"saveModelClassify");
                }
                if(StringUtils.equals(EXCEL,modula)) {
                    params.put(OPER,"saveExcelClassify");
                }
                break;
            default:
                break;
        }
        return params;
    }
}
