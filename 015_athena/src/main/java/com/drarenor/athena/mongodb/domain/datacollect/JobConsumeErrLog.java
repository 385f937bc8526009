/*
 * Mongo document recording one asset-collect data item whose consumption failed, built from the
 * collect context, the item and the thrown exception.
 */
package com.drarenor.athena.mongodb.domain.datacollect;

import com.drarenor.athena.datacollect.api.dto.AssetCollectApiResponse;
import com.drarenor.athena.datacollect.context.CollectContext;

import java.time.LocalDateTime;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 资产采集数据消费失败的记录
 */
@Data
@Document(collection = "asset_collect_consumeErrLog")
public class JobConsumeErrLog {

    @Id
    private String id;

    private String assetTypeId;

    private LocalDateTime fireTime;

    // 异常信息
    private String errMsg;

    private AssetCollectApiResponse.AssetDataItem data;


    // 工厂方法
    public static JobConsumeErrLog of(
            CollectContext context,
            AssetCollectApiResponse.AssetDataItem item,
            Exception e ){
        // The id is left null, so Spring Data MongoDB generates one on insert.
        JobConsumeErrLog log = new JobConsumeErrLog();
        log.setAssetTypeId(context.getAssetTypeId());
        log.setFireTime(context.getFireTime());
        // Only the exception message is kept, not the type or stack trace; it is null for
        // exceptions created without a message.
        log.setErrMsg(e.getMessage());
        log.setData(item);
        return log;
    }

}
