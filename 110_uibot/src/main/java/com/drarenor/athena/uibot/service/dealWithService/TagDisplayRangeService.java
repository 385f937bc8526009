/*
 * Computes which metadata fields a page shows by walking a field tree and keeping only the fields
 * tied to tags. getShowFields filters a field's children against the hidden names that
 * ShowFieldService reports, and passes each remaining child to getShowTagFields. For an
 * object-typed child, getShowTagFields calls getShowFields again on it and clones it with the
 * surviving children, so the two methods recurse down the tree together. Non-object leaves survive
 * only if they carry tag definitions. Object fields whose merged tag uses
 * customizeComponentInterpreter stop the descent.
 */
package com.drarenor.athena.uibot.service.dealWithService;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.interpreter.TableDataAttachmentInterpreter;
import com.drarenor.athena.uibot.tag.service.TagMergeService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *
 *Tag相关原始metadata， merge 后新tag获取显示范围（showFields）
 *
 */
@Service
public class TagDisplayRangeService {
    @Autowired
    TableDataAttachmentInterpreter tableDataAttachmentInterpreter;
    @Autowired
    TagMergeService tagMergeService;
    @Autowired
    ShowFieldService showFieldService;

    /**
     * 本层Tag显示字段/可编辑字段获取。根据不显示的字段集合对字段进行过滤。
     * @param executeContext
     * @param showFields    显示范围原始数据（service现场对数据进行了结构的调整），含有被隐藏的字段，如被标注字段等
     * @param queryResultSet 接口返回字段描述信息
     * @param pageDefine
     * @return
     */
    public List<MetadataField> getShowFields(ExecuteContext executeContext, MetadataField showFields, QueryResultSet queryResultSet, PageDefine pageDefine) {
        //获取该层接口返回字段中不显示字段（应隐藏的字段） 含被Tag关联且bindingType = replace的字段（或标注字段） ，标记为隐藏的字段
        List<String> notShowWords = new ArrayList<>();
        // The whole key set of the field map is passed as a single element of the list, and the
        // names returned are the ones to hide at this level.
        Map<String, MetadataField> fieldMap = showFields.getFieldMap();
        if(MapUtils.isNotEmpty(fieldMap)){
            List<Object> apiMetadataStr = new ArrayList<>();
            apiMetadataStr.add(fieldMap.keySet());
            notShowWords.addAll(showFieldService.getWordsByAbility(executeContext, apiMetadataStr, queryResultSet, pageDefine));
        }
        //为展示的字段列表
        List<MetadataField> newShowFields = new ArrayList<>();
        if (showFields.getSubFields() != null){
            for (MetadataField responseField : showFields.getSubFields()){
                // Children are matched against the hidden names by name only.
                if(!notShowWords.contains(responseField.getName())) {
                    //不在应隐藏的非显示字段中
                    List<MetadataField> needShowSubFields = getShowTagFields(executeContext, responseField, queryResultSet, pageDefine);
                    if(needShowSubFields.size() > 0){
                        newShowFields.addAll(needShowSubFields);
                    }
                }
            }
            /**
             * object 字段有标签但没有得到任何显示字段时，把其子字段整体作为显示字段。
             */
            if ("object".equals(showFields.getDataType()) && newShowFields.size() == 0 && CollectionUtils.isNotEmpty(showFields.getTagDefinitions())){
                newShowFields.addAll(showFields.getSubFields());
            }
        }
        return newShowFields;
    }

    /**
     * 根据字段层级下 获取显示字段范围，其中嵌套了多层Tag
     * @param executeContext
     * @param metadataField
     * @param queryResultSet
     * @param pageDefine
     * @return
     */
    public List<MetadataField> getShowTagFields(ExecuteContext executeContext, MetadataField metadataField, QueryResultSet queryResultSet, PageDefine pageDefine) {

        //为展示的字段列表
        List<MetadataField> newShowFields = new ArrayList<>();
        // A null field yields an empty list rather than null.
        if (metadataField == null){
            return newShowFields;
        }

        //当前层字段为Object，按是否有标签分别获取展示范围
        if ("object".equals(metadataField.getDataType()) ){
            if (CollectionUtils.isNotEmpty(metadataField.getTagDefinitions())){
                /**
                 * 当前字段有标签的，需要访问标签。
                 * 这个位置多态就在Tag本身的实现类了
                 * KeyMap类的标签，接口并不会对KeyMap 里面的子字段进行展示，只会对KeyMap 关联的字段进行展示，所以在这里同样处理。
                 *
                 * 如果解析InterpreterServiceName是customizeComponentInterpreter 那么也不需要递归展示字段
                 */
                TagDefinition tagDefinitionDTO = tagMergeService.mergeTagAttributes(metadataField);
                // When the merged tag is handled by customizeComponentInterpreter, the children
                // are not walked. The input field's own sub fields are replaced with an empty list
                // before cloning, so the caller's field tree is changed as well.
                if (tagDefinitionDTO != null && "customizeComponentInterpreter".equals(tagDefinitionDTO.getInterpreterServiceName())) {
                    metadataField.setSubFields(new ArrayList<>());
                    MetadataField newMetadataField = metadataField.clone(null, metadataField.getSubFields());
                    //如果当前层级字段已经已经有tag展示对接的字段，则不重复展示
                    if(!newShowFields.contains(newMetadataField)){
                        newShowFields.add(newMetadataField);
                    }
                } else {
                    //递归获取子字段的展示范围
                    List<MetadataField> sonTagFields = getShowFields(executeContext, metadataField, queryResultSet, pageDefine);
                    MetadataField newMetadataField = metadataField.clone(null, sonTagFields);
                    //表格字段添加系统字段
                    tableDataAttachmentInterpreter.addAttachmentFields(newMetadataField, metadataField);

                    newShowFields.add(newMetadataField);
                }
            }else{
                //该层级没有标签定义，递归处理子字段Tag
                List<MetadataField> sonTagFields = getShowFields(executeContext, metadataField, queryResultSet, pageDefine);
                // An untagged object is kept only when at least one descendant survived; otherwise
                // it is dropped from the result along with its subtree.
                if (CollectionUtils.isNotEmpty(sonTagFields)){
                    MetadataField newMetadataField = metadataField.clone(null, sonTagFields);
                    newShowFields.add(newMetadataField);
                }

            }
        } else {
            //当前字段挂了标签，加入展示字段范围。todo 是否需要对字段名称进行过滤，只保留一个同名字段。
            if (metadataField.getTagDefinitions() != null) {
                newShowFields.add(metadataField);
            }
        }

        /**
         * object 字段有标签但递归结果为空（子字段全部被隐藏）时，需要把自己本身放入显示字段中。
         */
        if ("object".equals(metadataField.getDataType()) && newShowFields.isEmpty()
                && CollectionUtils.isNotEmpty(metadataField.getTagDefinitions())){
            newShowFields.add(metadataField);
        }

        return newShowFields;
    }
}
