/*
 * Builds the NAVIGATE_TASK table-cell component in one of two forms, chosen from the tag's
 * extended info. initComponent picks the task form when the tag carries a non-null parameter entry
 * in its extended info. In every other case, including a null tag, it picks the sub-task form. The
 * two forms differ in schema suffix, in where the header comes from, and in whether a search
 * parameter and the navigate flag are set.
 */
package com.drarenor.athena.uibot.component;

import cn.hutool.core.map.MapUtil;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.NavigateTaskComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.metadata.domain.Precision;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.util.CommonUtil;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.collections.MapUtils;
import org.springframework.stereotype.Service;

@Service("navigateTaskComponent")
public class NavigateTaskComponentImpl extends AbstractComponentService implements ComponentService {
    public static final String NAVIGATE_TASK = "NAVIGATE_TASK";

    /**
     * The sample field is appended to the caller's list and paired with a newly constructed
     * TagDefinition before going to the inherited createComponent.
     */
    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("string");
        metadataField.setName("navigateTaskComponent");
        metadataField.setDescription("串任务组件");
        metadataField.setDataType("string");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        Precision precision=new Precision();
        precision.setLength(80);
        metadataField.setPrecision(precision);
        responseFields.add(metadataField);

        TagDefinition tagDefinition=new TagDefinition();
        return createComponent(metadataField, tagDefinition, null,buildContext);
    }

    /**
     * The three checks short-circuit in order, so getExtendedInfo is read only on a non-null tag
     * and get is called only on a non-empty map.
     */
    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        //区分串任务和子任务
        if (Objects.nonNull(tagDefinition) && MapUtils.isNotEmpty(tagDefinition.getExtendedInfo()) && null != tagDefinition.getExtendedInfo().get("parameter")) {
            return initNavigateTaskComponent(metadataField, tagDefinition);
        }

        return initNavigateSubTaskComponent(metadataField);
    }

    private AbstractComponent initNavigateTaskComponent(MetadataField metadataField, TagDefinition tagDefinition) {
        // The schema wraps the field name: a field named order becomes uibot__order__task.
        String fieldName = "uibot__" + metadataField.getName() + "__task";

        NavigateTaskComponent component = new NavigateTaskComponent();
        // Using a random UUID as the id means each call produces a different id, even for the same
        // field.
        component.setId(UUID.randomUUID().toString());
        component.setSchema(fieldName);
        component.setFilterable(false);
        component.setWidth(32);
        component.setHeaderName(CommonUtil.parseLanguageKey(tagDefinition.getExtendedInfo(),"hint"));
        // MapUtil.get converts the parameter entry to a DomainSearchParameter; the header comes
        // from the hint entry of the same map.
        component.setParameter(MapUtil.get(tagDefinition.getExtendedInfo(), "parameter", NavigateTaskComponent.DomainSearchParameter.class));
        component.setType(NAVIGATE_TASK);
        component.setIsNavigate(Boolean.FALSE);

        return component;
    }

    private AbstractComponent initNavigateSubTaskComponent(MetadataField metadataField) {
        // In the sub-task form the schema ends in __subTask, the header is fixed, and neither
        // parameter nor isNavigate is set.
        String fieldName = "uibot__" + metadataField.getName() + "__subTask";

        NavigateTaskComponent component = new NavigateTaskComponent();
        component.setId(UUID.randomUUID().toString());
        component.setSchema(fieldName);
        component.setFilterable(false);
        component.setWidth(32);
        component.setHeaderName("关联的子任务");
        component.setType(NAVIGATE_TASK);

        return component;
    }
}
