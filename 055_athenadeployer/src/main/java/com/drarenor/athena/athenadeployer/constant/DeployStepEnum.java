/*
 * Deploy steps in declared order, each with a step code and a display name. Sub-steps share their
 * parent's prefix, so "6.1" to "6.4" belong under "6" and "8.1" to "8.8" under "8".
 */
package com.drarenor.athena.athenadeployer.constant;

/**
 * <p>
 * 发版步骤枚举类
 * </p>
 *
 */
public enum DeployStepEnum {
    /**
     * 发版流程
     */
    SYNC_ESP("1","同步API元数据"),
    PUBLISH_APPLICATION("2","发布应用"),
    COMPILE("3","编译"),
    PARSE_COMPILE_FILE("4","解析编译包"),
    EXECUTE_DEPLOY_PRE_TASK("5","执行发版前置任务"),
    DATA_IN_KNOWLEDGE_GRAPH("6","数据更新至知识图谱"),
    DATA_IN_KNOWLEDGE_GRAPH_CLEAN_APPLICATION("6.1","清除应用数据"),
    DATA_IN_KNOWLEDGE_GRAPH_EXECUTE_CQL("6.2","执行cql"),
    DATA_IN_KNOWLEDGE_GRAPH_EXECUTE_BSON("6.3","执行bson"),
    DATA_IN_KNOWLEDGE_GRAPH_MECHANISM_FIRST_COMPILE("6.4","机制一次编译"),
    CREATE_DATA_ENTRY("7","生成数据录入"),
    PUBLISH_MODEL_DRIVEN("8","发布模型驱动"),
    PUBLISH_ACTIONMETADATA("8.1","发布元数据到Api管理平台"),
    DELETE_ACTIONMETADATA("8.2","删除已废弃的Api管理平台元数据"),
    PUBLISH_MODEL_DRIVEN_TABLE("8.3","发布模型驱动表"),
    DELETE_MODEL_DRIVEN_TABLE("8.4","删除废弃模型驱动表"),
    PUBLISH_KIT_ASSIGN("8.5","发布套件作业"),
    PUBLISH_DATA_VIEW("8.6","发布数据视图"),
    PUBLISH_PROCESS("8.7","发布流程"),
    PUBLISH_EVENT("8.8","发布事件"),
    UPDATE_ASSIGNMENT_AUTH("9","作业权限更新"),
    SYNC_ABI("10","同步ABI报表"),
    DEPLOY_AD_TEMPLATE("11","服务编排部署"),
    UPDATE_STATEMENT("12","报表更新"),
    UPDATE_ESPACTION_ENUMKEY("13","更新EspAction的枚举值"),
    BIND_TENANT_APPLICATION("14","绑定租户与应用成果关系"),
    EXECUTE_DEPLOY_POST_TASK("15","执行发版后置任务"),
    CLEAR_CACHE("16","清理缓存");
    /**
     * 流程
     */
    private String step;

    /**
     * 阶段
     */
    private String stepName;

    /**
     * Step codes are strings, so sorting by them puts "10" before "2". Declaration order, as
     * values() returns it, already follows the numeric sequence.
     */
    public String getStep() {
        return step;
    }

    /**
     * Each constant is one shared instance, so a setter call changes that step for all code in the
     * JVM.
     */
    public void setStep(String step) {
        this.step = step;
    }

    public String getStepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    DeployStepEnum(String step, String stepName){
        this.step = step;
        this.stepName = stepName;
    }
}
