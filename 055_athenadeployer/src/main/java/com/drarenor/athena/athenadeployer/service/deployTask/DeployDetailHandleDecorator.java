/*
 * Wraps another AbstractDeployTaskNode, forwards each deploy and switch phase it overrides to that
 * node, and adds DeployDetailV2 bookkeeping around the calls. A pre-handle records a start row and
 * keeps it in the detail field. Post and fail handles update that same object and insert it again.
 * The wrapped node's hook always runs before the bookkeeping, and the decorator writes through the
 * node's deployDetailV2Dao.
 */
package com.drarenor.athena.athenadeployer.service.deployTask;

import com.drarenor.athena.athenadeployer.domain.deploy.DeployDetailV2;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;

import java.util.Date;

/**
 * 为任务节点的执行写入部署详情：开始时插入 start，结束时记为 success，失败时按节点的 deployDetailLevel 记录。
 * 节点自己写详情（deployCustomCreateDeployDetailFlag / switchCustomCreateDeployDetailFlag 为 true）时不写。
 */
public class DeployDetailHandleDecorator extends AbstractDeployTaskNode<DeployTask> {

    /**
     * The decorated node; its own hooks and flags decide what this wrapper records.
     */
    protected final AbstractDeployTaskNode<DeployTask> node;

    /**
     * Holds only the detail started by the latest pre-handle, shared by the deploy and switch
     * paths, and it is not cleared after an end call.
     */
    private DeployDetailV2 detail;

    /**
     * The raw parameter is assigned to a field typed AbstractDeployTaskNode<DeployTask>, an
     * unchecked conversion, hence the suppression.
     */
    @SuppressWarnings("unchecked")
    public DeployDetailHandleDecorator(AbstractDeployTaskNode node) {
        this.node = node;
    }

    @Override
    void deployPreHandle(DeployTask task) {
        node.deployPreHandle(task);
        // Boolean.TRUE.equals treats a null flag as false, so a node that returns null still gets
        // a start row.
        if (!Boolean.TRUE.equals(node.deployCustomCreateDeployDetailFlag())) {
            startDetail(task, node.getDeployType().getContent());
        }
    }

    @Override
    protected void doDeployExecute(DeployTask task) {
        node.doDeployExecute(task);
    }

    @Override
    void deployPostHandle(DeployTask task) {
        node.deployPostHandle(task);
        // When no start row was created because the node writes its own detail, endDetail returns
        // without writing.
        endDetail("success", null);
    }

    @Override
    void deployTaskFailHandle(DeployTask task) {
        node.deployTaskFailHandle(task);
        // The failure result comes from the node's deployDetailLevel, while the switch path always
        // records fail.
        endDetail(node.deployDetailLevel(), task);
    }

    @Override
    void switchPreHandle(DeployTask task) {
        node.switchPreHandle(task);
        if (!Boolean.TRUE.equals(node.switchCustomCreateDeployDetailFlag())) {
            startDetail(task, node.getSwitchType().getContent());
        }
    }

    @Override
    protected void doSwitchExecute(DeployTask task) {
        node.doSwitchExecute(task);
    }

    @Override
    void switchPostHandle(DeployTask task) {
        node.switchPostHandle(task);
        endDetail("success", null);
    }

    @Override
    void switchTaskFailHandle(DeployTask task) {
        node.switchTaskFailHandle(task);
        endDetail("fail", task);
    }

    /**
     * These delegate so that a decorator wrapped in another decorator still reports the innermost
     * node's flags and level.
     */
    @Override
    public Boolean deployCustomCreateDeployDetailFlag() {
        return node.deployCustomCreateDeployDetailFlag();
    }

    @Override
    public Boolean switchCustomCreateDeployDetailFlag() {
        return node.switchCustomCreateDeployDetailFlag();
    }

    @Override
    public String deployDetailLevel() {
        return node.deployDetailLevel();
    }

    private void startDetail(DeployTask task, String content) {
        // The start row takes application and deploy number from the task, result start, and the
        // current time, which endDetail later uses as the origin for elapsed time.
        detail = new DeployDetailV2().setApplication(task.getApplication()).setDeployNo(task.getDeployNo())
                .setContent(content).setResult("start").setTime(new Date());
        // Persisted at once, before the pre-handle returns.
        node.deployDetailV2Dao.insert(detail);
    }

    private void endDetail(String result, DeployTask failedTask) {
        // A null detail means the node records its own detail, so nothing is written.
        if (detail == null) {
            return;
        }
        // Elapsed time is now minus the start time in milliseconds; a start at 10000 ms and an end
        // at 12500 ms stores 2500.
        detail.setResult(result).setExecuteTimeMills(System.currentTimeMillis() - detail.getTime().getTime());
        // The same DeployDetailV2 object, now carrying the final result and elapsed time, is
        // passed to insert a second time.
        node.deployDetailV2Dao.insert(detail);
    }
}
