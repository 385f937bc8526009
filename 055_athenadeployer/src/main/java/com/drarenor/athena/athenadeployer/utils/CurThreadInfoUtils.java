/*
 * Holds the current deploy task and an individual-case flag per thread, so each value is seen only
 * by the thread that set it. Callers set a value before downstream code reads it and remove it
 * afterwards, since a pooled thread would otherwise carry it into its next task.
 */
package com.drarenor.athena.athenadeployer.utils;

import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;

public class CurThreadInfoUtils {

    /**
     * 存储目前线程的部署任务资料
     */
    private static ThreadLocal<DeployTask> DEPLOY_TASK_INFO = new ThreadLocal<>();

    /**
     * 个案情境
     */
    private static final ThreadLocal<Boolean> INDIVIDUAL_CASE = new ThreadLocal<>();


    public static DeployTask getDeployTaskInfo() {
        return DEPLOY_TASK_INFO.get();
    }

    public static void setDeployTaskInfo(DeployTask deployTask) {
        DEPLOY_TASK_INFO.set(deployTask);
    }

    public static void removeDeployTaskInfo() {
        DEPLOY_TASK_INFO.remove();
    }

    public static void setIndividualCase(Boolean individualCase){
        INDIVIDUAL_CASE.set(individualCase);
    }

    public static void removeIndividualCase(){
        INDIVIDUAL_CASE.remove();
    }

    /**
     * Returns null when unset; unboxing that into a boolean throws.
     */
    public static Boolean getIndividualCase(){
        return INDIVIDUAL_CASE.get();
    }

}
