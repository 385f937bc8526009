/*
 * Compiles page-view definitions for one application. doCompile(applicationCode) copies the
 * design-time pageView folder unchanged, while compileAndCompare loads the runtime pageView
 * documents from the datamap MongoDB, reads the design-time JSON files and records a diff through
 * saveDiff. It then strips side-specific fields, hands each pair matched by code to
 * JsonDiffService, and copies the design files into the datamap_publish folder. The remaining
 * methods turn design-side models into work-side models. datasourceDesign2Work asks the ESP
 * service for each action's metadata, and setOpenWindow and transferSubmitAction build on it. The
 * full Multilingual values go into a language map, while the zh_CN text becomes the plain title or
 * description.
 */
package com.drarenor.athena.athenadeployer.compile.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.compile.AbstractDataCompile;
import com.drarenor.athena.athenadeployer.compile.DesignerDataCompile;
import com.drarenor.athena.athenadeployer.constant.Constant;
import com.drarenor.athena.athenadeployer.domain.esp.EspResponse;
import com.drarenor.athena.athenadeployer.domain.esp.EspResponseField;
import com.drarenor.athena.athenadeployer.domain.esp.EspResponseSuccess;
import com.drarenor.athena.athenadeployer.domain.pageView.BackFill;
import com.drarenor.athena.athenadeployer.domain.pageView.ButtonAction;
import com.drarenor.athena.athenadeployer.domain.pageView.Multilingual;
import com.drarenor.athena.athenadeployer.domain.pageView.ParamMapping;
import com.drarenor.athena.athenadeployer.domain.pageView.constants.MetaConstant;
import com.drarenor.athena.athenadeployer.domain.pageView.design.ButtonDesign;
import com.drarenor.athena.athenadeployer.domain.pageView.design.DataFilterDesign;
import com.drarenor.athena.athenadeployer.domain.pageView.design.DataProcessorDesign;
import com.drarenor.athena.athenadeployer.domain.pageView.design.DataSourceDesign;
import com.drarenor.athena.athenadeployer.domain.pageView.design.PageViewDesign;
import com.drarenor.athena.athenadeployer.domain.pageView.design.ProjectDetailDataStateDesign;
import com.drarenor.athena.athenadeployer.domain.pageView.design.ProjectDetailDesign;
import com.drarenor.athena.athenadeployer.domain.pageView.design.ProjectDetailSettingDesign;
import com.drarenor.athena.athenadeployer.domain.pageView.design.TaskDetailDataStateDesign;
import com.drarenor.athena.athenadeployer.domain.pageView.design.TaskDetailDesign;
import com.drarenor.athena.athenadeployer.domain.pageView.design.operation.OpenWindowDesign;
import com.drarenor.athena.athenadeployer.domain.pageView.work.ButtonWork;
import com.drarenor.athena.athenadeployer.domain.pageView.work.DataFilterWork;
import com.drarenor.athena.athenadeployer.domain.pageView.work.DataProcessorWork;
import com.drarenor.athena.athenadeployer.domain.pageView.work.DataSourceWork;
import com.drarenor.athena.athenadeployer.domain.pageView.work.ProjectDetailDataStateWork;
import com.drarenor.athena.athenadeployer.domain.pageView.work.ProjectDetailSettingWork;
import com.drarenor.athena.athenadeployer.domain.pageView.work.ProjectDetailWork;
import com.drarenor.athena.athenadeployer.domain.pageView.work.TaskDetailDataStateWork;
import com.drarenor.athena.athenadeployer.domain.pageView.work.TaskDetailWork;
import com.drarenor.athena.athenadeployer.domain.pageView.work.operation.OpenWindowDefine;
import com.drarenor.athena.athenadeployer.domain.pageView.work.operation.OpenWindowWork;
import com.drarenor.athena.athenadeployer.domain.pageView.work.operation.TaskOperationWork;
import com.drarenor.athena.athenadeployer.domain.pageView.work.option.GroupWork;
import com.drarenor.athena.athenadeployer.domain.pageView.work.option.ProjectOptionWork;
import com.drarenor.athena.athenadeployer.service.JsonDiffService;
import com.drarenor.athena.athenadeployer.service.impl.ESPServiceImpl;
import com.drarenor.athena.athenadeployer.utils.FileUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.logging.log4j.util.Strings;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

@Slf4j
@Component("pageViewCompile")
public class PageViewCompile extends AbstractDataCompile implements DesignerDataCompile {

    /**
     * Used only by datasourceDesign2Work, which looks up API metadata by action id.
     */
    @Autowired
    private ESPServiceImpl espService;

    /**
     * Because required is false, this field stays null when no bean named datamapMongoTemplate is
     * defined; compileAndCompare is the only method that reads it.
     */
    @Autowired(required = false)
    @Qualifier("datamapMongoTemplate")
    private MongoTemplate dataMapMongoTemplate;

    /**
     * Receives each runtime/design pair that compileAndCompare matches by code.
     */
    @Autowired
    private JsonDiffService jsonDiffService;

    @Override
    public void doCompile() {
        FileUtils.readAllObjectFromFilePath("/Users/devuser/Downloads/pageViewJson", PageViewDesign.class);
    }

    /**
     * 不进行比对，直接将设计态数据复制到ATHENA_DATA_PATH路径下
     * @param applicationCode
     */
    @Override
    public void doCompile(String applicationCode) {
        // Source and target differ only in the root constant, so for application "A1" the folder
        // <root>/A1/mongo/datamap/pageView/ is copied as is.
        FileUtils.copyFolder(String.format(Constant.DESIGNER_DATA_PATH + "/%s/%s/%s/%s/", applicationCode, "mongo", "datamap", "pageView"),
                String.format(Constant.ATHENA_DATA_PATH + "/%s/%s/%s/%s/", applicationCode, "mongo", "datamap", "pageView"));
    }

    /**
     * 与运行态数据进行比较
     * @param applicationCode
     */
    @Override
    public void compileAndCompare(String applicationCode) {
        // Runtime documents are selected by their application field, whose value comes from
        // getApplicationByAppCode for the given code.
        Query query = Query.query(Criteria.where("application").is(getApplicationByAppCode(applicationCode)));
        // Reading raw JSONObjects brings back every stored field, including the storage fields
        // removed further down.
        List<JSONObject> runtimeEntityList = dataMapMongoTemplate.find(query, JSONObject.class, "pageView");

        List<JSONObject> designEntityList = FileUtils.readAllObjectFromFilePath(String.format(Constant.DESIGNER_DATA_PATH + "%s/%s/%s/%s/", applicationCode, "mongo", "datamap", "pageView"), JSONObject.class);

        // Runs before any field is removed below, so saveDiff receives both lists with all their
        // fields and matches them on "code".
        this.saveDiff(runtimeEntityList, designEntityList, applicationCode, "pageView", "code");

        for (JSONObject designEntity : designEntityList) {
            String code = designEntity.getString("code");
            // Removed so these two fields take no part in the per-entity comparison.
            designEntity.remove("objectId");
            designEntity.remove("isMigrate");

            // The first runtime document with the same code is used, and any later duplicates are
            // ignored.
            JSONObject runtimeEntity = runtimeEntityList.stream().filter(item -> code.equals(item.getString("code"))).findFirst().orElse(null);
            // A design entity with no runtime match is only logged and gets no comparison here;
            // saveDiff above has already seen it.
            if (runtimeEntity == null) {
                log.info("在运行态找不到对应的实体:{}", code);
                continue;
            }
            // The storage and runtime fields below are stripped so that only the remaining content
            // is compared with the design entity.
            runtimeEntity.remove("_id");
            runtimeEntity.remove("milestone");
            runtimeEntity.remove("lang");
            runtimeEntity.remove("athena_namespace");
            runtimeEntity.remove("_class");
            runtimeEntity.remove("score");
            runtimeEntity.remove("datamap");

            // Both sides are serialized to JSON strings, with runtime passed first and design
            // second; "pageView" and "transferCompare" label the comparison.
            jsonDiffService.compare(JSON.toJSONString(runtimeEntity), JSON.toJSONString(designEntity), "pageView", applicationCode, "transferCompare");

        }

        //复制一份转换后的json数据
        FileUtils.copyFolder(String.format(Constant.DESIGNER_DATA_PATH + "/%s/%s/%s/%s/", applicationCode, "mongo", "datamap", "pageView"),
                String.format(Constant.ATHENA_DATA_PATH + "/%s/%s/%s/%s/", applicationCode, "mongo", "datamap_publish", "pageView"));
    }

    /**
     * For each data state, copies defaultSetting and target, converts the options into work
     * objects, puts the setting under the key "project-settings" and gives the state a fresh
     * random UUID, so codes change on every call. dataStates and each setting's options must be
     * non-null because they are iterated directly.
     */
    private ProjectDetailWork transferProjectDetail(ProjectDetailDesign projectDetail){
        ProjectDetailWork projectDetailWork = new ProjectDetailWork();
        projectDetailWork.setEnableDataState(projectDetail.getEnableDataState());

        List<ProjectDetailDataStateDesign> dataStates = projectDetail.getDataStates();
        List<ProjectDetailDataStateWork> dataStateWorkList = new ArrayList<>();

        for(ProjectDetailDataStateDesign dataState : dataStates){
            ProjectDetailSettingDesign setting = dataState.getSettings();
            List<JSONObject> options = setting.getOptions();

            ProjectDetailSettingWork settingWork = new ProjectDetailSettingWork();
            settingWork.setDefaultSetting(setting.getDefaultSetting())
                    .setTarget(setting.getTarget());

            List<ProjectOptionWork> optionWorkList = new ArrayList<>();
            // Only options whose type is "group" are converted, via fastjson, to GroupWork; other
            // types are dropped. Each type must be non-null, because switching on a null String
            // throws NullPointerException.
            for(JSONObject option : options){
                String type = option.getString("type");
                switch (type){
                    case "group":
                        GroupWork groupWork = JSON.toJavaObject(option,GroupWork.class);
                        optionWorkList.add(groupWork);
                        break;
                }
            }
            settingWork.setOptions(optionWorkList);

            Map<String, ProjectDetailSettingWork> settingWorkMap = Maps.newHashMap();
            settingWorkMap.put("project-settings",settingWork);

            ProjectDetailDataStateWork dataStateWork = new ProjectDetailDataStateWork();
            dataStateWork.setCode(UUID.randomUUID().toString())
                    .setDataFilterCode(dataState.getDataFilterCode())
                    .setSettings(settingWorkMap);

            dataStateWorkList.add(dataStateWork);
        }

        projectDetailWork.setDataStates(dataStateWorkList);
        return projectDetailWork;
    }

    /**
     * A null dataStates list is treated as empty. The operations and submit actions of a state
     * with a blank data-filter code are set directly on the result, so with two such states the
     * second one's lists are the ones kept.
     */
    private TaskDetailWork transferTaskDetailWork(TaskDetailDesign taskDetail) {
        TaskDetailWork taskDetailWork = new TaskDetailWork();

        List<TaskDetailDataStateDesign> dataStates = taskDetail.getDataStates()!=null?taskDetail.getDataStates():new ArrayList<>();
        for (TaskDetailDataStateDesign dataState : dataStates) {
            String dataFilterCode = dataState.getDataFilterCode();

            //operation处理
            List<JSONObject> operations = dataState.getOperations();
            // Both conversions run for every state, whatever its filter code, so every submit
            // action still costs one ESP lookup.
            List<? extends TaskOperationWork> taskOperationWorks = transferOperation(operations);

            //submitAction处理
            List<DataSourceDesign> submitActions = dataState.getSubmitActions();
            List<DataSourceWork> submitActionWorkList = transferSubmitAction(submitActions);

            // Strings.isBlank counts null, empty and whitespace-only codes as blank.
            if(Strings.isBlank(dataFilterCode)){
                taskDetailWork.setOperations(taskOperationWorks);
                taskDetailWork.setSubmitActions(submitActionWorkList);
            }else{
                TaskDetailDataStateWork taskDetailDataStateWork = new TaskDetailDataStateWork();
                taskDetailDataStateWork.setDataFilterCode(dataState.getDataFilterCode())
                        .setCode(UUID.randomUUID().toString())
                        .setOperations(taskOperationWorks)
                        .setSubmitActions(submitActionWorkList);
            }
        }

        return taskDetailWork;
    }

    /**
     * Calls datasourceDesign2Work once per submit action, which means one ESP lookup each. It
     * keeps only the map values in input order and drops the datasource keys; the list must be
     * non-null.
     */
    private List<DataSourceWork> transferSubmitAction(List<DataSourceDesign> submitActions) {
        List<DataSourceWork> submitActionWorkList = new ArrayList<>();
        for(DataSourceDesign submitAction : submitActions){
            Map<String, DataSourceWork> submitActionWork = this.datasourceDesign2Work(submitAction);
            submitActionWorkList.addAll(submitActionWork.values());
        }
        return submitActionWorkList;
    }

    /**
     * Only operations whose operate is "openwindow" become OpenWindowWork; others are dropped.
     * operate must be non-null for the switch.
     */
    private List<? extends TaskOperationWork> transferOperation(List<JSONObject> operations) {
        List<TaskOperationWork> operationWorkList = new ArrayList<>();

        for(JSONObject operation : operations){
            String operate = operation.getString("operate");
            switch (operate){
                case "openwindow":
                    OpenWindowWork openWindowWork = this.setOpenWindow(JSON.toJavaObject(operation,OpenWindowDesign.class));
                    operationWorkList.add(openWindowWork);
                    break;
            }
        }

        return operationWorkList;
    }

    /**
     * The title, description and openWindowTitle of the design must be non-null, because their
     * zh_CN text is read directly. Each one is also kept whole in a language map under "title" or
     * "description".
     */
    private OpenWindowWork setOpenWindow(OpenWindowDesign operation){
        OpenWindowWork openWindowWork = new OpenWindowWork();
        OpenWindowDesign openWindowDesign = operation;

        Multilingual title = openWindowDesign.getTitle();
        Multilingual description = openWindowDesign.getDescription();

        Map<String, Multilingual> language = new HashMap<>();
        language.put("title",title);
        language.put("description",description);
        openWindowWork.setTitle(title.getZh_CN())
                .setDescription(description.getZh_CN())
                .setOperate(openWindowDesign.getOperate())
                .setLanguage(language);

        openWindowWork.setTarget(openWindowDesign.getTarget())
                .setApplyToField(openWindowDesign.getApplyToField())
                .setModel(openWindowDesign.getModel());

        OpenWindowDefine openWindowDefine = new OpenWindowDefine();

        Multilingual openWindowTitle = openWindowDesign.getOpenWindowTitle();
        Map<String, Multilingual> openWindowLanguage = new HashMap<>();
        openWindowLanguage.put("title",openWindowTitle);

        DataSourceDesign dataSource = openWindowDesign.getDataSource();

        // A single ESP lookup is made for the window's data source, and the first value of the
        // returned map becomes the allAction.
        Map<String, DataSourceWork> dataSourceWork = this.datasourceDesign2Work(dataSource);
        //至于dataSourceWork中有几个结果，为了保持原结构所以简单粗暴只取一个作为结果
        openWindowDefine.setTitle(openWindowTitle.getZh_CN())
                .setLanguage(openWindowLanguage)
                .setAllAction(dataSourceWork.values().stream().findFirst().orElse(null))
                .setApplyToArray(openWindowDesign.getApplyToArray())
                .setMultipleSelect(openWindowDesign.getMultipleSelect())
                .setSelectedFirstRow(openWindowDesign.getSelectedFirstRow());


        // Buttons and each button's backFills must be non-null lists, since both are iterated
        // without checks.
        List<ButtonDesign> buttons = openWindowDesign.getButtons();
        List<ButtonWork> buttonWorkList = new ArrayList<>();
        for (ButtonDesign button : buttons) {
            ButtonWork buttonWork = new ButtonWork();

            String type = button.getType();
            Multilingual buttonTitle = button.getTitle();

            // A missing title falls back to the default that MetaConstant.ButtonType holds for the
            // button's type. That type needs an entry there, or buttonTitle stays null and the
            // getZh_CN call below fails.
            if (buttonTitle == null) {
                Map<String, Multilingual> defaultTitleByType = MetaConstant.ButtonType.getDefaultTitleByType();
                buttonTitle = defaultTitleByType.get(type);
            }

            Map<String, Multilingual> buttonLanguage = new HashMap<>();
            buttonLanguage.put("title", buttonTitle);

            List<BackFill> backFills = button.getBackFills();
            // Each back-fill is adjusted in place by button type. A "submit" back-fill with key
            // "item_no" gets the value script selectedObject['item_no'], a "reset" back-fill gets
            // its type set to "reset", and any other type is left unchanged.
            for (BackFill backFill : backFills) {
                switch (type) {
                    case "submit":
                        String key = backFill.getKey();
                        backFill.setValueScript(String.format("selectedObject['%s']", key));
                        break;
                    case "reset":
                        backFill.setType("reset");
                        break;
                }
            }

            // All back-fills go into one ButtonAction, so every button ends up with exactly one
            // action.
            ButtonAction buttonAction = new ButtonAction();
            buttonAction.setBackFills(backFills);

            // The button id is the lowercased type, for example "Submit" becomes "submit".
            buttonWork.setId(button.getType().toLowerCase())
                    .setTitle(buttonTitle.getZh_CN())
                    .setActions(Lists.newArrayList(buttonAction))
                    .setLanguage(buttonLanguage);

            buttonWorkList.add(buttonWork);
        }

        openWindowDefine.setButtons(buttonWorkList);

        openWindowWork.setOpenWindowDefine(openWindowDefine);

        return openWindowWork;
    }

    /**
     * Removes every "esp_" occurrence from the action id ("esp_a_esp_b" becomes "a_b"), then asks
     * ESP for that API's metadata. The data keys are the business fields flagged is_datakey, and
     * the title is the zh_CN description. Sequence is set to 0, type to "ESP" and serviceName to
     * the stripped id. The returned map holds exactly one entry, keyed by the datasourceKey from
     * the ESP response.
     */
    public Map<String,DataSourceWork> datasourceDesign2Work(DataSourceDesign dataSourceDesign){
        DataSourceWork dataSourceWork = new DataSourceWork();

        String actionIdWithPrefix = dataSourceDesign.getActionId();
        String actionId = actionIdWithPrefix.replaceAll("esp_", "");
        List<ParamMapping> params = dataSourceDesign.getParams();

        //回调esp获取基础数据
        EspResponse actionInfo = espService.getApiInfoById(actionId);
        // The ESP response, its success part, its businessFields and its description are all read
        // directly, so each must be present.
        EspResponseSuccess espResponseSuccess = actionInfo.getEspResponseSuccess();
        List<EspResponseField> businessFields = espResponseSuccess.getBusinessFields();
        String datasourceKey = espResponseSuccess.getDatasourceKey();
        List<String> dataKeys = businessFields.stream().filter(field -> field.getIs_datakey())
                .map(field -> field.getData_name())
                .collect(Collectors.toList());


        Multilingual description = actionInfo.getDescription();
        Map<String, Multilingual> language = Maps.newHashMap();
        language.put("title", description);

        dataSourceWork.setActionId(actionId)
                .setDataKeys(dataKeys)
                .setTitle(description.getZh_CN())
                .setSequence(0)
                .setActionParams(params)
                .setServiceName(actionId)
                .setLanguage(language)
                .setType("ESP")
                .setAttachActions(dataSourceDesign.getAttachActions());

        Map<String,DataSourceWork> result = Maps.newHashMap();
        result.put(datasourceKey,dataSourceWork);
        return result;
    }

    /**
     * A plain field copy, with paras mapped to params, and no lookup.
     */
    public DataProcessorWork dataProcessorDesign2Work(DataProcessorDesign dataProcessorDesign) {
        DataProcessorWork dataProcessorWork = new DataProcessorWork();

        dataProcessorWork.setParams(dataProcessorDesign.getParas())
                .setType(dataProcessorDesign.getType())
                .setServiceName(dataProcessorDesign.getServiceName());

        return dataProcessorWork;
    }

    /**
     * Fills a missing title or description from the MetaConstant.DataFilterType defaults, but only
     * when the filter type is not blank. It gives the filter a fresh UUID code and uses the
     * filter's own data source name, or else the first entry of dataSourceNames, which then must
     * be non-empty.
     */
    public DataFilterWork dataFilterDesign2Work(DataFilterDesign dataFilterDesign, List<String> dataSourceNames) {
        DataFilterWork dataFilterWork = new DataFilterWork();

        Multilingual title = dataFilterDesign.getTitle();
        Multilingual description = dataFilterDesign.getDescription();

        String type = dataFilterDesign.getType();
        if(!Strings.isBlank(type)){
            if (title == null) {
                Map<String, Multilingual> defaultTitleByType = MetaConstant.DataFilterType.getDefaultTitleByType();
                title = defaultTitleByType.get(type);
            }

            if (description == null) {
                // This fallback reads the same default-title map as the title fallback, so a
                // defaulted description holds the same Multilingual value as a defaulted title.
                Map<String, Multilingual> defaultTitleByType = MetaConstant.DataFilterType.getDefaultTitleByType();
                description = defaultTitleByType.get(type);
            }
        }

        Map<String, Multilingual> language = Maps.newHashMap();
        language.put("title", title);
        language.put("description", description);

        // Both title and description must be non-null at this point, since their zh_CN text is
        // read here.
        dataFilterWork.setCode(UUID.randomUUID().toString())
                .setApiFilter(dataFilterDesign.getApiFilter())
                .setDefaultFilter(dataFilterDesign.getDefaultFilter())
                .setApiCondition(dataFilterDesign.getApiCondition())
                .setApplyTo(dataFilterDesign.getApplyTo())
                .setDescription(description.getZh_CN())
                .setTitle(title.getZh_CN())
                .setLanguage(language)
                .addDataSourceName(dataFilterDesign.getDataSourceName()==null?dataSourceNames.get(0):dataFilterDesign.getDataSourceName())
                .setRowSizeType(dataFilterDesign.getRowSizeType());
        
        return dataFilterWork;
    }
}
