/*
 * Names a data entity with a version, an array flag, a plugin id and its list of DataField
 * children.
 */
package com.drarenor.athena.agiledataquery.domain.definition.actions;

import java.util.ArrayList;
import lombok.Data;

@Data
public class DataEntity {

    private String name;

    private String version;

    private Boolean isArray;

    private String pluginId;

    private ArrayList<DataField> field;
}
