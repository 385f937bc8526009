/*
 * Carries the definitions compiled for one app code and version. The project and data description
 * are single objects. Tasks, activities, flow graphs, page views, data states and actions are
 * lists that DataMapSetService saves collection by collection.
 */
package com.drarenor.athena.datamap.povo;

import com.drarenor.athena.domain.core.Activity;
import com.drarenor.athena.domain.core.DataDescription;
import com.drarenor.athena.domain.core.DataState;
import com.drarenor.athena.domain.core.Project;
import com.drarenor.athena.domain.core.Task;
import com.drarenor.athena.domain.core.flow.FlowGraph;
import com.drarenor.athena.domain.core.view.PageView;
import com.drarenor.athena.kg.action.Action;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class DtdRelatedInfo {
    private String appCode;
    private String version;
    private Project project;
    /**
     * The list fields start as empty lists rather than null, so they can be added to at once; a
     * setter call can still replace them with null.
     */
    private List<Task> taskList = new ArrayList<>();
    private List<Activity> activityList = new ArrayList<>();
    private List<FlowGraph> flowGraphList = new ArrayList<>();
    private List<PageView> pageViewList = new ArrayList<>();
    private List<DataState> dataStateList = new ArrayList<>();
    private DataDescription dataDescription;
    private List<Action> actionList = new ArrayList<>();
}
