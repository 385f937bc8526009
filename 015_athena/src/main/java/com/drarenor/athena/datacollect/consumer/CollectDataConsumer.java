package com.drarenor.athena.datacollect.consumer;

import com.drarenor.athena.datacollect.api.dto.AssetCollectApiResponse;
import com.drarenor.athena.datacollect.context.CollectContext;

import java.util.List;

/**
 * 抓取数据消费者接口
 * 定义如何消费从Asset接口获取的数据
 */
@FunctionalInterface
public interface CollectDataConsumer {

    /**
     * 消费数据
     * @param context  执行上下文
     * @param dataItems 数据列表
     * @return 处理成功的数据条数
     */
    int consume(CollectContext context, List<AssetCollectApiResponse.AssetDataItem> dataItems) throws Exception;
}
