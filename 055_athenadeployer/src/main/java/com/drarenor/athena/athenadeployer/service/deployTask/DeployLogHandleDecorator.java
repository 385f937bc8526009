/*
 * Wraps another task node and forwards every deploy and switch phase to it, adding deploy-log
 * bookkeeping on failure. In each fail handler, the wrapped node's own handler runs first. After
 * that, the deploy log for the task's application and deploy number may be set to fail. For a
 * deploy failure this happens only when the node's detail level is "fail"; for a switch failure it
 * always happens.
 */
package com.drarenor.athena.athenadeployer.service.deployTask;

import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;

/**
 * 为任务节点的执行维护部署日志：任务失败（详情级别为 fail 时）把该次部署日志记为 fail。
 */
public class DeployLogHandleDecorator extends AbstractDeployTaskNode<DeployTask> {

    /**
     * The wrapped node; all phase calls and the log DAO used by markLogFail come from it.
     */
    private final AbstractDeployTaskNode<DeployTask> node;

    /**
     * Takes a raw node and assigns it to the typed field, hence the unchecked suppression.
     */
    @SuppressWarnings("unchecked")
    public DeployLogHandleDecorator(AbstractDeployTaskNode node) {
        this.node = node;
    }

    @Override
    void deployPreHandle(DeployTask task) {
        node.deployPreHandle(task);
    }

    @Override
    protected void doDeployExecute(DeployTask task) {
        node.doDeployExecute(task);
    }

    @Override
    void deployPostHandle(DeployTask task) {
        node.deployPostHandle(task);
    }

    @Override
    void deployTaskFailHandle(DeployTask task) {
        node.deployTaskFailHandle(task);
        // When the level differs, the log keeps whatever result it already had.
        if ("fail".equals(node.deployDetailLevel())) {
            markLogFail(task);
        }
    }

    @Override
    void switchPreHandle(DeployTask task) {
        node.switchPreHandle(task);
    }

    @Override
    protected void doSwitchExecute(DeployTask task) {
        node.doSwitchExecute(task);
    }

    @Override
    void switchPostHandle(DeployTask task) {
        node.switchPostHandle(task);
    }

    @Override
    void switchTaskFailHandle(DeployTask task) {
        node.switchTaskFailHandle(task);
        // Unlike the deploy path, there is no detail-level check here.
        markLogFail(task);
    }

    /**
     * Forwarded so that callers of the decorator see the wrapped node's level, which
     * deployTaskFailHandle also reads.
     */
    @Override
    public String deployDetailLevel() {
        return node.deployDetailLevel();
    }

    private void markLogFail(DeployTask task) {
        DeployLog deployLog = node.deployLogDao.selectByApplicationAndDeployNo(task.getApplication(), task.getDeployNo());
        // No log for this application and deploy number means there is nothing to mark.
        if (deployLog != null) {
            deployLog.setResult("fail");
            node.deployLogDao.save(deployLog);
        }
    }
}
