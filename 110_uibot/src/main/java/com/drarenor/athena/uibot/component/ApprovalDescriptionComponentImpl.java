/*
 * Builds an approval description component, a group of display components with one entry per
 * tagged leaf of an object metadata field. initDemoComponent creates a sample object field with
 * three simple subfields, gives each a default data-type tag, records it in responseFields and
 * passes it to initComponent. initComponent flattens the subfields through
 * createGroupByShowMetadata. That method recurses into object fields and builds a dotted name
 * prefix. For each leaf with an interpreter-named tag, it copies the field, looks up the
 * interpreter bean by name and retypes the result to LABEL unless it is SELECT.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.uibot.builder.ApprovalTaskPatternBuilder;
import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.ApprovalDescriptionComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.interpreter.TagInterpreter;
import com.drarenor.athena.uibot.tag.service.DefaultTagUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class ApprovalDescriptionComponentImpl extends AbstractComponentService implements ComponentService {
    private static final String SHOW_FORM_TYPE = "APPROVAL_DESCRIPTION";

    private static final String EDIT_FORM_TYPE = "APPROVAL_DESCRIPTION";

    @Resource
    private ApprovalTaskPatternBuilder approvalTaskPatternBuilder;

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        // The subfield paths below are this path plus the object's name, and that name matches the
        // schema fixed in initComponent.
        MetadataField metadataField = MetadataField.createObjectField("uiBot__APPROVAL_DESCRIPTION" , "签核业务基本信息" , path , false) ;
        metadataField.addField(MetadataField.createSimpleField("AMOUNT_INPUT", "金额", "numeric", path + "." + "uiBot__APPROVAL_DESCRIPTION", false)) ;
        metadataField.addField(MetadataField.createSimpleField("plan_type", "方案", "string", path + "." + "uiBot__APPROVAL_DESCRIPTION", false)) ;
        metadataField.addField(MetadataField.createSimpleField("company", "公司", "string", path + "." + "uiBot__APPROVAL_DESCRIPTION", false)) ;

        for(MetadataField subField : metadataField.getSubFields()){
            // Each subfield's tag list is replaced with a single default tag, so
            // createGroupByShowMetadata has a tag to inspect.
            TagDefinition tagDefinition = DefaultTagUtils.createDataTypeDefinition(subField , null) ;
            subField.setTagDefinitions(new ArrayList<>()) ;
            subField.getTagDefinitions().add(tagDefinition) ;
        }
        responseFields.add(metadataField);
        return initComponent(metadataField, null, buildContext);
    }

    /**
     * When there are no subfields, only the schema is set; id, type and group stay unset.
     */
    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        ApprovalDescriptionComponent approvalDescriptionComponent = new ApprovalDescriptionComponent() ;
        // 展示签核业务基本信息字段信息
        if(CollectionUtils.isNotEmpty(metadataField.getSubFields())){
            // A random id means each build produces a different id for the same field.
            approvalDescriptionComponent.setId(UUID.randomUUID().toString());
            approvalDescriptionComponent.setType(SHOW_FORM_TYPE);

            List<AbstractComponent> group = new ArrayList<>();
            // A null prefix starts the recursion at the top level, and the shared group list
            // collects leaves in depth-first field order.
            createGroupByShowMetadata(group, null, metadataField.getSubFields(), buildContext);
            approvalDescriptionComponent.setGroup(group);
        }
        approvalDescriptionComponent.setSchema("uiBot__APPROVAL_DESCRIPTION");
        return approvalDescriptionComponent;
    }

    /**
     * 递归渲染签核任务的描述元数据组件
     *
     * @param group          结构
     * @param metadataFieldList 子字段
     */
    static public void createGroupByShowMetadata(List<AbstractComponent> group,String fieldName, List<MetadataField> metadataFieldList, BuildContext buildContext) {
        // A leaf with no tag that names an interpreter adds nothing to the group.
        for (MetadataField metadataField : metadataFieldList) {
            if ("object".equals(metadataField.getDataType())) {
                String newFiledName;
                if(StringUtils.isEmpty(fieldName)){
                    newFiledName = metadataField.getName();
                }else{
                    // Example: prefix "a" with object field "b" gives "a.b" as the prefix for b's
                    // children.
                    newFiledName = fieldName + "." + metadataField.getName();
                }
                createGroupByShowMetadata(group,newFiledName, metadataField.getSubFields(), buildContext);
            } else {
                String interpreterServiceName = "labelInterpreter";
                TagDefinition currentTagDefinition = null;
                if(CollectionUtils.isNotEmpty(metadataField.getTagDefinitions())){
                    for(TagDefinition tagDefinition : metadataField.getTagDefinitions()){
                        // 选择第一个指定了解释器的标签定义进行渲染
                        if(StringUtils.isNotBlank(tagDefinition.getInterpreterServiceName())){
                            interpreterServiceName = tagDefinition.getInterpreterServiceName();
                            currentTagDefinition = tagDefinition;
                            break;
                        }
                    }
                }
                if(currentTagDefinition != null){
                    // The JSON round trip yields a separate MetadataField, so renaming and
                    // retitling leave the caller's field unchanged.
                    MetadataField newMetadataField = JsonUtils.jsonToObject(JsonUtils.objectToString(metadataField), MetadataField.class);
                    // Only leaves directly under a top-level uiBot__activity object match. For
                    // example, "amount" becomes "uiBot__activity__amount", while deeper leaves
                    // carry a prefix like "uiBot__activity.x" and keep their names.
                    if ("uiBot__activity".equals(fieldName)) {
                        newMetadataField.setName("uiBot__activity" + "__" + newMetadataField.getName());
                    } else {
                        newMetadataField.setName(newMetadataField.getName());
                    }
                    if (CollectionUtils.isNotEmpty(metadataField.getTagDefinitions())) {
                        for(TagDefinition tagDefinition : metadataField.getTagDefinitions()){
                            // Scans every tag, not only the chosen one; the first tag with
                            // customTitle true replaces the description with its title.
                            if (tagDefinition.getThemeMapTag() != null&&tagDefinition.getThemeMapTag().getCustomTitle() != null&& tagDefinition.getThemeMapTag().getCustomTitle()) {
                                newMetadataField.setDescription(tagDefinition.getThemeMapTag().getTitle());
                                break;
                            }
                        }
                    }
                    // The name comes from the chosen tag and must resolve to a TagInterpreter
                    // bean, otherwise the cast fails.
                    TagInterpreter tagInterpreter = (TagInterpreter) SpringUtil.getBean(interpreterServiceName);
                    AbstractComponent abstractComponent = tagInterpreter.interpreter(newMetadataField, currentTagDefinition, buildContext);
                    // Results of type SELECT are kept; every other type is changed to LABEL.
                    if(!StringUtils.equals(abstractComponent.getType(), "SELECT")){
                        abstractComponent.setType("LABEL");
                    }
                    group.add(abstractComponent);
                }
            }
        }
    }
}
