/*
 * Tag definition with code, category, interpreter name, display texts, options, rules and nested
 * tags. clone() makes a field-by-field copy through cloneValue.
 */
package com.drarenor.athena.uibot.tag.domain;

import com.drarenor.athena.uibot.support.thememap.domain.ThemeMapTag;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 字段标签定义: 标签编码、分类与对应的解释器
 */
@Data
public class TagDefinition {
    private boolean append;
    private String category;
    private String code;
    private Boolean customize;
    private boolean defaultTag;
    private String description;
    private Map<String, Object> extendedInfo;
    private IconDefinition icon;
    private String interpreterServiceName;
    private String name;
    private List<Map<String, Object>> options;
    private TagRuleDefinition ruleDefinition;
    private TagSwitchParameter switchParameter;
    private List<TagDefinition> tagDefinitions;
    private List<ThemeMapTag> tags;
    private ThemeMapTag themeMapTag;
    private String uiBotCode;
    private Map<String, String> title;

    /**
     * Builds a new instance instead of calling Object.clone, so no Cloneable is needed and no
     * CloneNotSupportedException can arise.
     */
    @Override
    public TagDefinition clone() {
        TagDefinition newTagDef = new TagDefinition();
        cloneValue(newTagDef);
        return newTagDef;
    }

    /**
     * Copies all 18 fields by reference, so maps, lists and nested objects are shared with the
     * source. Because it is protected, a subclass can fill its own new instance with the base
     * fields. A field added to the class must be added here too, or clones will lose it.
     */
    protected void cloneValue(TagDefinition target) {
        target.setAppend(this.append);
        target.setCategory(this.category);
        target.setCode(this.code);
        target.setCustomize(this.customize);
        target.setDefaultTag(this.defaultTag);
        target.setDescription(this.description);
        target.setExtendedInfo(this.extendedInfo);
        target.setIcon(this.icon);
        target.setInterpreterServiceName(this.interpreterServiceName);
        target.setName(this.name);
        target.setOptions(this.options);
        target.setRuleDefinition(this.ruleDefinition);
        target.setSwitchParameter(this.switchParameter);
        target.setTagDefinitions(this.tagDefinitions);
        target.setTags(this.tags);
        target.setThemeMapTag(this.themeMapTag);
        target.setUiBotCode(this.uiBotCode);
        target.setTitle(this.title);
    }
}
