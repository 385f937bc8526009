/*
 * Mutable Lombok bean for an open-window definition: a title, a category, a data-fetching action
 * and its return fields, all compared by equals and hashCode.
 */
package com.drarenor.athena.knowledgegraph.task.model;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class OpenWindowDefineDTO {

    /**
     * Typed as Object, so it can hold a value of any type.
     */
    private Object title;

    private OpenWindowCategoryEnum category;

    private ActionInteractionInfoDTO getDataAction;

    private List<OpenWindowReturnFieldDTO> returnFields;

}
