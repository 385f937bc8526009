/*
 * Builds a SELECT component for one metadata field. The field name becomes the component id and
 * its description the header. createOptions derives the option list from the report rows held in
 * the build context. It is registered as the Spring bean selectComponent and overrides
 * initComponent from AbstractComponentService.
 */
package com.drarenor.athena.show.component.select;

import com.drarenor.athena.show.component.AbstractComponent;
import com.drarenor.athena.show.component.AbstractComponentService;
import com.drarenor.athena.show.domain.BuildContext;
import com.drarenor.athena.show.metadata.MetadataField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.springframework.stereotype.Service;

/**
 * @description 組件單選組件建構
 */
@Service("selectComponent")
public class SelectComponentImpl extends AbstractComponentService {

    private static final String COMPONENT_TYPE = "SELECT";

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, BuildContext buildContext) {
        SelectComponent selectComponent = new SelectComponent();
        selectComponent.setId(metadataField.getName());
        selectComponent.setType(COMPONENT_TYPE);
        selectComponent.setOptions(createOptions(metadataField, buildContext));
        selectComponent.setHeaderName(metadataField.getDescription());
        return selectComponent;
    }

    /**
     * 選項取自報告數據中該欄位的不重複值，依出現順序
     */
    protected List<Map<String, Object>> createOptions(MetadataField metadataField, BuildContext buildContext) {
        List<Map<String, Object>> options = new ArrayList<>();
        // A missing context, report or page data gives an empty list rather than null.
        if (buildContext == null || buildContext.getThemeMapReport() == null || buildContext.getThemeMapReport().getPageData() == null) {
            return options;
        }
        // LinkedHashSet drops repeats by equals while keeping first-seen order, so rows A, B, A
        // give options A, B. Null values are skipped. Values that print alike but differ in type,
        // like 1 and "1", stay separate options.
        Set<Object> values = new LinkedHashSet<>();
        for (Map<String, Object> row : buildContext.getThemeMapReport().getPageData()) {
            Object value = row.get(metadataField.getName());
            if (Objects.nonNull(value)) {
                values.add(value);
            }
        }
        for (Object value : values) {
            Map<String, Object> option = new HashMap<>();
            option.put("value", value);
            // title is the text form, while value keeps the original object and type.
            option.put("title", String.valueOf(value));
            options.add(option);
        }
        return options;
    }
}
