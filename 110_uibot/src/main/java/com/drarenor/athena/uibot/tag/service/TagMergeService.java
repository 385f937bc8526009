/*
 * Reads the tag definitions already attached to metadata fields. It picks the last one that names
 * an interpreter, lists interpreter tags once per code, and collects the rule objects of editable
 * tagged fields, walking object fields recursively with a dotted path. Rule trigger URLs are
 * prefixed with the base URI returned by EnvProperties.getAtdmUri.
 */
package com.drarenor.athena.uibot.tag.service;

import com.drarenor.athena.uibot.env.EnvProperties;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 提供标签相关的辅助函数
 */
@Service
public class TagMergeService {

    /**
     * Supplies the base URI prepended to rule trigger URLs in addTagRules.
     */
    @Autowired
    private EnvProperties envProperties;
    /**
     * 获取标签的解释器（取最后一个配置了解释器的标签）
     *
     * @param metadata
     * @return
     */
    public TagDefinition mergeTagAttributes(MetadataField metadata) {
        if (CollectionUtils.isEmpty(metadata.getTagDefinitions())) {
            return null;
        }
        List<TagDefinition> tagDefinitions = metadata.getTagDefinitions();
        TagDefinition tagDefinitionDTO = null;
        for (TagDefinition tagDefinition : tagDefinitions) {
            // Definitions with a blank interpreter name are skipped, and later ones overwrite
            // earlier ones, so for [A with x, B blank, C with y] the result is C.
            if(!StringUtils.isNotBlank(tagDefinition.getInterpreterServiceName())){
                continue;
            }
            tagDefinitionDTO=tagDefinition;
        }
        // Returns null when no definition names an interpreter.
        if(tagDefinitionDTO == null||StringUtils.isBlank(tagDefinitionDTO.getInterpreterServiceName())){
            return null;
        }
        return tagDefinitionDTO;
    }

    /**
     * 获取配置了解释器的标签，按code去重
     *
     * @param metadata
     * @return
     */
    public List<TagDefinition> getInterpreterTags(MetadataField metadata){
        if (CollectionUtils.isEmpty(metadata.getTagDefinitions())) {
            return new ArrayList<>();
        }
        Set<String> codes = new HashSet<>();
        List<TagDefinition> result = new ArrayList<>();
        for (TagDefinition tagDefinition : metadata.getTagDefinitions()) {
            // The first definition per code wins in list order; later ones with the same code are
            // dropped even when their interpreter differs.
            if (StringUtils.isNotBlank(tagDefinition.getInterpreterServiceName()) && !codes.contains(tagDefinition.getCode())) {
                codes.add(tagDefinition.getCode());
                result.add(tagDefinition);
            }
        }
        return result;
    }

    /**
     * 获取所有勾选的标签的规则
     * @param path
     * @param showFields
     * @param rules
     */
    public void addTagRules(String path, List<MetadataField> showFields,List<Map<String, Object>> rules) {
        if (showFields == null) {
            return;
        }
        for (MetadataField showField : showFields) {
            // A blank path uses the name alone, otherwise path "order" and field "qty" give
            // "order.qty".
            String pathName = "";
            if(StringUtils.isBlank(path)){
                pathName= showField.getName();
            }else{
                pathName= path + "." + showField.getName();
            }
            // Object fields contribute no rules themselves; their sub-fields are walked with the
            // extended path.
            if("object".equals(showField.getDataType())){
                addTagRules(pathName,showField.getSubFields(),rules);
            }else if(CollectionUtils.isNotEmpty(showField.getTagDefinitions())&& showField.isCanEdit()) {
                for (TagDefinition tagDefinition : showField.getTagDefinitions()) {
                    if(tagDefinition.getRuleDefinition()!=null&& CollectionUtils.isNotEmpty(tagDefinition.getRuleDefinition().getRules())){
                        for (JSONObject rule : tagDefinition.getRuleDefinition().getRules()) {
                            // Rule objects from the tag definition are changed in place, and the
                            // same instances are added to rules; "path" gets the parent path, not
                            // the field's own pathName, e.g. "order" for field "order.qty".
                            rule.put("path",path);
                            Object trigger = rule.get("trigger");
                            if(trigger!=null){
                                JSONObject triggerObject=(JSONObject)trigger;
                                // The trigger's apiUrl gets the base URI prepended; the trigger
                                // must be a JSONObject, or the cast throws.
                                triggerObject.put("apiUrl",envProperties.getAtdmUri() + triggerObject.get("apiUrl"));
                            }
                            rules.add(rule);
                        }
                    }
                }
            }
        }
    }
}
