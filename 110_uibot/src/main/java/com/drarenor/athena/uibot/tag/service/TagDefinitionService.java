/*
 * Turns raw theme-map tagging results into full tag definitions, and builds preset definitions
 * from editor maps. processTagDefinitions runs four steps in order on the same result list: it
 * merges group_ results that share a resource path, then resolves each tag code to a definition.
 * Preset definitions are built from static tables, and the rest are loaded from the Mongo
 * collection "tag-definition". Next it attaches localized per-tag copies to each result, and
 * finally it drops results whose switch parameter is off. create instantiates a registered
 * definition class and fills its fields from a map by reflection, through getFiled, which searches
 * the class and its superclasses. The static maps are filled once at class load and only read
 * afterwards.
 */
package com.drarenor.athena.uibot.tag.service;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataTagResult;
import com.drarenor.athena.uibot.support.thememap.domain.TaggingData;
import com.drarenor.athena.uibot.support.thememap.domain.ThemeMapTag;
import com.drarenor.athena.uibot.support.thememap.domain.ThemeMapTagResponse;
import com.drarenor.athena.uibot.tag.domain.NavigateReportDefinition;
import com.drarenor.athena.uibot.tag.domain.PlanSelectDefinition;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.domain.TagSwitchParameter;
import com.drarenor.athena.uibot.tag.lang.LangProcess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.ReflectionUtils;

@Service
public class TagDefinitionService {
    private static final Logger log = LoggerFactory.getLogger(TagDefinitionService.class);

    /**
     * Mongo template chosen by the "tagMongoTemplate" qualifier, used here to read the
     * "tag-definition" collection.
     */
    @Qualifier("tagMongoTemplate")
    @Autowired
    private MongoTemplate tagMongoTemplate;

    //当前服务code与定义类的映射关系
    protected final static Map<String, Class> TAG_DEFINITION_LIST   = new HashMap<>();
    /**
     * Maps preset tag categories or codes to display text. A tag whose category or code is a key
     * here is built locally instead of loaded from Mongo, and the category's text becomes its name
     * and description.
     */
    protected final static Map<String, String> TAG_CATEGORY_LIST   = new HashMap<>();

    /**
     * Interpreter bean names for preset tags, keyed by tag type.
     */
    protected final static Map<String, String> TAG_TAGINTERPRETER_LIST   = new HashMap<>();

    /**
     * 初始化预设标签
     */
    static {
        //预设计划比较
        TAG_DEFINITION_LIST.put("PLAN_SELECT", PlanSelectDefinition.class);
        // Both navigate report codes create the same definition class.
        TAG_DEFINITION_LIST.put("NAVIGATE_REPORT", NavigateReportDefinition.class);
        TAG_DEFINITION_LIST.put("NAVIGATE_GRAPE_REPORT", NavigateReportDefinition.class);

        TAG_CATEGORY_LIST.put("APPLICATION", "应用显示");
        TAG_CATEGORY_LIST.put("ORDER", "顺序标签");
        TAG_CATEGORY_LIST.put("GROUP", "分组标签");
        TAG_CATEGORY_LIST.put("POSITION", "提取字段标签");
        TAG_CATEGORY_LIST.put("TEXTAREA", "多行文本");
        TAG_CATEGORY_LIST.put("BUSINESS_TIME_RANGE", "时间范围选择");
        TAG_CATEGORY_LIST.put("SPLIT_LAYOUT", "split-layout组件");
        TAG_CATEGORY_LIST.put("BUSINESS_FLAT_METADATA", "平铺tag");
        TAG_CATEGORY_LIST.put("DISPALY_FLAT_METADATA", "平铺tag");

        TAG_TAGINTERPRETER_LIST.put("TEXTAREA", "textAreaTagInterpreter");
        TAG_TAGINTERPRETER_LIST.put("BUSINESS_MEASURE", "measureTagInterpreter");
        TAG_TAGINTERPRETER_LIST.put("BUSINESS_TIME_RANGE", "timeRangeTagInterpreter");


    }

    public TagDefinition create(Map<String, Object> editor) {
        if (editor == null || editor.size() == 0) {
            return null;
        }
        if(!editor.containsKey("code")){
            return null;
        }
        // The "code" value must be a String, or the cast throws ClassCastException.
        String type = (String) editor.get("code");
        if ("NAVIGATE_REPORT".equals(type)) {
            // NAVIGATE_REPORT gets "navigateReportInterpreter" when the key is absent or null; any
            // other type must already carry the key, even with a null value, or create returns
            // null.
            if (!editor.containsKey("interpreterServiceName") || null == editor.get("interpreterServiceName")) {
                editor.put("interpreterServiceName", "navigateReportInterpreter");
            }
        }
        if (!editor.containsKey("interpreterServiceName")) {
            return null;
        }
        // Only codes registered in TAG_DEFINITION_LIST can be built; any other code returns null.
        if (TAG_DEFINITION_LIST.containsKey(type)) {
            try {
                Class clazz = TAG_DEFINITION_LIST.get(type) ;
                // The instance is made through the no-argument constructor; a failure here is
                // logged and null is returned.
                TagDefinition tagDefinition = (TagDefinition)TAG_DEFINITION_LIST.get(type).newInstance();
                for (Map.Entry<String, Object> stringObjectEntry : editor.entrySet()) {
                    // Every map entry, "code" and "interpreterServiceName" included, is written to
                    // the field of the same name; an entry with no such field, or a value of the
                    // wrong type, is logged and skipped, so the remaining entries are still
                    // applied.
                    try {
                        setValueByPropName(stringObjectEntry.getKey(), tagDefinition, stringObjectEntry.getValue(),clazz);
                    } catch (Exception exception) {
                        log.error(exception.getMessage(), exception);
                    }
                }
                return tagDefinition;
            } catch (Exception exception) {
                log.error(exception.getMessage(), exception);
            }
        }


        return null;

    }

    /**
     * 通过属性名给属性赋值
     * @param tar 属性名
     * @param o   对象
     * @param val 值
     */
    public static void setValueByPropName(String tar,Object o,Object val,Class clazz) {
        // setAccessible allows private fields to be written; getFiled throws when no field
        // matches, which create catches per entry.
        Field field = getFiled(tar, clazz);
        field.setAccessible(true);
        ReflectionUtils.setField(field, o, val);
    }

    /**
     * 通过属性名称获取field对象
     *
     * @param tar 属性名
     * @param clazz 属性的class
     * @return
     */
    public static Field getFiled(String tar, Class clazz){
        Field field = null;
        String error = null;
        // getDeclaredField sees only fields declared by that exact class, so the loop climbs
        // superclasses until a match is found or the hierarchy ends at null.
        while (clazz != null) {
            try {
                field = clazz.getDeclaredField(tar);
                error = null;
                break;
            } catch (Exception e) {
                clazz = clazz.getSuperclass();
                error = e.getMessage();
            }
        }
        // A property found nowhere, or a null starting class, ends in a RuntimeException naming
        // the property.
        if (error != null || field == null) {
            throw new RuntimeException("无法获取源字段:" + tar);
        }
        return field;
    }


    /**
     * 通过属性名获取属性值
     * @param filedName 字段名
     * @param o     对象
     * @param c     该属性所属对象的class
     * @return
     */
    public static Object getValueByPropName(String filedName, Object o,Class c) {
        // Reading counterpart of setValueByPropName, with the same superclass lookup and the same
        // exception when the field is missing.
        Field field = getFiled(filedName, c);
        field.setAccessible(true);
        Object value = ReflectionUtils.getField(field, o);
        return value;
    }

    /**
     * 第一个大写
     *
     * @param str
     * @return
     */
    static String initCap(String str) {
        // null and "" come back unchanged; "a" becomes "A" and "code" becomes "Code".
        if (str == null || "".equals(str)) {
            return str;
        }
        if (str.length() == 1) {
            return str.toUpperCase();
        } else {
            return str.substring(0, 1).toUpperCase() + str.substring(1);
        }
    }

    /**
     * 为metadata打标签，根据主题地图的配置来对元数据字段进行打标
     *
     * @param taggingData
     * @param executeContext
     */
    public void processTagDefinitions(TaggingData taggingData, ExecuteContext executeContext) {
        // Without results nothing happens; otherwise the list is changed in place, as results are
        // merged, given tag definitions and removed.
        if (taggingData==null||CollectionUtils.isEmpty(taggingData.getMetadataTagResult())) {
            return;
        }

        // 数据为list,需要特殊处理
        List<MetadataTagResult> metadataMetadataTagResults = taggingData.getMetadataTagResult();
        // 针对group_tag标签做处理
        this.processGroupCodeTagDefinitions(metadataMetadataTagResults);
        // 获取metadataTagList里标签code对应的标签定义
        List<TagDefinition> tagDefinitionList=getTagDefinition(metadataMetadataTagResults);
        // 用最终版本的结构更新原值
        addMetadataTagResultTagDefinitions(metadataMetadataTagResults,tagDefinitionList,executeContext);

        // 移除开关参数为关闭的打标结果
        handleTagSwitchParam(metadataMetadataTagResults);
    }

    /**
     * 处理group_{number} 前缀code的标签定义
     * @param metadataTagResultList
     */
    private void processGroupCodeTagDefinitions(List<MetadataTagResult> metadataTagResultList){
        Map<String,MetadataTagResult> map=new HashMap<>();
        Iterator<MetadataTagResult> iterator=metadataTagResultList.iterator();
        while (iterator.hasNext()){
            MetadataTagResult tagResult=iterator.next();
            List<ThemeMapTag> tags=tagResult.getTags();
            if(CollectionUtils.isNotEmpty(tags)){
                // Only the first tag of a result decides whether the result takes part in group
                // merging.
                ThemeMapTag themeMapTag=tags.get(0);
                String code=themeMapTag.getCode();
                if(StringUtils.isNotBlank(code) && code.startsWith("group_")){
                    ThemeMapTagResponse resourceContent=tagResult.getResourceContent();
                    String response=resourceContent.getResponse();
                    // The first group result for a resource path is kept; each later one with the
                    // same path is removed and its tags appended to the kept one, so results for
                    // "a.response.x" tagged group_1 and group_2 become one result holding both
                    // tags.
                    MetadataTagResult prev=map.get(response);
                    if(prev!=null){
                        iterator.remove();
                        // 合并tags标签定义
                        List<ThemeMapTag> prevTags=prev.getTags();
                        prevTags.addAll(tags);
                        continue;
                    }
                    map.put(response,tagResult);
                }
            }
        }
    }

    /**
     * 为元数据字段的标签
     *
     * @param metadataMetadataTagResults
     * @return
     */
    private List<TagDefinition> getTagDefinition(List<MetadataTagResult> metadataMetadataTagResults) {
        Set<String> tagCodes = new HashSet<>();
        List<TagDefinition> tagDefinitions = new ArrayList<>();
        // 解析元数据的打标结果，预设标签直接构建，其余标签按code查询
        metadataMetadataTagResults.forEach(metadataTagResult -> {
            if(CollectionUtils.isNotEmpty(metadataTagResult.getTags())) {
                List<ThemeMapTag> metadataTags = metadataTagResult.getTags();
                metadataTags.forEach(metadataTag -> {
                    // uiBotCode defaults to the theme-map code, so definitions can later be
                    // matched by it.
                    if(metadataTag.getUiBotCode() == null) {
                        metadataTag.setUiBotCode(metadataTag.getCode());
                    }
                    // A tag counts as preset when its category or code is a TAG_CATEGORY_LIST key,
                    // or its code contains BUSINESS_MEASURE or starts with "group_"; presets are
                    // built here, and the codes of all other tags are collected for one Mongo
                    // query.
                    if(TAG_CATEGORY_LIST.containsKey(metadataTag.getCategory()) || TAG_CATEGORY_LIST.containsKey(metadataTag.getCode()) || metadataTag.getCode().contains("BUSINESS_MEASURE") || metadataTag.getCode().startsWith("group_")) {
                        TagDefinition tagDefNoMong = new TagDefinition();
                        tagDefNoMong.setCategory(metadataTag.getCategory());
                        // The preset's code is the tag's uiBotCode, the value
                        // addMetadataTagResultTagDefinitions matches on.
                        tagDefNoMong.setCode(metadataTag.getUiBotCode());
                        // Name and description come from the category only, so a tag matched by
                        // code alone, or a group_ or measure tag with an unlisted category, gets
                        // null for both.
                        tagDefNoMong.setName(TAG_CATEGORY_LIST.get(metadataTag.getCategory()));

                        tagDefNoMong.setDescription(TAG_CATEGORY_LIST.get(metadataTag.getCategory()));
                        tagDefNoMong.setCustomize(false);
                        if("TEXTAREA".equals(metadataTag.getCategory()) || "TEXTAREA".equals(metadataTag.getCode())) {
                            // A tag matched by the TEXTAREA category or code gets the text-area
                            // interpreter.
                            tagDefNoMong.setInterpreterServiceName(TAG_TAGINTERPRETER_LIST.get("TEXTAREA"));
                        }
                        // These checks run in order and each one overwrites the interpreter, so a
                        // code containing both BUSINESS_MEASURE and BUSINESS_TIME_RANGE ends with
                        // the time-range interpreter; measure tags also get an empty extended-info
                        // map.
                        if(metadataTag.getCode().contains("BUSINESS_MEASURE")) {
                            tagDefNoMong.setInterpreterServiceName(TAG_TAGINTERPRETER_LIST.get("BUSINESS_MEASURE"));
                            tagDefNoMong.setExtendedInfo(new HashMap<>());
                        }
                        if(metadataTag.getCode().contains("BUSINESS_TIME_RANGE")) {
                            tagDefNoMong.setInterpreterServiceName(TAG_TAGINTERPRETER_LIST.get("BUSINESS_TIME_RANGE"));
                        }

                        // 去重后添加
                        if(!tagDefinitions.contains(tagDefNoMong)) {
                            // The duplicate check relies on TagDefinition.equals, so equal presets
                            // produced by several tags are stored once.
                            tagDefinitions.add(tagDefNoMong);
                        }
                    } else {
                        tagCodes.add(metadataTag.getUiBotCode());
                    }
                });
            }
        });

        if(CollectionUtils.isNotEmpty(tagCodes)) {
            // One query loads every non-preset definition whose code is in the collected set; a
            // code with no document yields no definition.
            Query query = new Query(Criteria.where("code").in(tagCodes));
            tagDefinitions.addAll(tagMongoTemplate.find(query, TagDefinition.class,"tag-definition"));
        }

        return tagDefinitions;
    }

    /**
     * 添加元数据字段的标签tagDefinitions
     *
     * @param metadataTagResults
     * @param tagDefinitionList
     * @param executeContext
     */
    private void addMetadataTagResultTagDefinitions(List<MetadataTagResult> metadataTagResults,
                                                    List<TagDefinition> tagDefinitionList,
                                                    ExecuteContext executeContext){
        metadataTagResults.forEach(themeMapTagResult -> {
            if (CollectionUtils.isNotEmpty(themeMapTagResult.getTags())) {
                List<TagDefinition> tagDefinitions = new ArrayList<>();
                List<ThemeMapTag> tags = themeMapTagResult.getTags();
                // 按uiBotCode匹配标签定义
                for(ThemeMapTag tag : tags) {
                    for(TagDefinition tagDefinition : tagDefinitionList) {
                        // Each tag gets a copy of every definition whose code equals its
                        // uiBotCode, so a code present in several definitions yields several
                        // copies.
                        if(tag.getUiBotCode() != null && tag.getUiBotCode().equals(tagDefinition.getCode())) {
                            tagDefinitions.add(createTagDefinition(tag,tagDefinition,executeContext));
                        }
                    }
                }

                // A result with no match keeps whatever tag definitions it already had.
                if (CollectionUtils.isNotEmpty(tagDefinitions)) {
                    themeMapTagResult.setTagDefinitions(tagDefinitions);
                }
            }
        });
    }


    /**
     * 添加外层字段标签定义
     *
     * @param tag
     * @param tagDefinition
     * @param executeContext
     * @return
     */
    private TagDefinition createTagDefinition(ThemeMapTag tag, TagDefinition tagDefinition, ExecuteContext executeContext) {
        // Localization is applied to the shared definition itself before cloning, so the copy
        // carries the text for the context's locale.
        LangProcess.dealLang(tagDefinition,executeContext.getLocale());
        // Cloning gives each tag its own definition to hold its ThemeMapTag and extended info.
        TagDefinition newTagDefinition = tagDefinition.clone();
        newTagDefinition.setThemeMapTag(tag);
        newTagDefinition.setCustomize(false);
        // Tag-level extended info replaces the definition's only when it is non-empty.
        if(MapUtils.isNotEmpty(tag.getExtendedInfo())) {
            newTagDefinition.setExtendedInfo(tag.getExtendedInfo());
        }
        return newTagDefinition;
    }

    /**
     * 移除标签开关参数值为N的打标结果
     *
     * @param metadataMetadataTagResults
     */
    private void handleTagSwitchParam(List<MetadataTagResult> metadataMetadataTagResults) {
        Iterator<MetadataTagResult> iterator = metadataMetadataTagResults.iterator();

        while (iterator.hasNext()){
            MetadataTagResult metadataTagResult = iterator.next();
            boolean del = false;
            // Results without tag definitions are always kept.
            if(CollectionUtils.isEmpty(metadataTagResult.getTagDefinitions())){
                continue;
            }
            for(TagDefinition tagDefinition : metadataTagResult.getTagDefinitions()){
                TagSwitchParameter tagSwitchParameter = tagDefinition.getSwitchParameter();
                // A single definition whose switch value is "N" removes the whole result,
                // including all its other definitions.
                if(tagSwitchParameter!=null && "N".equals(tagSwitchParameter.getValue())){
                    del = true;
                    break;
                }
            }
            if(del){
                iterator.remove();
            }
        }
    }


    /**
     * 通过code获取标签定义
     * @param executeContext
     * @param tagCodes
     * @return
     */
    public List<TagDefinition> getTagDefinitionByCodes(ExecuteContext executeContext, List<String> tagCodes) {
        List<TagDefinition> tagDefinitions = new ArrayList<>();
        // A null or empty code list returns an empty list without querying; the definitions found
        // are localized for the context's locale.
        if(CollectionUtils.isNotEmpty(tagCodes)) {
            Query query = new Query(Criteria.where("code").in(tagCodes));
            tagDefinitions.addAll(tagMongoTemplate.find(query, TagDefinition.class, "tag-definition"));
            if (CollectionUtils.isNotEmpty(tagDefinitions)) {
                for (TagDefinition tag : tagDefinitions) {
                    LangProcess.dealLang(tag, executeContext.getLocale());
                }
            }
        }
        return tagDefinitions;
    }
}
