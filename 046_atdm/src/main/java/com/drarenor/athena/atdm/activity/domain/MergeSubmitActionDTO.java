/*
 * Groups several submit actions together with a string that describes how they merge.
 */
package com.drarenor.athena.atdm.activity.domain;

import lombok.Data;

import java.util.List;

@Data
public class MergeSubmitActionDTO {

    private String actionMerge;

    private List<SubmitActionDTO> submitActionList;
}
