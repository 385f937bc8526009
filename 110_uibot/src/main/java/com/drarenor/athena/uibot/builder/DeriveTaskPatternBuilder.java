/*
 * Builder for derive-process task pages that reuses ProcessTaskPatternBuilder's show metadata. It
 * then adds a navigation tag to relation fields, but only when the backlog BPM data holds both
 * derive-relation keys. Each subfield named with a __subTask suffix is paired with the relation
 * field named by its stripped name. That relation field gets a NAVIGATE_SUB_TASK tag in place on
 * apiMetadata. The returned ShowMetadata is the base result unchanged.
 */
package com.drarenor.athena.uibot.builder;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.domain.ShowMetadata;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

@Service("deriveTaskPatternBuilder")
public class DeriveTaskPatternBuilder extends ProcessTaskPatternBuilder{
    @Override
    public String supportKey() {
        return "webplatform-derive-process-2.0";
    }

    @Override
    public ShowMetadata createShowMetadata(ExecuteContext executeContext, TaskPageDefine pageDefine, String actionId,
                                           ApiMetadata apiMetadata, QueryResultSet queryResultSet) {

        ShowMetadata showMetadata = super.createShowMetadata(executeContext, pageDefine, actionId, apiMetadata, queryResultSet);
        if (apiMetadata != null && !CollectionUtils.isEmpty(apiMetadata.getResponseFields())
                && executeContext.getTaskWithBacklogData() != null
            && executeContext.getTaskWithBacklogData().getBpmData() != null
            && executeContext.getTaskWithBacklogData().getBpmData().containsKey("__DERIVE_TASK_RELATION_UNIKEYS")
            && executeContext.getTaskWithBacklogData().getBpmData().containsKey("__DERIVE_TASK_RELATION")) {
           // Subfields of all response fields are flattened into one list, so each response
           // field's subFields must be non-null.
           List<MetadataField> allMetadataFields = apiMetadata.getResponseFields().stream()
                     .map(metadataField1 -> metadataField1.getSubFields())
                     .flatMap(metadataFields1 -> metadataFields1.stream()).collect(Collectors.toList());

            List<MetadataField> metadataFields = allMetadataFields.stream()
                    .filter(metadataField1 -> metadataField1.getName() !=null && metadataField1.getName().endsWith("__subTask")).collect(Collectors.toList());
            for (MetadataField metadataField: metadataFields ) {
                // Every occurrence of both markers is removed. For example,
                // "uibot__order__subTask" gives the relation name "order".
                String relationName = metadataField.getName().replace("uibot__","").replace("__subTask", "");
                // The first field with that exact name among all flattened subfields is used;
                // without one, the marker is skipped.
                Optional<MetadataField> optionalMetadataField = allMetadataFields.stream().filter(metadataField1 -> relationName.equals(metadataField1.getName())).findFirst();
                if(optionalMetadataField.isPresent()){
                    MetadataField relationMetadataField = optionalMetadataField.get();
                    if (relationMetadataField.getTagDefinitions() == null) {
                        relationMetadataField.setTagDefinitions(new ArrayList<>());
                    }
                    TagDefinition subTaskDefinition = new TagDefinition();
                    subTaskDefinition.setCode("NAVIGATE_SUB_TASK");
                    subTaskDefinition.setInterpreterServiceName("navigateTaskInterpreter");
                    // With more than one tag the new tag goes to index 1, otherwise it is
                    // appended. [X, Y] becomes [X, NAVIGATE_SUB_TASK, Y], and [X] becomes [X,
                    // NAVIGATE_SUB_TASK].
                    if(relationMetadataField.getTagDefinitions().size() > 1){
                        relationMetadataField.getTagDefinitions().add(1, subTaskDefinition);
                    }
                    else{
                        relationMetadataField.getTagDefinitions().add(subTaskDefinition);
                    }
                }
            }
            return showMetadata;
        } else {
            return showMetadata;
        }


    }


}
