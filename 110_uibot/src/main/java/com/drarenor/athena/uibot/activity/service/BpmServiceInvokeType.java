/*
 * Maps each flow or task engine operation to a service name and a display title, and nameOf
 * resolves a string to a constant. Titles are not unique: TaskEngineReAssign and ReAssign share
 * one.
 */
package com.drarenor.athena.uibot.activity.service;

/**
 * 流程/任务引擎的操作类型: 名称为提交动作的服务名，标题为按钮显示文字
 */
public enum BpmServiceInvokeType {
    TerminateProcess("terminate-process", "终止流程"),
    TerminateTask("terminate-task", "终止任务"),
    SubmitData("submit-data", "提交"),
    StartNewProject("start-new-project", "发起项目"),
    Dispatch("dispatch", "派送"),
    TaskEngineReAssign("task-engine-reassign", "转派"),
    Agree("agree", "同意"),
    Disagree("disagree", "不同意"),
    Reject("reject", "退回"),
    ReAssign("reassign", "转派"),
    ReExecute("re-execute", "退回重办"),
    ReApprove("re-approve", "退回重签"),
    AddTask("add-task", "加签"),
    Retrieve("retrieve", "撤回");

    /**
     * Shadows Enum.name(); nameOf compares against both this field and the constant name.
     */
    private final String name;
    private final String title;

    BpmServiceInvokeType(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Case-insensitive, and the first match in declaration order wins. For example, "SUBMIT-DATA"
     * and "submitdata" both give SubmitData, while null or unknown input throws
     * IllegalArgumentException.
     */
    public static BpmServiceInvokeType nameOf(String name) {
        for (BpmServiceInvokeType type : values()) {
            if (type.name.equalsIgnoreCase(name) || type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        throw new IllegalArgumentException("unknown bpm service: " + name);
    }
}
