/*
 * Builds the check-result component. The demo step registers a synthetic array-of-objects response
 * field and hands it to the inherited createComponent. For a real field, it builds a common
 * component whose id, schema and type are fixed constants. initDemoComponent adds its field to the
 * caller's responseFields list before passing it on.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 检查结果组件业务实现类
 */

@Service("checkitem")
public class CheckItemComponentImpl extends AbstractComponentService implements ComponentService {


    /**
     * These fixed values go into every built component. Because id and schema do not depend on the
     * field, two check-result fields build components with the same id and schema.
     */
    private static final String COMPONENT_TYPE = "CHECK_RESULT";
    private static final String SCHEMA = "check_result";
    private static final String ID = "check_result";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        //初始化一个虚拟的返回字段
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("object");
        metadataField.setName("checkitem");
        metadataField.setDescription("检查结果组件");
        metadataField.setDataType("object");
        metadataField.setArray(true);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        // The field is added before its sub-fields are filled. The list holds the same object, so
        // the sub-fields set below still show up through responseFields.
        responseFields.add(metadataField);
        metadataField.setSubFields(new ArrayList<>());
        List<String> fields = Arrays.asList("standardValue", "name", "value", "key", "desc", "dropValue");
        for (String field : fields) {
            MetadataField subField = new MetadataField();
            subField.setFieldType("string");
            subField.setName(field);
            subField.setDataType("string");
            subField.setDescription(field);
            subField.setArray(false);
            subField.setCanEdit(true);
            // Each sub-field path extends the parent path; for example, path "data.items" gives
            // "data.items.standardValue".
            subField.setPath(path + "." + field);
            metadataField.getSubFields().add(subField);
        }
        return createComponent(metadataField, null, null, buildContext);
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        CommonComponent commonComponent = new CommonComponent();

        commonComponent.setId(ID);
        commonComponent.setHeaderName(metadataField.getDescription());
        commonComponent.setSchema(SCHEMA);
        commonComponent.setType(COMPONENT_TYPE);

        return commonComponent;
    }
}
