/*
 * The steps of a version switch, each with a string step number and a display name, declared in
 * order from the pre-switch tasks through cache clearing.
 */
package com.drarenor.athena.athenadeployer.constant;

/**
 * 切版步骤
 */
public enum SwitchStepEnum {
    EXECUTE_SWITCH_PRE_TASK("1", "执行切版前置任务"),
    RESTORE_VERSION1_DATA("2", "还原版本1数据"),
    UPDATE_VERSION2_DATA("3", "更新版本2数据"),
    SWITCH_APPLICATION("4", "切换应用"),
    INCREMENTAL_UPDATE_ESPACTION("5", "增量更新EspAction"),
    IAM_AUTHORIZATION("6", "IAM授权"),
    GMC_PRODUCT_MODULE_UPDATE("7", "GMC商品模组更新"),
    PUBLISH_TBB("8", "发布TBB报表"),
    PUBLISH_ADTEMPLATE("9", "发布服务编排"),
    EXECUTE_POST_PROCESSING_TASKS("10", "执行切版后置任务"),
    CLEAR_CACHE("11", "清理缓存");

    /**
     * Step numbers are strings, so comparing them as text puts "10" and "11" before "2".
     */
    private final String step;

    private final String stepName;

    SwitchStepEnum(String step, String stepName) {
        this.step = step;
        this.stepName = stepName;
    }

    public String getStep() {
        return step;
    }

    public String getStepName() {
        return stepName;
    }
}
