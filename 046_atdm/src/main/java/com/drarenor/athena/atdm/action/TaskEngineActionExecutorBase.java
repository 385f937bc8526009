package com.drarenor.athena.atdm.action;

/**
 * 任务引擎类动作执行器基类
 */
public abstract class TaskEngineActionExecutorBase implements ActionExecutor {
}
