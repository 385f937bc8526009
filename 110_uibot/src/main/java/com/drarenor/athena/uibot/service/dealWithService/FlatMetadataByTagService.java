/*
 * Decides whether an API's response metadata carries a flat-display tag and, if so, rewrites the
 * metadata so that tagged nested tables are merged into their parent. isMetadataTag and
 * isFlatMetadataTag search the tree of object-array fields with non-empty subfields for a
 * BUSINESS_FLAT_METADATA or DISPALY_FLAT_METADATA tag. flatMetadata passes each response field
 * through getMetadataField, which uses appendSubMetadata to splice the children of tagged tables
 * into their parent. The rewrite changes the MetadataField objects in place. Each tag found during
 * the rewrite also sets the row-span-tree flag on the shared ExecuteContext.
 */
package com.drarenor.athena.uibot.service.dealWithService;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.util.ApiMetadataUtil;
import com.drarenor.athena.uibot.util.TagUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

@Service
public class FlatMetadataByTagService {


    /**
     * 判断是否需要平铺元数据
     * */
    public boolean isMetadataTag(ApiMetadata apiMetadata) {

        // Returns true as soon as one top-level response field, or any nested table beneath it,
        // carries a flat tag; an empty field list yields false.
        boolean istMetaTag = false;

        List<MetadataField> headOriginalMetadata =  apiMetadata.getResponseFields();
        for (MetadataField subMetadataField : headOriginalMetadata) {
            istMetaTag = isFlatMetadataTag(subMetadataField);
            if (istMetaTag) {
                break;
            }
        }

        return istMetaTag;
    }

    /**
     * 判断该字段上是否有平铺tag
     * */
    public boolean isFlatMetadataTag(MetadataField metadataField) {
        // 判断是否是嵌套表格
        if("object".equals(metadataField.getDataType()) && metadataField.isArray()
                && CollectionUtils.isNotEmpty(metadataField.getSubFields())) {

            List<TagDefinition> tagDefinitionsSub = metadataField.getTagDefinitions();

            // The business tag is checked first and the display tag only as a fallback; either one
            // alone is enough to return true.
            TagDefinition tagDefinitionSub = TagUtil.getTagDefByStartCode(tagDefinitionsSub, "BUSINESS_FLAT_METADATA");
            if (Objects.isNull(tagDefinitionSub)) {
                tagDefinitionSub = TagUtil.getTagDefByStartCode(tagDefinitionsSub, "DISPALY_FLAT_METADATA");
            }
            if (Objects.nonNull(tagDefinitionSub)) {
                return true;
            }



            // With no tag on this table, recurse depth-first into its subfields; only subfields
            // that are themselves non-empty object arrays can yield true, so a tag on a scalar
            // field is ignored.
            boolean istag = false;
            //不符合条件再去遍历subField
            for (MetadataField subField : metadataField.getSubFields()) {
                istag = isFlatMetadataTag(subField);
                if (istag) {
                    return istag;
                }
            }
            return istag;
        }

        return false;
    }

    /**
     * 判断渲染是否支持平铺
     * */
    public boolean isRenderFlatMetadataComponent(ExecuteContext executeContext, MetadataField originalMetadata) {

        // Unlike isFlatMetadataTag, this looks only at the given field's own tags, does not
        // require an object array and does not recurse; a null field gives false.
        if (originalMetadata != null) {

            //判断嵌套表格是否有业务处理平铺tag或展示平铺tag
            List<TagDefinition> tagDefinitions = originalMetadata.getTagDefinitions();
            TagDefinition tagDefinition = TagUtil.getTagDefByStartCode(tagDefinitions, "BUSINESS_FLAT_METADATA");
            if (Objects.isNull(tagDefinition)) {
                tagDefinition = TagUtil.getTagDefByStartCode(tagDefinitions, "DISPALY_FLAT_METADATA");
            }

            if (Objects.nonNull(tagDefinition)) {
                // Finding a tag also turns on the row-span-tree flag in the shared context, which
                // the caller sees after this returns; nothing in this class turns it off again.
                executeContext.setIsRowSpanTree(true);//是否平铺值组织树结构
                return true;
            }

            if (originalMetadata.getSubFields() != null && originalMetadata.getSubFields().size() == 0) {
                return false;
            }
        }
        return false;
    }

    /**
     * 过滤header metaData
     *
     **/
    public void flatMetadata(ExecuteContext executeContext, ApiMetadata apiMetadata) {
        // Top-level fields that are not non-empty object arrays yield no subfields and are
        // dropped, e.g. [id, lines(table)] becomes [clone of lines]; if nothing survives, the
        // response fields are left as they were and no flattening pass runs.
        List<MetadataField> headOriginalMetadata =  apiMetadata.getResponseFields();
        List<MetadataField> tagMetadata = new ArrayList<>();
        for (MetadataField subMetadataField : headOriginalMetadata) {
            List<MetadataField> needShowSubFields = getMetadataField(executeContext,subMetadataField);
            if(needShowSubFields.size() > 0 ) {
                MetadataField needShowmetadataField = subMetadataField.clone(null,needShowSubFields);
                tagMetadata.add(needShowmetadataField);
            }
        }
        if(tagMetadata.size() > 0) {
            apiMetadata.setResponseFields(tagMetadata);
            ApiMetadataUtil.flatMetaDataNotFlatPath(apiMetadata);
        }
    }

    /**
     * 获取嵌套表格的子字段
     * */
    private List<MetadataField> getMetadataField(ExecuteContext executeContext, MetadataField metadataField) {

        // Any field that is not an object array with subfields gives an empty list, which
        // flatMetadata treats as nothing to show.
        List<MetadataField> subFields = new ArrayList<>();

        // 判断是否是嵌套表格
        if("object".equals(metadataField.getDataType()) && metadataField.isArray()
                && CollectionUtils.isNotEmpty(metadataField.getSubFields())) {
            for(MetadataField subMeta : metadataField.getSubFields()) {
                // 判断是否是嵌套表格
                if ("object".equals(subMeta.getDataType()) && subMeta.isArray()
                        && CollectionUtils.isNotEmpty(subMeta.getSubFields())){
                    //嵌套表格有平铺tag则拼接平铺后的子字段，否则继续递归解析下一层
                    if (isRenderFlatMetadataComponent(executeContext,subMeta)) {
                        // A tagged sub-table is not kept itself; its recursively flattened
                        // children go straight into this level's list.
                        appendSubMetadata(executeContext,subMeta,subFields);
                    } else {
                        // An untagged sub-table is kept, and its own subfields are rebuilt by the
                        // same rules one level down.
                        List<MetadataField> subMetaFields = getMetadataField(executeContext,subMeta);
                        if (CollectionUtils.isNotEmpty(subMetaFields)) {
                            subMeta.setSubFields(subMetaFields);
                        }
                        subFields.add(subMeta);
                    }
                } else {
                    subFields.add(subMeta);
                }
            }
            // Replaces the field's subfields in place, so the caller's metadata tree is changed
            // even before any clone is made.
            metadataField.setSubFields(subFields);
        }
        return subFields;
    }

    /**
     * 拼接平铺元数据
     * */
    private void appendSubMetadata(ExecuteContext executeContext,MetadataField metadataField,List<MetadataField> subFields) {
        // Children are tested only by their own tags, so a tagged child is spliced even when it is
        // not an object array. For example, table A with children x and tagged B(y, z) appends x,
        // y, z in that order.
        List<MetadataField> subSubFields = new ArrayList<>();
        for(MetadataField subMeta : metadataField.getSubFields()) {
            if (isRenderFlatMetadataComponent(executeContext,subMeta)) {
                appendSubMetadata(executeContext,subMeta,subSubFields);
            } else {
                subSubFields.add(subMeta);
            }
        }
        subFields.addAll(subSubFields);
    }
}
