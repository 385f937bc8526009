/*
 * Selects the fields a solve-type task card shows for one response root field. After fetching the
 * hidden words, it merges fields from the show metadatas, tagged data keys, previous performer,
 * subject matter targets, subject matter, its properties and role attention, in that order. When
 * none of the counted sources is configured, it falls back to all non-object fields. Several
 * fields are then appended whichever path ran, and the map goes to
 * showFieldService.refreshObjectField, whose list is returned.
 */
package com.drarenor.athena.uibot.builder;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.domain.ShowMetadata;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.service.dealWithService.AnalyseSubmitActionFieldService;
import com.drarenor.athena.uibot.service.dealWithService.EditRangeService;
import com.drarenor.athena.uibot.service.dealWithService.GroupSettingService;
import com.drarenor.athena.uibot.service.dealWithService.ShowFieldService;
import com.drarenor.athena.uibot.tag.interpreter.OrderTagInterpreter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 任务卡建置器
 */
@Service("solveTaskPatternBuilder")
public class SolveTaskPatternBuilder extends PageBuilderBase<TaskPageDefine> {

    @Autowired
    EditRangeService editRangeService;

    @Autowired
    AnalyseSubmitActionFieldService analyseSubmitActionFieldService;

    @Autowired
    GroupSettingService groupSettingService;

    @Autowired
    OrderTagInterpreter orderTagInterpreter;

    @Autowired
    ShowFieldService showFieldService;

    /**
     * 任务卡标签键值为webplatform-business-solve-2.0
     */
    @Override
    public String supportKey() {
        return "webplatform-business-solve-2.0";
    }


    /**
     * 生成showMetadata
     */
    @Override
    public ShowMetadata createShowMetadata(ExecuteContext context, TaskPageDefine ruleDefine, String actionId, ApiMetadata apiMetadata, QueryResultSet prepareDataResult) {
        // Adds nothing of its own; it only delegates to the base class.
        return super.createShowMetadata(context, ruleDefine, actionId, apiMetadata, prepareDataResult);
    }

    /**
     * 生成展示字段集合
     *
     * @param dataKeys    数据key
     * @param rootField   根据返回字段
     * @param pageDefine  页面定义
     * @return 展示字段集合
     */
    @Override
    public List<MetadataField> getShowFields(BuildContext buildContext, List<String> dataKeys,
                                             MetadataField rootField, TaskPageDefine pageDefine) {
        ExecuteContext executeContext = buildContext.getExecuteContext();
        Map<String, MetadataField> needShowFields = new LinkedHashMap<>();
        Map<String, MetadataField> fieldMap = rootField.getFieldMap();
        // Counts the sources that were configured; zero selects the fallback below and also
        // decides setIsOrder.
        int i = 0;
        List<Object> apiMetadataStr = new ArrayList<>();
        // The whole key set is a single element of the list given to getWordsByAbility.
        apiMetadataStr.add(fieldMap.keySet());
        // 获取不显示字段
        List<String> notShowWords = showFieldService.
                getWordsByAbility(executeContext, apiMetadataStr, buildContext.getQueryResultSet(), pageDefine);

        //1.看showMetaData是否存在
        if (CollectionUtils.isNotEmpty(pageDefine.getShowMetadatas())) {
            viewWordsService.analyseShowViewWords(pageDefine, rootField, notShowWords, needShowFields);
            // Show metadatas count only when analyseShowViewWords actually put something into the
            // map.
            if (MapUtils.isNotEmpty(needShowFields)) {
                i++;
            }
        }

        //加入dataKeys中带标签的字段（跳过_seq结尾的）
        if (CollectionUtils.isNotEmpty(dataKeys)) {
            for (String dataKey : dataKeys) {
                // A key such as "line_seq" is skipped even when tagged; other data keys are not
                // checked against the hidden words and do not change i.
                if(dataKey.endsWith("_seq")){
                    continue;
                }
                if (fieldMap.containsKey(dataKey) && fieldMap.get(dataKey).getTagDefinitions() != null) {
                    needShowFields.put(rootField.getName() + "." + dataKey, fieldMap.get(dataKey));
                }
            }
        }

        if (CollectionUtils.isNotEmpty(pageDefine.getPrePerformer())) {
            i++;
            for (String fieldName : pageDefine.getPrePerformer()) {
                if (!notShowWords.contains(fieldName)) {
                    showFieldService.addShowFieldByFullName(fieldName, rootField, needShowFields);
                }
            }
        } else if (fieldMap.containsKey("activity__prePerformer_Id")) {
            // This fallback for an unconfigured previous performer does not increment i and skips
            // the hidden-word check; the name field is added only together with the id.
            needShowFields.put(rootField.getName() + ".activity__prePerformer_Id",
                    fieldMap.get("activity__prePerformer_Id"));
            if (fieldMap.containsKey("activity__prePerformer_Name")) {
                needShowFields.put(rootField.getName() + ".activity__prePerformer_Name",
                        fieldMap.get("activity__prePerformer_Name"));
            }
        }

        // Each configured list increments i even if every name in it is hidden, so an all-hidden
        // configuration still blocks the fallback.
        if (CollectionUtils.isNotEmpty(pageDefine.getSubjectMatterTargets())) {
            i++;
            for (String fieldName : pageDefine.getSubjectMatterTargets()) {
                if (!notShowWords.contains(fieldName)) {
                    showFieldService.addShowFieldByFullName(fieldName, rootField, needShowFields);
                }
            }
        }

        if (CollectionUtils.isNotEmpty(pageDefine.getSubjectMatter())) {
            i++;
            for (String fieldName : pageDefine.getSubjectMatter()) {
                if (!notShowWords.contains(fieldName)) {
                    showFieldService.addShowFieldByFullName(fieldName, rootField, needShowFields);
                }
            }
        }

        if (CollectionUtils.isNotEmpty(pageDefine.getSubjectMatterProperties())) {
            i++;
            for (String fieldName : pageDefine.getSubjectMatterProperties()) {
                if (!notShowWords.contains(fieldName)) {
                    showFieldService.addShowFieldByFullName(fieldName, rootField, needShowFields);
                }
            }
        }

        if (CollectionUtils.isNotEmpty(pageDefine.getRoleAttention())) {
            i++;
            for (String fieldName : pageDefine.getRoleAttention()) {
                if (!notShowWords.contains(fieldName)) {
                    showFieldService.addShowFieldByFullName(fieldName, rootField, needShowFields);
                }
            }
        }

        // 未配置任何展示字段时，取所有非object属性
        if (i == 0) {
            // Example: nothing came from the show metadatas and all five lists are empty, so i is
            // 0; with fields a (string), b (object) and c (hidden), only a is added and isOrder is
            // true.
            buildContext.setIsOrder(true);
            List<String> showDataProperties = new ArrayList<>();
            // The map step runs only to copy each key into showDataProperties; the collected list
            // is discarded.
            fieldMap.entrySet().stream().map(m -> showDataProperties.add(m.getKey())).collect(Collectors.toList());
            for (String fieldName : showDataProperties) {
                if (!notShowWords.contains(fieldName) && !"object".equals(fieldMap.get(fieldName).getDataType())) {
                    showFieldService.addShowFieldByFullName(fieldName, rootField, needShowFields);
                }
            }

            // If nothing was added, every non-hidden field is put directly, object ones included,
            // without going through addShowFieldByFullName.
            if (MapUtils.isEmpty(needShowFields)) {
                for (String fieldName : showDataProperties) {
                    if (!notShowWords.contains(fieldName)) {
                        needShowFields.put(rootField.getName() + "." + fieldName, fieldMap.get(fieldName));
                    }
                }
            }
        } else {
            buildContext.setIsOrder(false);
        }
        // From here on, fields are added whichever path ran; check_result and plan_type ignore the
        // hidden words, and the recommend reason goes in only together with plan_type.
        if (fieldMap.containsKey("check_result")) {
            needShowFields.put(rootField.getName() + ".check_result", fieldMap.get("check_result"));
        }
        if (fieldMap.containsKey("plan_type")) {
            needShowFields.put(rootField.getName() + ".plan_type", fieldMap.get("plan_type"));
            if (fieldMap.containsKey("UIBOT_PLAN_TYPE_RECOMMEND_REASON")) {
                needShowFields.put(rootField.getName() + ".UIBOT_PLAN_TYPE_RECOMMEND_REASON",
                        fieldMap.get("UIBOT_PLAN_TYPE_RECOMMEND_REASON"));
            }
        }

        //从顶层的subFields中拿到uiBot为Y且打了标签的字段进行展示
        for (MetadataField subField : rootField.getSubFields()) {
            // The key check keeps an entry added earlier from being replaced by the sub field
            // object.
            if ("Y".equals(subField.getUiBot()) && CollectionUtils.isNotEmpty(subField.getTagDefinitions()) && !needShowFields.containsKey(rootField.getName() + "." + subField.getName())) {
                needShowFields.put(rootField.getName() + "." + subField.getName(), subField);
            }
        }

        // Task type 89 gets the three data_uniformity fields; each is put under its prefixed name
        // only when that key is absent, taking the field map's entry for the bare name.
        if (executeContext.getTaskType() != null && executeContext.getTaskType().intValue() == 89) {
            String[] abnormalFieldArr = {"data_uniformity_optType", "data_uniformity_lastModifyTime", "data_uniformity_dealType"};
            for (String abnormalField : abnormalFieldArr) {
                if (!needShowFields.containsKey(rootField.getName() + "." + abnormalField)) {
                    needShowFields.put(rootField.getName() + "." + abnormalField, fieldMap.get(abnormalField));
                }
            }
        }

        // Runs after every other source on both paths, so the customize-tag service sees the
        // complete map.
        customizeTagSetByActivityConfigsService.getCustomizeTagFieldNotExist(pageDefine, needShowFields, rootField);
        // The returned list comes from refreshObjectField rather than from the map's values, so
        // its content and order are decided there.
        List<MetadataField> needShowFields_ok = showFieldService.refreshObjectField(executeContext, needShowFields, rootField, buildContext.getQueryResultSet(), pageDefine);
        return needShowFields_ok;
    }

}
