/*
 * DataEntity view without the plugin id, built through convertFromDataEntity.
 */
package com.drarenor.athena.domain.definition.actions;

import java.util.ArrayList;
import java.util.List;
import lombok.Data;

@Data
public class DataEntityMetadataDTO {

    private String name;

    private String version;

    private Boolean isArray;

    private List<DataField> field;

    public static DataEntityMetadataDTO convertFromDataEntity(DataEntity entity) {
        // Null in, null out.
        if (entity == null) {
            return null;
        }
        DataEntityMetadataDTO dto = new DataEntityMetadataDTO();
        dto.setName(entity.getName());
        dto.setVersion(entity.getVersion());
        dto.setIsArray(entity.getIsArray());
        // The list is copied, so adding or removing fields on either side leaves the other
        // untouched, though both still share the same DataField objects; null stays null.
        dto.setField(entity.getField() == null ? null : new ArrayList<>(entity.getField()));
        return dto;
    }
}
