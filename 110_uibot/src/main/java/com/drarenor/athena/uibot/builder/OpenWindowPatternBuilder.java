/*
 * Chooses which fields of a response root field a dialog-style task page shows. Fields named in
 * the page's role attention are used when that list is configured. Otherwise the code falls back
 * to every tagged field, and if none is tagged, to the data keys and then to all other fields. It
 * records on the build context whether the result follows field order (setIsOrder true) or the
 * configured list (false).
 */
package com.drarenor.athena.uibot.builder;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

/**
 * 任务卡建置器
 */
@Service("openWindowPatternBuilder")
public class OpenWindowPatternBuilder extends PageBuilderBase<TaskPageDefine> {

    /**
     * 任务卡标签键值为webplatform-business-DIALOG
     */
    @Override
    public String supportKey() {
        return "webplatform-business-DIALOG";
    }

    /**
     * Results are keyed by root name plus "." plus field name in a LinkedHashMap, so insertion
     * order is kept and a field reached twice appears once. Example: role attention
     * ["qty","price"], root "data", "price" among the hidden words: the result is only data.qty
     * and isOrder is false.
     */
    @Override
    public List<MetadataField> getShowFields(BuildContext buildContext, List<String> dataKeys,
                                             MetadataField rootField, TaskPageDefine pageDefine) {
        Map<String, MetadataField> needShowFields = new LinkedHashMap<>();
        Map<String, MetadataField> fieldMap = rootField.getFieldMap();
        int i = 0;
        ExecuteContext executeContext = buildContext.getExecuteContext();
        List<Object> apiMetadataStr = Lists.newArrayList();
        // The whole key set is passed as a single element of the list handed to getWordsByAbility.
        apiMetadataStr.add(fieldMap.keySet());
        // 获取不显示字段
        List<String> notShowWords = showFieldService
                .getWordsByAbility(executeContext, apiMetadataStr, buildContext.getQueryResultSet(), pageDefine);

        Map<String, MetadataField> needShowDataKeys = new LinkedHashMap<>();
        if (CollectionUtils.isNotEmpty(dataKeys) && CollectionUtils.isEmpty(pageDefine.getRoleAttention())) {
            for (String dataKey : dataKeys) {
                if (fieldMap.containsKey(dataKey) && fieldMap.get(dataKey).getTagDefinitions() != null) {
                    needShowDataKeys.put(rootField.getName() + "." + dataKey, fieldMap.get(dataKey));
                }
            }
        }

        // i is set as soon as the list is non-empty, even if every name is hidden or absent, so
        // such a list gives an empty result rather than the fallback.
        if (CollectionUtils.isNotEmpty(pageDefine.getRoleAttention())) {
            i++;
            for (String fieldName : pageDefine.getRoleAttention()) {
                if (fieldMap.containsKey(fieldName) && !notShowWords.contains(fieldName)) {
                    needShowFields.put(rootField.getName() + "." + fieldName, fieldMap.get(fieldName));
                }
            }
        }

        if (i == 0) {
            buildContext.setIsOrder(true);
            List<String> showDataProperties = new ArrayList<>();
            // The map step runs only to copy each key into showDataProperties; the collected list
            // is discarded.
            fieldMap.entrySet().stream().map(m -> showDataProperties.add(m.getKey())).collect(Collectors.toList());
            for (String fieldName : showDataProperties) {
                if (fieldMap.containsKey(fieldName) &&
                        fieldMap.get(fieldName).getTagDefinitions() != null && !notShowWords.contains(fieldName)) {
                    needShowFields.put(rootField.getName() + "." + fieldName, fieldMap.get(fieldName));
                }
            }
            // Second fallback, reached when no visible field has tag definitions: data keys go in
            // first without a hidden-word check, then the remaining non-hidden fields.
            if (needShowFields.size() == 0) {
                if (CollectionUtils.isNotEmpty(dataKeys)) {
                    for (String dataKey : dataKeys) {
                        if (fieldMap.containsKey(dataKey)) {
                            needShowFields.put(rootField.getName() + "." + dataKey, fieldMap.get(dataKey));
                        }
                    }
                }
                for (String fieldName : showDataProperties) {
                    if (fieldMap.containsKey(fieldName)
                            && !needShowFields.containsKey(rootField.getName() + "." + fieldName) && !notShowWords.contains(fieldName)) {
                        needShowFields.put(rootField.getName() + "." + fieldName, fieldMap.get(fieldName));
                    }
                }
            }
        } else {
            // Runs only on the role-attention path, handing the page define, the map and the root
            // field to the customize-tag service.
            customizeTagSetByActivityConfigsService.getCustomizeTagFieldNotExist(pageDefine, needShowFields, rootField);
            buildContext.setIsOrder(false);
        }

        return new ArrayList<>(needShowFields.values());
    }
}
