package com.drarenor.athena.service.asset;

import com.drarenor.athena.datacollect.api.dto.AssetCollectApiResponse;
import com.drarenor.athena.datacollect.context.CollectContext;

import java.util.List;

/**
 * 采集到的资产数据落库
 */
public interface AssetDataCollectService {

    /**
     * @return 处理成功的数据条数
     */
    int batchProcessDataItems(CollectContext context, List<AssetCollectApiResponse.AssetDataItem> dataItems);
}
