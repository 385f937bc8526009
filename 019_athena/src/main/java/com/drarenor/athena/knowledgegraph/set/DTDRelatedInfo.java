/*
 * Gathers the pieces tied to one application code and version: the project, its tasks, activities,
 * flow graphs, page views, data states, data description and actions. It also holds upstream and
 * downstream names and the data states at each end of the lifecycle. Lombok generates the
 * accessors.
 */
package com.drarenor.athena.knowledgegraph.set;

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
public class DTDRelatedInfo {
  private String appCode;
  private String version;
  private Project project;
  /**
   * Each list starts empty rather than null, so callers can add to it at once; a generated setter
   * can still replace it with null.
   */
  private List<Task> taskList =new ArrayList<>();
  private List<Activity> activityList=new ArrayList<>();
  private List<FlowGraph> flowGraphList=new ArrayList<>();
  private List<PageView> pageViewList=new ArrayList<>();
  private List<DataState> dataStateList=new ArrayList<>();
  private DataDescription dataDescription;

  /**
   * DaliyiFlow 上下游关系
   */
  private String  from;
  private String  to;

  /**
   * dataStates 生命周期的末端与开端各是啥
   */
  private DataState projectEndDataState;
  private DataState projectInitDataState;

  private List<Action> actionList = new ArrayList<>();

}
