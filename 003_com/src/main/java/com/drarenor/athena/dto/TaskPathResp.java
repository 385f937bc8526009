/*
 * Groups task paths from a starting project and data state; paths starts as an empty list.
 */
package com.drarenor.athena.dto;

import com.drarenor.athena.domain.core.DataState;
import com.drarenor.athena.domain.core.Project;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class TaskPathResp {
    private Project startProject;
    private List<TaskPathVo> paths = new ArrayList<>();
    private DataState fromState;
}
