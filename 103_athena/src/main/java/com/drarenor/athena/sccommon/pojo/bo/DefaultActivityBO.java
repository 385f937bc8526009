/*
 * Builds and hands out Cadence activity stubs for HTTP, ESP and script calls made from workflow
 * code. The worker mode property chooses between two behaviours: "generic" builds a new stub on
 * every getter call, and any other value, "always" by default, builds each stub once and caches it
 * in a field. The constructor asks the template code service whether the task list's template has
 * fork tasks, and that flag decides whether scripts run as a local activity or a regular one. The
 * getters read the taskList field, which only setTaskList assigns, so setTaskList must run before
 * the first getter.
 */
package com.drarenor.athena.sccommon.pojo.bo;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.athena.sccommon.activity.IEspInvokerActivity;
import com.drarenor.athena.sccommon.activity.IHttpInvokerActivity;
import com.drarenor.athena.sccommon.activity.IScriptHandlerActivity;
import com.drarenor.athena.sccommon.constant.ConfigConstant;
import com.drarenor.athena.sccommon.service.templatecode.ITemplateCodeInfoService;
import com.drarenor.athena.sccommon.util.SCContextUtil;
import com.uber.cadence.activity.ActivityOptions;
import com.uber.cadence.activity.LocalActivityOptions;
import com.uber.cadence.workflow.Workflow;

import java.time.Duration;

public class DefaultActivityBO {
    /**
     * worker运行模式 'always'常驻模式 'generic' 反杀模式
     */
    private String scWorkerRunningMode = DWApplicationConfigUtils.getProperty("sc.worker.running.mode", "always");
    /**
     * Task list given to the non-local stubs. It stays null until setTaskList is called, because
     * the constructor does not store its argument.
     */
    private String taskList;

    //http请求 Activity
    private IHttpInvokerActivity httpInvokerActivity;
    /**
     * ESP 请求 Activity
     */
    private IEspInvokerActivity espInvokerActivity;
    /**
     * 当前 template 是否有分支任务，决定脚本任务使用 local 请求 还是 异步 请求
     */
    private boolean haveForkTask = false;
    /**
     * 脚本使用 Local 或者 异步 请求变量
     */
    private IScriptHandlerActivity scriptHandlerActivity;

    public DefaultActivityBO(String taskList){
        // The service is looked up by bean name through SCContextUtil, so building this object
        // needs that context to be available.
        ITemplateCodeInfoService templateCodeService = SCContextUtil.getBean("templateCodeInfoService", ITemplateCodeInfoService.class);
        // The constructor argument is used only for this lookup, which sets haveForkTask for the
        // script stub.
        haveForkTask = templateCodeService.haveForkTask(taskList);
    }
    /**
     * 定制化 task list
     * @param taskList
     */
    public void setTaskList(String taskList) {
        this.taskList = taskList;
    }

    public String getTaskList() {
        return taskList;
    }

    /**
     * Changing the flag affects only script stubs built afterwards; in cached mode a stub that
     * already exists keeps its earlier kind.
     */
    public void setHaveForkTask(boolean haveForkTask){
        this.haveForkTask = haveForkTask;
    }

    public boolean getHaveForkTask(){
        return haveForkTask;
    }


    /**
     * 获取公用的HTTP请求Activity
     * @return
     */
    public IHttpInvokerActivity getHttpInvokerActivity() {
        // In generic mode each call returns a new stub with a 300-second schedule-to-close
        // timeout, and nothing is cached.
        if("generic".equals(scWorkerRunningMode)){
            //反杀模式 直接 生成 activity
            return Workflow.newActivityStub(
                    IHttpInvokerActivity.class,
                    new ActivityOptions.Builder()
                            .setScheduleToCloseTimeout(Duration.ofSeconds(300))
                            .setTaskList(taskList)
                            .build());
        }
        // Otherwise the first call builds the stub with the current taskList and later calls reuse
        // it, so a later setTaskList does not reach the cached stub.
        if(httpInvokerActivity == null) {
            httpInvokerActivity = Workflow.newActivityStub(
                    IHttpInvokerActivity.class,
                    new ActivityOptions.Builder()
                            .setScheduleToCloseTimeout(Duration.ofSeconds(300))
                            .setTaskList(taskList)
                            .build());
        }
        return httpInvokerActivity;
    }

    /**
     * 获取公用的 ESP 请求 Activity
     * @return
     */
    public IEspInvokerActivity getEspInvokerActivity() {
        if("generic".equals(scWorkerRunningMode)) {
            //反杀模式 直接 生成 activity
            return Workflow.newActivityStub(
                    IEspInvokerActivity.class,
                    new ActivityOptions.Builder()
                            .setScheduleToCloseTimeout(Duration.ofSeconds(300))
                            .setTaskList(taskList)
                            .build());
        }
        if(espInvokerActivity == null) {
            espInvokerActivity = Workflow.newActivityStub(
                    IEspInvokerActivity.class,
                    new ActivityOptions.Builder()
                            .setScheduleToCloseTimeout(Duration.ofSeconds(300))
                            .setTaskList(taskList)
                            .build());
        }
        return espInvokerActivity;
    }

    public IScriptHandlerActivity getScriptHandlerActivity() {
        if("generic".equals(scWorkerRunningMode)) {
            // Without fork tasks the script runs as a local activity, which takes no task list.
            // With fork tasks it is scheduled as a regular activity on taskList. Both use a
            // timeout of SC_COMMON_SCRIPT_TASK_TIMEOUT seconds.
            if (!haveForkTask) {
                //反杀模式 无分支流程的template 使用 localActivity
                return Workflow.newLocalActivityStub(IScriptHandlerActivity.class,
                        new LocalActivityOptions.Builder()
                                .setScheduleToCloseTimeout(Duration.ofSeconds(ConfigConstant.SC_COMMON_SCRIPT_TASK_TIMEOUT))
                                .build());
            } else {
                //反杀模式 有分支流程的template 使用 activity
                ActivityOptions.Builder activityOptionsBuilder = new ActivityOptions.Builder();
                activityOptionsBuilder.setScheduleToCloseTimeout(Duration.ofSeconds(ConfigConstant.SC_COMMON_SCRIPT_TASK_TIMEOUT))
                        .setTaskList(taskList);
                return Workflow.newActivityStub(IScriptHandlerActivity.class, activityOptionsBuilder.build());
            }
        }

        // Cached path: the same local-or-regular choice as above, made once on the first call and
        // kept for the life of the object.
        if(scriptHandlerActivity == null){
            if(!haveForkTask){
                scriptHandlerActivity = Workflow.newLocalActivityStub(IScriptHandlerActivity.class,
                        new LocalActivityOptions.Builder()
                                .setScheduleToCloseTimeout(Duration.ofSeconds(ConfigConstant.SC_COMMON_SCRIPT_TASK_TIMEOUT))
                                .build());
            }else{
                scriptHandlerActivity = Workflow.newActivityStub(IScriptHandlerActivity.class,
                        new ActivityOptions.Builder()
                                .setScheduleToCloseTimeout(Duration.ofSeconds(ConfigConstant.SC_COMMON_SCRIPT_TASK_TIMEOUT))
                                .setTaskList(taskList).build());
            }
        }
        return scriptHandlerActivity;
    }
}
