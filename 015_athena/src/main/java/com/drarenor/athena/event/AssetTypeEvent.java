/*
 * Event raised when an asset type changes. It carries the asset type and whether it was updated or
 * deleted.
 */
package com.drarenor.athena.event;

import com.drarenor.athena.mongodb.domain.assetType.AssetType;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 资产类型变更事件（数据采集任务据此调整定时任务）
 */
@Data
@AllArgsConstructor
public class AssetTypeEvent {

    private AssetType assetType;
    private EventOperation operation;
}
