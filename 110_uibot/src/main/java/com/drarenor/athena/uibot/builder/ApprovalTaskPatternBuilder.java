/*
 * Builds the show fields for approval task pages, registered under the key
 * "webplatform-business-approval-2.0". getShowFields first asks ShowFieldService which field names
 * this ability must hide. It then takes one of two paths. When the page's configured show metadata
 * produce fields, those fields are used in configured order. Otherwise each sub-field of the root
 * is expanded through the tag display range service. Each path also records its choice on the
 * BuildContext through setIsOrder, which is set to true on the fallback path and false on the
 * configured path.
 */
package com.drarenor.athena.uibot.builder;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.domain.ShowMetadata;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("approvalTaskPatternBuilder")
public class ApprovalTaskPatternBuilder extends PageBuilderBase<TaskPageDefine> {
    private final static Logger log = LoggerFactory.getLogger(ApprovalTaskPatternBuilder.class);

    @Autowired
    ThemeMapService themeMapService;

    @Override
    @Autowired
    public String supportKey() {
        return "webplatform-business-approval-2.0";
    }


    @Override
    public ShowMetadata createShowMetadata(ExecuteContext executeContext, TaskPageDefine pageDefine, String actionId, ApiMetadata apiMetadata, QueryResultSet queryResultSet) {
        // This override only delegates, so the base builder's show-metadata construction applies
        // unchanged.
        return super.createShowMetadata(executeContext, pageDefine, actionId, apiMetadata, queryResultSet);
    }

    @Override
    public List<MetadataField> getShowFields(BuildContext buildContext, List<String> dataKeys, MetadataField rootField, TaskPageDefine pageDefine) {
        ExecuteContext executeContext = buildContext.getExecuteContext();
        Map<String, MetadataField> needShowFields = new LinkedHashMap<>();

        Map<String, MetadataField> fieldMap = rootField.getFieldMap();
        boolean isOrder = false;
        //公用API得到欄位獲得被過濾欄位
        List<Object> apiMetadataStr = new ArrayList<>();
        // The whole key set goes in as a single element, so the list has one entry, a Set, rather
        // than one entry per field name.
        apiMetadataStr.add(fieldMap.keySet());
        List<String> notShowWords = showFieldService.getWordsByAbility(executeContext, apiMetadataStr, buildContext.getQueryResultSet(), pageDefine);
        if (CollectionUtils.isNotEmpty(pageDefine.getShowMetadatas())) {
            // This call fills needShowFields as an output map and receives the hidden names so it
            // can leave them out. A non-empty result switches to the configured-order path.
            viewWordsService.analyseShowViewWords(pageDefine, rootField, notShowWords, needShowFields);
            if (MapUtils.isNotEmpty(needShowFields)) {
                isOrder = true;
            }
        }
        if (!isOrder) {
            buildContext.setIsOrder(true);
            List<MetadataField> newShowFields = new ArrayList<>();
            if (CollectionUtils.isNotEmpty(rootField.getSubFields())) {
                for (MetadataField responseField : rootField.getSubFields()) {
                    // Sub-fields whose name is in notShowWords are skipped. Each remaining one may
                    // expand to zero or more fields.
                    if (!notShowWords.contains(responseField.getName())) {
                        List<MetadataField> needShowSubFields = tagDisplayRangeService.getShowTagFields(executeContext, responseField, buildContext.getQueryResultSet(), pageDefine);
                        if (needShowSubFields.size() > 0) {
                            newShowFields.addAll(needShowSubFields);
                        }
                    }
                }
                // When an object-typed root with tag definitions ends with nothing to show, every
                // sub-field is returned unfiltered. This includes the ones listed in notShowWords.
                if ("object".equals(rootField.getDataType()) && newShowFields.size() == 0 && CollectionUtils.isNotEmpty(rootField.getTagDefinitions())) {
                    newShowFields.addAll(rootField.getSubFields());
                }
            }
            return newShowFields;
        } else {
            //配置了需要显示的元数据字段才会触发
            customizeTagSetByActivityConfigsService.getCustomizeTagFieldNotExist(pageDefine, needShowFields, rootField);
            buildContext.setIsOrder(false);
            // isOrder becomes true only after show metadata were found non-empty at the earlier
            // check. The refresh branch below is therefore reached only if they are empty by the
            // time of this check.
            if (CollectionUtils.isNotEmpty(pageDefine.getShowMetadatas())) {
                return new ArrayList<>(needShowFields.values());
            } else {
                List<MetadataField> needShowFields_ok = showFieldService.refreshObjectField(executeContext, needShowFields,
                        rootField, buildContext.getQueryResultSet(), pageDefine);
                return needShowFields_ok;
            }
        }
    }

}
