/*
 * Turns one metadata field into a component through its tag definitions. If the field has tags,
 * they are merged into one definition and the build context is marked with a FORM parent. Enum
 * fields then go to a select interpreter; other fields go to the Spring bean named by the merged
 * definition. A field without tags is built by the line table factory only when it is a read-only
 * line_table field, and otherwise yields null.
 */
package com.drarenor.athena.uibot.interpreter;

import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.uibot.component.LineTableComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.interpreter.TagInterpreter;
import com.drarenor.athena.uibot.tag.service.TagMergeService;

import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FieldInterpreter {

    /**
     * Compared with the field's data type to spot read-only line tables.
     */
    private static final String DATA_TYPE_LINE_TABLE = "line_table";

    @Autowired
    TagMergeService tagMergeService;

    @Autowired
    LineTableComponentImpl componentFactory;

    /**
     * tag解析器(接口化解析入口)
     * @param metadataField
     * @param buildContext
     * @return
     */
    public AbstractComponent interpreterTag(MetadataField metadataField, BuildContext buildContext) {

        List<TagDefinition> tagDefinitions = metadataField.getTagDefinitions();
        AbstractComponent object = null;
        TagInterpreter tagInterpreter;

        if(CollectionUtils.isNotEmpty(tagDefinitions)) {
            //获取合并后的 TagDefinition
            TagDefinition tagDefinitionDTO = tagMergeService.mergeTagAttributes(metadataField);
            // This is set on the shared build context before either interpreter runs, and it stays
            // set after this method returns.
            buildContext.setParentComponentType("FORM");
            // A non-empty enum key takes precedence over the merged definition's interpreter name.
            // It yields a select interpreter even when the merged definition is null.
            if(StringUtils.isNotEmpty(metadataField.getEnumKey())) {
                tagInterpreter = getSelectTagInterpreter(tagDefinitionDTO);
                return tagInterpreter.interpreter(metadataField, tagDefinitionDTO, buildContext);
            }
            if(tagDefinitionDTO != null) {
                // The bean is looked up by name at call time. A field with tags but no merged
                // definition and no enum key skips this and falls through to the line table check.
                tagInterpreter = (TagInterpreter) SpringUtil.getBean(tagDefinitionDTO.getInterpreterServiceName());
                return tagInterpreter.interpreter(metadataField, tagDefinitionDTO, buildContext);
            }
        }

        //form只读的行表场景交给行表组件处理
        if (!metadataField.isCanEdit() && DATA_TYPE_LINE_TABLE.equals(metadataField.getDataType())) {
            // Runs only when the field is not editable and its data type is exactly "line_table".
            // In every other case the method returns null.
            object = componentFactory.createComponent(metadataField, null, buildContext);
        }
        return object;
    }

    /**
     * Returns the multipleSelectInterpreter bean only when the merged definition names it. A null
     * definition or any other name falls back to selectInterpreter.
     */
    private TagInterpreter getSelectTagInterpreter(TagDefinition tagDef) {
        if (Objects.isNull(tagDef)) {
            return SpringUtil.getBean("selectInterpreter", TagInterpreter.class);
        }
        if (Objects.equals("multipleSelectInterpreter", tagDef.getInterpreterServiceName())) {
            return SpringUtil.getBean("multipleSelectInterpreter", TagInterpreter.class);
        }
        return SpringUtil.getBean("selectInterpreter", TagInterpreter.class);
    }


}
