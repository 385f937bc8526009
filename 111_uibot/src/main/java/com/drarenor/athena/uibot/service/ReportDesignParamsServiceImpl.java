/*
 * Builds a dynamic parameter form for a report from its design parameter records. Each record
 * becomes a MetadataField whose tag definition names an interpreter derived from its show type
 * code. The fields are nested under one object field named after the report id, which the
 * component tag interpreter turns into the single layout component. Each record's default value is
 * placed in page data under that same report id. createCusComponent runs a single record through
 * the field interpreter instead of building a whole form.
 */
package com.drarenor.athena.uibot.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.GroupMetadataField;
import com.drarenor.athena.uibot.domain.RelationTag;
import com.drarenor.athena.uibot.domain.core.ReportGlobalConstant;
import com.drarenor.athena.uibot.domain.po.ReportDesignParamsPO;
import com.drarenor.athena.uibot.interpreter.ComponentTagInterpreter;
import com.drarenor.athena.uibot.interpreter.FieldInterpreter;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.SelectDefinition;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 以报表参数的显示类型(标签解释器)构建参数表单
 */
@Service
public class ReportDesignParamsServiceImpl implements ReportDesignParamsService {

    /**
     * Page code set on each execute context that this service builds.
     */
    private static final String TASK_DETAIL = "task-detail";

    /**
     * Show type code that makes createMetadataField build a select tag with options instead of a
     * data-type tag.
     */
    private static final String SELECT_INTERPRETER = "selectInterpreter";

    @Autowired
    private ComponentTagInterpreter componentTagInterpreter;

    @Autowired
    private FieldInterpreter fieldInterpreter;

    @Override
    public DynamicForm getDynamicForm(List<ReportDesignParamsPO> data, String reportId, AuthoredUser user, RelationTag relationTag) {
        DynamicForm dynamicForm = new DynamicForm();
        BuildContext buildContext = new BuildContext();
        ExecuteContext executeContext = new ExecuteContext();
        executeContext.setPageCode(TASK_DETAIL);
        executeContext.setRelationTag(relationTag);
        buildContext.setExecuteContext(executeContext);

        MetadataField mainField = new MetadataField();
        mainField.setDataType("object");
        mainField.setName(reportId);
        mainField.setCanEdit(true);
        // Each sub field takes reportId as its path, the same string as the parent's name;
        // buildContext is passed to each one before its ApiMetadata is set.
        mainField.setSubFields(data.stream().map(po -> createMetadataField(po, buildContext, reportId, user)).collect(Collectors.toList()));
        GroupMetadataField groupMetadataField = new GroupMetadataField();
        groupMetadataField.setMetadataFields(mainField.getSubFields());
        ApiMetadata apiMetadata = new ApiMetadata();
        apiMetadata.setResponseFields(Lists.newArrayList(mainField));
        // API metadata is attached only now, after the sub fields are built, so
        // createMetadataField runs against a context that has no API metadata yet.
        buildContext.setApiMetadata(apiMetadata);

        // The whole form is one component, built from the main object field and its single group.
        AbstractComponent component = componentTagInterpreter.componentInterpreter(mainField, Lists.newArrayList(groupMetadataField), buildContext, apiMetadata);
        dynamicForm.setLayout(Lists.newArrayList(component));
        dynamicForm.setExecuteContext(executeContext);
        Map<String, Object> valueMap = Maps.newHashMap();
        // Keys use String.valueOf, so a null paramsCode becomes the key "null". With duplicate
        // codes the last record's default wins, because HashMap.put overwrites the earlier value.
        data.forEach(po -> valueMap.put(String.valueOf(po.getParamsCode()), po.getDefaultValue()));
        Map<String, Object> pageData = Maps.newHashMap();
        // Values are nested under reportId, mirroring the main field's name; for example, reportId
        // "R1" and one record p1 with default 5 give {"R1": {"p1": 5}}.
        pageData.put(reportId, valueMap);
        dynamicForm.setPageData(pageData);
        return dynamicForm;
    }

    @Override
    public DynamicForm getDefaultDynamicForm(String reportId) {
        // An empty record list still gives one layout component, for an object field with no sub
        // fields, and page data {reportId: {}}; the user and relation tag are null.
        return getDynamicForm(Lists.newArrayList(), reportId, null, null);
    }

    @Override
    public AbstractComponent createCusComponent(ReportDesignParamsPO designParamsPO, BuildContext buildContext, String bePath, AuthoredUser user) {
        // bePath is passed as the reportId argument, so it becomes the path of the field.
        return fieldInterpreter.interpreterTag(createMetadataField(designParamsPO, buildContext, bePath, user), buildContext);
    }

    @Override
    public MetadataField createMetadataField(ReportDesignParamsPO e, BuildContext buildContext, String reportId, AuthoredUser user) {
        // A null showTypeCode falls back to "typeStringTagInterpreter"; any other value is used
        // through its toString.
        String interpreter = Objects.toString(e.getShowTypeCode(), "typeStringTagInterpreter");
        // Looks up the interpreter's data type in REPORT_PARAMS_DATATYPE and falls back to
        // "string" when the key is absent; MapUtils.getString also returns that default for a null
        // map.
        String dataType = MapUtils.getString(ReportGlobalConstant.REPORT_PARAMS_DATATYPE, interpreter, "string");
        MetadataField metadataField = new MetadataField();
        metadataField.setDataType(dataType);
        // A null paramsCode gives the name "null", the same key that getDynamicForm uses in page
        // data.
        metadataField.setName(String.valueOf(e.getParamsCode()));
        metadataField.setDescription(Objects.toString(e.getParamsName(), ""));
        metadataField.setPath(reportId);
        metadataField.setCanEdit(true);

        TagDefinition tagDefinition;
        if (SELECT_INTERPRETER.equals(interpreter)) {
            SelectDefinition selectDefinition = new SelectDefinition();
            selectDefinition.setCode("SELECT");
            selectDefinition.setCategory("BUSINESS");
            String options = Objects.toString(e.getParamsAttr(), "");
            // Only an attribute that starts with '[' after trimming is parsed as a JSON list of
            // options; for example, "  [..]" is parsed, while "{..}" or an empty value leaves
            // options unset.
            if (StringUtils.startsWith(StringUtils.trim(options), "[")) {
                selectDefinition.setOptions(JsonUtils.jsonToObject(options, List.class));
            }
            tagDefinition = selectDefinition;
        } else {
            tagDefinition = new TagDefinition();
            // Code derived from the data type; for example, "string" gives TYPE_STRING.
            tagDefinition.setCode("TYPE_" + dataType.toUpperCase());
            tagDefinition.setCategory("DATATYPE");
        }
        // Both branches record the resolved interpreter, so select tags name selectInterpreter and
        // all other tags name their show type code or the string default.
        tagDefinition.setInterpreterServiceName(interpreter);
        metadataField.setTagDefinitions(Lists.newArrayList(tagDefinition));
        return metadataField;
    }
}
