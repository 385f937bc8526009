/*
 * Factory base for components: createComponent hands the metadata field and build context to the
 * subclass's initComponent and returns what it builds unchanged.
 */
package com.drarenor.athena.show.component;

import com.drarenor.athena.show.domain.BuildContext;
import com.drarenor.athena.show.metadata.MetadataField;

public abstract class AbstractComponentService {

    public AbstractComponent createComponent(MetadataField metadataField, BuildContext buildContext) {
        AbstractComponent component = this.initComponent(metadataField, buildContext);
        return component;
    }

    /**
     * Each subclass builds its concrete component here from the field and context.
     */
    public abstract AbstractComponent initComponent(MetadataField metadataField, BuildContext buildContext);

}
