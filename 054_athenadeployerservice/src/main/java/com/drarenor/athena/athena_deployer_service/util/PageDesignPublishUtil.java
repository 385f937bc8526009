/*
 * Turns a form and its page DSL into the JSON pieces a page publish needs.
 * handleComponentIdMapping maps the table name of the form's schema and of each direct child
 * schema to that table's field ids. handleDslInfo walks the DSL layout and collects one entry per
 * option of every SELECT or RADIO_GROUP component found in groups (main table) or column
 * definitions (child tables); getObjByArray then files each entry under every table whose field
 * ids include its fieldId. handleTbbTableInfo separately describes the form's tables and column
 * types, and handleLaunchProjectInfo copies state-transfer actions into a params object. All
 * methods are static and keep no state.
 */
package com.drarenor.athena.athena_deployer_service.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.constant.TbbDataTypeConstant;
import com.drarenor.athena.athena_deployer_service.domain.dsl.Dsl;
import com.drarenor.athena.athena_deployer_service.domain.dsl.component.AbstractComponent;
import com.drarenor.athena.athena_deployer_service.domain.form.Form;
import com.drarenor.athena.athena_deployer_service.domain.form.FormField;
import com.drarenor.athena.athena_deployer_service.domain.form.FormSchema;
import com.drarenor.athena.athena_deployer_service.domain.form.LaunchProject;
import com.drarenor.athena.dto.action.MultiLanguageDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.CollectionUtils;

public class PageDesignPublishUtil {

    /**
     * Component types whose options are collected; the match is exact and case-sensitive, and a
     * group or column with no type is skipped.
     */
    private static final List<String> COMPENT_TYPE = Arrays.asList("SELECT", "RADIO_GROUP");

    /**
     * Returns null when the form has no schema, and an empty map when no schema has fields; only
     * direct children are visited, not their children.
     */
    public static Map<String, List<String>> handleComponentIdMapping(Form form) {
        Map<String, List<String>> map = new HashMap<>();
        FormSchema formSchema = form.getFormSchema();
        if (formSchema == null) {
            return null;
        }
        addMappingField(formSchema, map);
        List<FormSchema> childs = formSchema.getChildren();
        if (!CollectionUtils.isEmpty(childs)) {
            for (FormSchema child : childs) {
                 addMappingField(child, map);
            }
        }
        return map;
    }

    /**
     * Adds tableName to fieldIds for one schema if it has fields; a schema without fields adds no
     * key, and a later schema with the same table name replaces the earlier list.
     */
    public static void addMappingField(FormSchema formSchema, Map<String, List<String>> map) {
        String userTableName = formSchema.getUserTableName();
        List<FormField> formFields = formSchema.getFields();
        if (!CollectionUtils.isEmpty(formFields)) {
            List<String> formIdList  = new ArrayList<>();
            for (FormField formField : formFields) {
                formIdList.add(formField.getFieldId());
            }
            map.put(userTableName, formIdList);
        }
    }

    /**
     * Returns an object without a dataI18n key when dsl is null or has no layout; otherwise
     * dataI18n is present, possibly holding empty arrays. The map is the table-to-field-id mapping
     * as built by handleComponentIdMapping.
     */
    public static JSONObject handleDslInfo(Dsl dsl, Map<String, List<String>> map) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        if (dsl == null) return jsonObject;
        List<AbstractComponent> layouts = dsl.getLayout();
        if (CollectionUtils.isEmpty(layouts)) {
            return jsonObject;
        } else {
            for (AbstractComponent layout : layouts) {
                if (layout == null) continue;
                // Both passes run on every component and append to the same array, so main-table
                // and child-table entries are mixed until getObjByArray splits them by fieldId.
                handleMainField(layout, jsonArray);
                handleChildField(layout, jsonArray);
            }
        }
        //处理dataI18n
        JSONObject dataI18n = getObjByArray(jsonArray, map);
        jsonObject.put("dataI18n", dataI18n);
        return jsonObject;
    }

    /**
     * Leaves params untouched unless needStatusAction is true and there is at least one state
     * transfer action.
     */
    public static void handleLaunchProjectInfo(JSONObject params, LaunchProject launchProject) {
        if (launchProject == null || !launchProject.getNeedStatusAction() || CollectionUtils.isEmpty(launchProject.getStateTransferAction())) {
            return;
        }
        params.put("launchProject", launchProject.getStateTransferAction());
    }

    /**
     * Each option of a matching group yields one entry; e.g. a group {type: SELECT, schema:
     * status, options: [{value: 1, lang: {title: T1}}, {value: 2, lang: {title: T2}}]} adds two
     * entries, both with fieldId status, with dataValue 1 and 2 and i18nMapping T1 and T2.
     */
    public static void handleMainField(AbstractComponent layout, JSONArray jsonArray) {
        //处理属于主表字段
        List<Map<String, Object>> groups = layout.getGroup();
        if (CollectionUtils.isEmpty(groups)) return;
        for (Map<String, Object> group : groups) {
            String type = (String) group.get("type");
            if (!COMPENT_TYPE.contains(type)) continue;
            List<Map<String, Object>> options = (List<Map<String, Object>>) group.get("options");
            // A matching group with no options list contributes nothing.
            if (options == null) continue;
            // The group's schema becomes the fieldId, which is what later ties the entry to a
            // table in getObjByArray.
            String schema = (String) group.get("schema");
            for(Map<String, Object> option : options) {
                JSONObject field = new JSONObject();
                field.put("fieldId", schema);
                field.put("dataValue", option.get("value"));
                Map<String, Object> lang = (Map<String, Object>) option.get("lang");
                field.put("i18nMapping", lang.get("title"));
                jsonArray.add(field);
            }
        }
    }

    /**
     * Same extraction as handleMainField, but over columnDefs, each holding a columns list whose
     * entries are read the way groups are.
     */
    public static void handleChildField(AbstractComponent layout, JSONArray jsonArray) {
        //处理属于子表的字段
        List<Map<String, Object>> columnDefs = layout.getColumnDefs();
        if (CollectionUtils.isEmpty(columnDefs)) return;
        for (Map<String, Object> columnDef : columnDefs) {
            List<Map<String, Object>> columns = (List<Map<String, Object>>) columnDef.get("columns");
            if (CollectionUtils.isEmpty(columns)) continue;
            for (Map<String, Object> column : columns) {
                String type = (String) column.get("type");
                if (!COMPENT_TYPE.contains(type)) continue;
                List<Map<String, Object>> options = (List<Map<String, Object>>) column.get("options");
                if (options == null) continue;
                String schema = (String) column.get("schema");
                for(Map<String, Object> option : options) {
                    JSONObject field = new JSONObject();
                    field.put("fieldId", schema);
                    field.put("dataValue", option.get("value"));
                    Map<String, Object> lang = (Map<String, Object>) option.get("lang");
                    field.put("i18nMapping", lang.get("title"));
                    jsonArray.add(field);
                }
            }
        }
    }

    /**
     * For each table, keeps the entries whose fieldId is in that table's list; e.g. map {orders:
     * [status], lines: [status, unit]} with entries for status and unit gives orders with the
     * status entry and lines with both. An entry matching no table is dropped, one matching
     * several appears under each, and a table with no match gets an empty array.
     */
    public static JSONObject getObjByArray(JSONArray jsonArray, Map<String, List<String>> map) {
        JSONObject returnJson = new JSONObject();
        for (String key : map.keySet()) {
            List<String> fieldIdList = map.get(key);
            JSONArray fieldArray = new JSONArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String fieldId = jsonObject.getString("fieldId");
                if (fieldIdList.contains(fieldId)) {
                    fieldArray.add(jsonObject);
                }
            }
            returnJson.put(key, fieldArray);
        }
        return returnJson;
    }
    /**
     * Returns an empty list when the form has no schema, otherwise a list holding exactly one
     * object for the main table: formId, tableNameCn from the zh_CN name (left out when the name
     * is null), tableName, schema and, when child schemas exist, child.
     */
    public static List<JSONObject> handleTbbTableInfo(Form form) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("formId", form.getFormId());
        MultiLanguageDTO multiLanguageDTO = form.getFormName();
        if (multiLanguageDTO != null) {
            jsonObject.put("tableNameCn", multiLanguageDTO.getZh_CN());
        }
        if (form.getFormSchema() == null) {
            return new ArrayList<>();
        }
        jsonObject.put("tableName", form.getFormSchema().getUserTableName());
        JSONArray schemaArray = new JSONArray();
        for (FormField formField : form.getFormSchema().getFields()) {
            JSONObject schemaJson = new JSONObject();
            schemaJson.put("title", formField.getFieldName());
            // Each field becomes {title, dataType, name}, with the field type converted by
            // TbbDataTypeConstant.transDateType.
            schemaJson.put("dataType", TbbDataTypeConstant.transDateType(formField.getFieldType()));
            schemaJson.put("name", formField.getFieldId());
            schemaArray.add(schemaJson);
        }
        jsonObject.put("schema", schemaArray);
        List<FormSchema> childs = form.getFormSchema().getChildren();
        if (!CollectionUtils.isEmpty(childs)) {
            JSONArray childArray = new JSONArray();
            for (FormSchema formSchema : childs) {
                JSONObject childJson = new JSONObject();
                childJson.put("tableName", formSchema.getUserTableName());
                List<FormField> formFields = formSchema.getFields();
                // A child schema without fields is still listed, with tableName but no schema key.
                if (!CollectionUtils.isEmpty(formFields)) {
                    JSONArray childSchemaArray = new JSONArray();
                    for (FormField formField : formFields) {
                        JSONObject schemaJson = new JSONObject();
                        schemaJson.put("title", formField.getFieldName());
                        schemaJson.put("dataType", TbbDataTypeConstant.transDateType(formField.getFieldType()));
                        schemaJson.put("name", formField.getFieldId());
                        childSchemaArray.add(schemaJson);
                    }
                    childJson.put("schema", childSchemaArray);
                }
                childArray.add(childJson);
            }
            jsonObject.put("child", childArray);
        }
        List<JSONObject> tableInfos = new ArrayList<>();
        tableInfos.add(jsonObject);
        return tableInfos;
    }
}
