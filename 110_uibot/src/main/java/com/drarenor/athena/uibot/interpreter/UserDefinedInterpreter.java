/*
 * Applies a user's saved column settings to a grid column. It builds the field's response path
 * and, when the master API action id is available, prefixes it with that id and ".response.". It
 * then finds the first user-defined entry whose response path equals it and copies hide, pinned
 * and width from that entry's extended attributes. Any exception is logged and swallowed, so
 * settings applied before the failure stay on the column.
 */
package com.drarenor.athena.uibot.interpreter;

import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.support.audc.domain.UserDefinedCenterMetadataResult;
import com.drarenor.athena.uibot.tag.interpreter.ContainExplicitMergeInterpreter;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 用户自定义信息解析
 */
@Service("userDefinedInterpreter")
public class UserDefinedInterpreter {

    private Logger logger = LoggerFactory.getLogger(UserDefinedInterpreter.class);

    public void appendUserDefined(BuildContext buildContext,MetadataField metadataField,GridColumnDef gridColumnDef){
        try {
            // Example: path "a", name "b" and action id "x" give "x.response.a.b"; without the
            // action id it is "a.b".
            String fullPathName = "";
            if(ContainExplicitMergeInterpreter.isMergeDisplay(metadataField.getFieldType())){
                // Merge-display fields take their path from the first subfield. An empty subfield
                // list throws here and ends in the catch below.
                fullPathName = metadataField.getSubFields().get(0).getPath()+"."+metadataField.getSubFields().get(0).getName();
            }else{
                fullPathName = metadataField.getPath() + "." + metadataField.getName();
            }
            // The action id prefix is added only when every link of this chain up to the action id
            // is present.
            if(buildContext.getQueryResultSet() != null
                    && buildContext.getQueryResultSet().getMainQueryResult() != null
                    && buildContext.getQueryResultSet().getMainQueryResult().getApiMetadataCollection().getMasterApiMetadata() != null
                    && buildContext.getQueryResultSet().getMainQueryResult().getApiMetadataCollection().getMasterApiMetadata().getActionId() != null){
                String actionid = buildContext.getQueryResultSet().getMainQueryResult().getApiMetadataCollection().getMasterApiMetadata().getActionId();
                fullPathName = actionid + ".response." + fullPathName;
            }
            for(UserDefinedCenterMetadataResult userDefinedMetadataResult : buildContext.getPageDefine().getUserDefinedCenterMetadataResultList()){
                // This is an exact string match, so the path built above must equal the stored
                // response path character for character.
                if(userDefinedMetadataResult.getResourceContent().getResponse().equals(fullPathName)){
                    if(MapUtils.isNotEmpty(userDefinedMetadataResult.getExtendedAttributes())){
                        if(userDefinedMetadataResult.getExtendedAttributes().get("hide") != null){
                            // Boolean.valueOf yields true only for "true" in any letter case; any
                            // other text hides nothing.
                            gridColumnDef.setHide(Boolean.valueOf(userDefinedMetadataResult.getExtendedAttributes().get("hide").toString()));
                        }
                        if(userDefinedMetadataResult.getExtendedAttributes().get("pinned") != null){
                            gridColumnDef.setPinned(userDefinedMetadataResult.getExtendedAttributes().get("pinned").toString());
                        }
                        if(userDefinedMetadataResult.getExtendedAttributes().get("width") != null){
                            // Text that is not an integer, such as "120.5", throws
                            // NumberFormatException and is caught below, after hide and pinned
                            // were already applied. Only a width marks the column as user-defined.
                            gridColumnDef.setWidth(Integer.valueOf(userDefinedMetadataResult.getExtendedAttributes().get("width").toString()));
                            gridColumnDef.setIsUserDefined(true);
                        }
                    }
                    // Only the first entry with a matching path is used, even if it has no
                    // extended attributes.
                    break;
                }
            }
        }catch (Exception ex){
            logger.error(ex.getMessage(),ex);
        }
    }
}
