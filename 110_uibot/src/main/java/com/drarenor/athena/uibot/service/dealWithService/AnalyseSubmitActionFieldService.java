/*
 * Copies request-field definitions from submit actions' metadata into the master query metadata's
 * response tree, so that action parameters pointing at response paths can be resolved.
 * submitMetadataFiledToGetMetadata walks the submit actions, handling combined actions first by
 * recursion. For each action it keeps the parameters whose values do not already appear as
 * response paths and passes them to appendActionParamBySubmitMetadata. That method loads the
 * action's metadata and finds each parameter's field among its request fields. It then locates the
 * parent object's sub-field list in the master response tree and appends the field there unless
 * one with the same name and data type exists, changing the master metadata in place.
 */
package com.drarenor.athena.uibot.service.dealWithService;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.Action;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.domain.ActionParameterMapping;
import com.drarenor.athena.uibot.metadata.MetadataService;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.service.DefaultTagUtils;
import com.drarenor.athena.uibot.util.ApiMetadataUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AnalyseSubmitActionFieldService {

    @Autowired
    MetadataService metadataService;


    /**
     * An action without parameters is skipped only after its combined actions are processed, so
     * nested actions are still handled when the parent has none. masterMetadata must be non-null,
     * because its response fields are read for every action that has parameters.
     */
    public void submitMetadataFiledToGetMetadata(ExecuteContext executeContext,ApiMetadata masterMetadata, List<SubmitAction> submitActions) {
        if (CollectionUtils.isEmpty(submitActions)) {
            return;
        }
        for (SubmitAction submitAction : submitActions) {
            if (CollectionUtils.isNotEmpty(submitAction.getCombineActions())) {
                this.submitMetadataFiledToGetMetadata(executeContext,masterMetadata, submitAction.getCombineActions());
            }
            if(CollectionUtils.isEmpty(submitAction.getActionParams())){
                continue;
            }

            List<ActionParameterMapping> appendActionParams = findAppendActionParam(submitAction.getActionParams(), masterMetadata.getResponseFields());

            appendActionParamBySubmitMetadata(appendActionParams, executeContext, submitAction, masterMetadata);
        }
    }

    /**
     * Keeps each parameter for which matchActionParamAndMasterMetadata answers true, in input
     * order; path building starts from an empty parent name.
     */
    private List<ActionParameterMapping> findAppendActionParam(List<ActionParameterMapping> actionParams, List<MetadataField> masterMetadataResponseFields) {
        List<ActionParameterMapping> appendActionParams = new ArrayList<>();
        for (ActionParameterMapping actionParam : actionParams) {
            if (matchActionParamAndMasterMetadata("",masterMetadataResponseFields, actionParam)) {
                appendActionParams.add(actionParam);
            }
        }
        return appendActionParams;
    }

    /**
     * Answers false when the parameter's type is GET_ACTION_RESPONSE and its value equals the path
     * of a response field at this level, and true for parameters of any other type. Object fields
     * are searched recursively with their path as the new parent, and the recursion's answer is
     * held in status. A null field list yields true.
     */
    private boolean matchActionParamAndMasterMetadata(String parentPathName,List<MetadataField> masterMetadataResponseFields, ActionParameterMapping actionParam) {
        boolean status = true;
        if (masterMetadataResponseFields != null){
            for (MetadataField metadataField : masterMetadataResponseFields) {
                String pathFieldName = ApiMetadataUtil.pathFieldName(parentPathName,metadataField);
                if ("object".equals(metadataField.getDataType())) {
                    status = matchActionParamAndMasterMetadata(pathFieldName,metadataField.getSubFields(), actionParam);
                }
                if ("GET_ACTION_RESPONSE".equals(actionParam.getType()) && pathFieldName.equals(actionParam.getValue())){
                    return false;
                }
            }
        }
        return status;
    }

    /**
     * Only GET_ACTION_RESPONSE and ACTIVE_ROW parameters are applied; the filter always keeps
     * ACTIVE_ROW ones, and respFieldsNotContains keeps a second copy out of the parent's list.
     */
    private void appendActionParamBySubmitMetadata(List<ActionParameterMapping> appendActionParams, ExecuteContext executeContext, Action submitAction, ApiMetadata masterMetadata) {
        if(CollectionUtils.isEmpty(appendActionParams)){
            return;
        }
        ApiMetadata submitMetadata = null;
        // Only actions in category ESP have metadata loaded; for any other category, or when the
        // service returns null, no parameter is applied.
        if ("ESP".equals(submitAction.getCategory())) {
            submitMetadata = metadataService.getMetadata(executeContext.getLocale(),submitAction.getActionId());
        }
        if (submitMetadata == null){
            return;
        }
        for (ActionParameterMapping actionParam : appendActionParams) {
            if ("GET_ACTION_RESPONSE".equals(actionParam.getType()) || "ACTIVE_ROW".equals(actionParam.getType())) {
                // The whole parameter value is matched as a path among the submit metadata's
                // request fields.
                MetadataField submitMetadataField = findActionParamFiledBySubmitMetadata("", submitMetadata.getRequestFields(), actionParam.getValue());
                if (submitMetadataField != null){
                    // The parent path is the value up to its last dot: for example,
                    // order.lines.qty gives order.lines, whose sub-field list in the master
                    // response tree is returned. A value without a dot is used whole.
                    List<MetadataField> masterMetadataFields = appendSubmitMetadataFiledToGetMetadata("", masterMetadata.getResponseFields(), StringUtils.substringBeforeLast(actionParam.getValue(), "."));
                    // The isNotEmpty test also keeps add away from a null sub-field list and from
                    // the immutable empty list returned when no parent matches.
                    if (CollectionUtils.isNotEmpty(masterMetadataFields) && respFieldsNotContains(submitMetadataField, masterMetadataFields)){
                        // The submit field object itself receives data-type tag definitions and
                        // goes into the master list, so both metadata trees now hold the same
                        // instance.
                        submitMetadataField.setTagDefinitions(DefaultTagUtils.createDataTypeTagDefinitions(submitMetadataField));
                        masterMetadataFields.add(submitMetadataField);
                    }
                }

            }
        }

    }

    /**
     * Fields match only when both name and data type are equal, compared null-safely; a field with
     * the same name but another type counts as absent and is appended.
     */
    private boolean respFieldsNotContains(MetadataField submitMetadataField, List<MetadataField> masterMetadataFields) {

        Optional<MetadataField> optional = masterMetadataFields.stream()
                .filter(masterMetadataField -> StringUtils.equals(submitMetadataField.getName(), masterMetadataField.getName()) && StringUtils.equals(submitMetadataField.getDataType(), masterMetadataField.getDataType()))
                .findFirst();
        return !optional.isPresent();
    }


    /**
     * Depth-first search returning the first field whose path equals filedName, or null. A field's
     * own path is tested before its sub-fields, and nested calls pass the object field's name, not
     * its full path, as the parent.
     */
    private MetadataField findActionParamFiledBySubmitMetadata(String subFieldName, List<MetadataField> metadataFields, String filedName) {
        for (MetadataField metadataField : metadataFields) {
            String pathFieldName = ApiMetadataUtil.pathFieldName(subFieldName,metadataField);
            if (pathFieldName.equals(filedName)){
               return metadataField;
            }
            if ("object".equals(metadataField.getDataType())){
                MetadataField returnMetadataField = findActionParamFiledBySubmitMetadata(metadataField.getName(), metadataField.getSubFields(), filedName);
                if (returnMetadataField != null){
                    return returnMetadataField;
                }
            }
        }
        return null;
    }

    /**
     * Same walk as findActionParamFiledBySubmitMetadata, but returns the matched field's sub-field
     * list, which the caller appends to. A nested result counts only when it is non-empty, so an
     * empty or null sub-field list lets the search go on to later fields; no match gives an empty
     * list.
     */
    private List<MetadataField> appendSubmitMetadataFiledToGetMetadata(String subFieldName, List<MetadataField> metadataFields, String filedName) {
        for (MetadataField metadataField : metadataFields) {
            String pathFieldName = ApiMetadataUtil.pathFieldName(subFieldName,metadataField);
            if (pathFieldName.equals(filedName)){
                return metadataField.getSubFields();
            }
            if ("object".equals(metadataField.getDataType())){
                List<MetadataField> returnMetadataField = appendSubmitMetadataFiledToGetMetadata(metadataField.getName(), metadataField.getSubFields(), filedName);
                if (CollectionUtils.isNotEmpty(returnMetadataField)){
                    return returnMetadataField;
                }
            }
        }
        return Collections.emptyList();

    }


}
