/*
 * Keeps each asset type's scheduled data-collection job in line with its asset-type events.
 * handleAssetTypeEvent receives the event and sends UPDATE to handleCreateOrUpdateEvent and DELETE
 * to handleDeleteEvent. Both act through the shared AssetQuartzJobManager, keyed by the asset
 * type's objId. Update handling reads the collection config first, then the Online/Offline/Draft
 * status, to choose add-or-update, pause or delete.
 */
package com.drarenor.athena.datacollect.listener;

import com.drarenor.athena.constants.enums.assembly.OnlineState;
import com.drarenor.athena.datacollect.job.AssetQuartzJobManager;
import com.drarenor.athena.event.AssetTypeEvent;
import com.drarenor.athena.event.EventOperation;
import com.drarenor.athena.mongodb.domain.DataCollectConfig;
import com.drarenor.athena.mongodb.domain.assetType.AssetType;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * 数据采集事件监听器
 * 监听资产类型的更新和删除事件，动态管理定时任务
 *
 * 处理流程：
 * 1. UPDATE 事件 -> 按状态创建/更新或暂停定时任务
 * 2. DELETE 事件 -> 删除定时任务
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class DataCollectEventListener {

    private final AssetQuartzJobManager quartzJobManager;

    /**
     * 监听资产类型事件
     *
     * @param event 资产类型事件
     */
    @EventListener
    public void handleAssetTypeEvent(AssetTypeEvent event) {
        // A null event or missing asset type is dropped silently, before any logging.
        if (event == null || event.getAssetType() == null) {
            return;
        }

        AssetType assetType = event.getAssetType();
        EventOperation operation = event.getOperation();
        String assetTypeId = assetType.getObjId();
        String type = assetType.getType();

        log.info("接收到资产类型事件: type={}, assetTypeId={}, operation={}, status={}",
                type, assetTypeId, operation, assetType.getStatus());

        // A null operation makes the enum switch throw a NullPointerException, which the catch
        // below logs as a failure.
        try {
            // 根据操作类型处理定时任务
            switch (operation) {
                // From this listener the create/update path only ever receives UPDATE, so the
                // INSERT rules described on that method are never reached from here.
                case UPDATE:
                    // 创建和更新统一处理，通过状态判断
                    handleCreateOrUpdateEvent(assetType, operation);
                    break;
                case DELETE:
                    handleDeleteEvent(assetType);
                    break;
                default:
                    log.warn("未知的事件操作类型: {}", operation);
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so a scheduling failure never propagates back
            // to whoever published the event.
            log.error("处理资产类型事件失败: type={}, assetTypeId={}, operation={}",
                    type, assetTypeId, operation, e);
            // 不向外抛出异常
        }
    }

    /**
     * 处理创建或更新事件
     *
     * 根据状态和操作类型决定操作：
     * - Online -> 创建或更新定时任务
     * - Offline + UPDATE -> 仅暂停任务（不创建、不更新）
     * - Offline + INSERT -> 不处理
     * - Draft + INSERT -> 不处理
     * - Draft + UPDATE -> 仅暂停任务
     *
     * @param assetType 资产类型
     * @param operation 事件操作类型
     */
    protected void handleCreateOrUpdateEvent(AssetType assetType, EventOperation operation) {
        String assetTypeId = assetType.getObjId();
        String type = assetType.getType();
        String status = assetType.getStatus();

        // 检查是否开启数据采集
        DataCollectConfig config = DataCollectConfig.fromAssetType(assetType);
        // This check runs before the status check. An Online asset type with no config or no
        // trigger loses any existing job instead of keeping it.
        if (config == null || config.getTrigger() == null) {
            log.debug("资产类型未开启数据采集: type={}, assetTypeId={}", type, assetTypeId);
            // 如果定时任务存在，删除它
            if (quartzJobManager.jobExists(assetTypeId)) {
                quartzJobManager.deleteJob(assetTypeId);
            }
            return;
        }

        // The trigger value is passed unchanged to addOrUpdateJob as the cron expression. A status
        // outside Online, Offline and Draft, including null, then changes nothing.
        String cronExpression = config.getTrigger().getValue();

        // 根据状态和操作类型决定处理逻辑
        if (OnlineState.Online.getCode().equals(status)) {
            // Online 状态，启动或更新定时任务
            boolean success = quartzJobManager.addOrUpdateJob(assetTypeId, cronExpression);
            // A false return is only logged. The job state is left as the manager left it, and
            // nothing retries.
            if (success) {
                log.info("启动/更新数据采集定时任务成功: type={}, assetTypeId={}, cron={}",
                        type, assetTypeId, cronExpression);
            } else {
                log.error("启动/更新数据采集定时任务失败: type={}, assetTypeId={}", type, assetTypeId);
            }
        } else if (OnlineState.Offline.getCode().equals(status) || OnlineState.Draft.getCode().equals(status)) {
            // Offline 或 Draft 状态
            if (EventOperation.UPDATE.equals(operation) && quartzJobManager.jobExists(assetTypeId)) {
                // UPDATE 操作 && 任务已存在，仅暂停任务
                boolean success = quartzJobManager.pauseJob(assetTypeId);
                // Pausing keeps the job registered. Example: Online → Offline pauses it, and a
                // later Online update goes back through addOrUpdateJob with the current cron.
                if (success) {
                    log.info("暂停数据采集定时任务成功: type={}, assetTypeId={}", type, assetTypeId);
                } else {
                    log.error("暂停数据采集定时任务失败: type={}, assetTypeId={}", type, assetTypeId);
                }
            }
            // INSERT 操作或任务不存在时，不做任何处理
        }
    }

    /**
     * 处理删除事件 - 删除定时任务
     *
     * @param assetType 资产类型
     */
    protected void handleDeleteEvent(AssetType assetType) {
        String assetTypeId = assetType.getObjId();
        String type = assetType.getType();

        // 删除定时任务
        if (quartzJobManager.jobExists(assetTypeId)) {
            // Existence is checked first, so deleting a type that never had a job only logs at
            // debug level.
            boolean success = quartzJobManager.deleteJob(assetTypeId);
            if (success) {
                log.info("删除数据采集定时任务成功: type={}, assetTypeId={}", type, assetTypeId);
            } else {
                log.error("删除数据采集定时任务失败: type={}, assetTypeId={}", type, assetTypeId);
            }
        } else {
            log.debug("定时任务不存在，无需删除: type={}, assetTypeId={}", type, assetTypeId);
        }
    }
}
