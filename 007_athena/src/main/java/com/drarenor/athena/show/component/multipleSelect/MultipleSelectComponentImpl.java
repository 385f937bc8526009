/*
 * Turns one metadata field into a multi-select component by reusing the select component data
 * class. The field name becomes the id, the description becomes the header, and a fixed type tag
 * marks the component as multiple. The options come from the inherited option builder, which is
 * given the same field and build context.
 */
package com.drarenor.athena.show.component.multipleSelect;

import com.drarenor.athena.show.component.AbstractComponent;
import com.drarenor.athena.show.component.select.SelectComponent;
import com.drarenor.athena.show.component.select.SelectComponentImpl;
import com.drarenor.athena.show.domain.BuildContext;
import com.drarenor.athena.show.metadata.MetadataField;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * @description 組件多選組件建構
 */
@Service
public class MultipleSelectComponentImpl extends SelectComponentImpl {

    /**
     * Type tag stamped on each component this builder returns, while the object itself stays a
     * plain select component.
     */
    private static final String COMPONENT_TYPE = "SELECT_MULTIPLE";

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, BuildContext buildContext) {
        SelectComponent selectComponent = new SelectComponent();
        //組件type
        selectComponent.setId(metadataField.getName());
        selectComponent.setType(COMPONENT_TYPE);
        //組件id
        selectComponent.setId(metadataField.getName());
        //options選項
        List<Map<String, Object>> options = super.createOptions(metadataField, buildContext);
        selectComponent.setOptions(options);
        //headerName
        selectComponent.setHeaderName(metadataField.getDescription());
        return selectComponent;
    }
}
