/*
 * Builds Cadence activity stubs bound to one task list, for use from workflow code, since each
 * getter calls Workflow.newActivityStub or Workflow.newLocalActivityStub. Each call reads the task
 * list currently set by the constructor or by setTaskList, so a change affects only stubs created
 * after it. The haveForkTask flag decides how getScriptHandlerActivity runs scripts: as a local
 * activity when false, and as a regular activity on the task list when true.
 */
package com.drarenor.athena.sccommon.pojo.bo;

import com.drarenor.athena.sccommon.activity.IEspInvokerActivity;
import com.drarenor.athena.sccommon.activity.IHttpInvokerActivity;
import com.drarenor.athena.sccommon.activity.IScriptHandlerActivity;
import com.drarenor.athena.sccommon.constant.ConfigConstant;
import com.uber.cadence.activity.ActivityOptions;
import com.uber.cadence.activity.LocalActivityOptions;
import com.uber.cadence.workflow.Workflow;

import java.time.Duration;

public class DefaultActivityBO {
    private String taskList;
    private IHttpInvokerActivity httpInvokerActivity;
    private IEspInvokerActivity espInvokerActivity;

    private IScriptHandlerActivity scriptHandlerActivity;

    /**
     * Defaults to false, so script handling runs as a local activity until setHaveForkTask(true)
     * is called.
     */
    private boolean haveForkTask=false;

    /**
     * The constructor stores the given task list; setTaskList can replace it later.
     */
    public DefaultActivityBO(String taskList) {
        this.taskList = taskList;
    }

    public void setTaskList(String taskList) {
        this.taskList = taskList;
    }

    public String getTaskList() {
        return taskList;
    }

    public void setHaveForkTask(boolean haveForkTask) {
        this.haveForkTask = haveForkTask;
    }

    public boolean getHaveForkTask() {
        return haveForkTask;
    }

    /**
     * Returns a new stub on every call, with a 300-second schedule-to-close timeout and the
     * taskList in effect at the time of the call.
     */
    public IHttpInvokerActivity getHttpInvokerActivity() {
        return Workflow.newActivityStub(IHttpInvokerActivity.class, new ActivityOptions.Builder()
                .setScheduleToCloseTimeout(Duration.ofSeconds(300L))
                .setTaskList(taskList)
                .build());
    }

    /**
     * Uses the same options as getHttpInvokerActivity: a 300-second timeout and the current
     * taskList.
     */
    public IEspInvokerActivity getEspInvokerActivity() {
        return Workflow.newActivityStub(IEspInvokerActivity.class, new ActivityOptions.Builder()
                .setScheduleToCloseTimeout(Duration.ofSeconds(300L))
                .setTaskList(taskList)
                .build());
    }

    public IScriptHandlerActivity getScriptHandlerActivity() {
        // A local activity runs inside the calling worker and is not dispatched through a task
        // list, so taskList is ignored on this branch.
        if(!haveForkTask){
            return Workflow.newLocalActivityStub(IScriptHandlerActivity.class, new LocalActivityOptions.Builder()
                    .setScheduleToCloseTimeout(Duration.ofSeconds(ConfigConstant.SC_COMMON_SCRIPT_TASK_TIMEOUT))
                    .build());
        }else{
            // When fork tasks are present, the script is scheduled as a normal activity on
            // taskList, with the same configured timeout.
            ActivityOptions.Builder activityOptionsBuilder = new ActivityOptions.Builder();
            activityOptionsBuilder .setScheduleToCloseTimeout(Duration.ofSeconds(ConfigConstant.SC_COMMON_SCRIPT_TASK_TIMEOUT))
                                   .setTaskList(taskList);
            return Workflow.newActivityStub(IScriptHandlerActivity.class, activityOptionsBuilder.build());
        }
    }
}
