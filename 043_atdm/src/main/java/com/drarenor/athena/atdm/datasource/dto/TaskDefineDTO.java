/*
 * Holds a task definition's display texts, query settings, check and count items and submit
 * actions as a Serializable bean; Lombok's @Data supplies accessors, equals, hashCode and
 * toString.
 */
package com.drarenor.athena.atdm.datasource.dto;

import com.drarenor.athena.atdm.datasource.domain.CheckItem;
import com.drarenor.athena.atdm.datasource.domain.CountItem;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class TaskDefineDTO implements Serializable {

    private String title;

    private String subTitle;

    private String description;

    private String subDescription;

    private String taskName;

    private String backlogId;

    /**
     * Boxed, so it may be null; Lombok names its getter getIsEmergency.
     */
    private Boolean isEmergency;

    private String queryTitle;

    private Integer rowSize;

    private String type;

    private Boolean multipleSelect;

    private Boolean multipleSelectMerge;

    /**
     * Primitive, so it defaults to false and Lombok exposes it as isDefaultShow.
     */
    private boolean defaultShow;

    private List<CheckItem> checkItems;

    private CountItem countItems;

    private List<SubmitAction> submitActions;

    private Integer limit;
}
