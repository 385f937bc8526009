/*
 * Stores collected asset items one at a time. Each item's operation comes from obtainOp, which is
 * given the context's loop-parameter op, and it decides whether the matching asset is deleted or
 * is created or updated. The asset is looked up by type, code and management context. A failure
 * stays with its own item: it is logged and saved as a consume error log, and the returned count
 * covers only the items that went through.
 */
package com.drarenor.athena.service.asset.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.dao.mongodao.asset.AssetMongoDao;
import com.drarenor.athena.dao.mongodao.datacollect.JobConsumeErrLogMongoDao;
import com.drarenor.athena.datacollect.api.dto.AssetCollectApiResponse;
import com.drarenor.athena.datacollect.context.CollectContext;
import com.drarenor.athena.mongodb.domain.application.Asset;
import com.drarenor.athena.mongodb.domain.datacollect.JobConsumeErrLog;
import com.drarenor.athena.service.asset.AssetDataCollectService;

import java.util.Date;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * 采集数据落库：按类型、编码与管理上下文的 dataId 找资产，delete 删除，其余新增或更新；单条失败记入消费错误日志
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class AssetDataCollectServiceImpl implements AssetDataCollectService {

    private static final String OP_DELETE = "delete";
    private static final String SOURCE_COLLECT = "collect";

    private final AssetMongoDao assetMongoDao;
    private final JobConsumeErrLogMongoDao jobConsumeErrLogMongoDao;

    @Override
    public int batchProcessDataItems(CollectContext context, List<AssetCollectApiResponse.AssetDataItem> dataItems) {
        int consumed = 0;
        for (AssetCollectApiResponse.AssetDataItem item : dataItems) {
            try {
                // The item is counted only when processItem returns without throwing.
                processItem(item.obtainOp(context.getOpFromLoopParam()), item.getData());
                consumed++;
            } catch (Exception e) {
                // Checks for null data first, so that logging the failure cannot throw in turn.
                log.error("采集数据消费失败: key={}", item.getData() == null ? null : item.getData().getKey(), e);
                // Saving the error log lets the loop go on with the next item instead of stopping
                // the batch.
                jobConsumeErrLogMongoDao.save(JobConsumeErrLog.of(context, item, e));
            }
        }
        return consumed;
    }

    protected void processItem(String op, AssetCollectApiResponse.AssetData data) {
        // The lookup receives a JSONObject copy of the management context, or null when the data
        // carry none.
        JSONObject manageContext = data.getManageContext() == null ? null : new JSONObject(data.getManageContext());
        Asset asset = assetMongoDao.selectByCodeAndTypeAndMCDataId(data.getType(), data.getCode(), manageContext);
        // A delete for an asset that is not found does nothing and still counts as consumed.
        if (OP_DELETE.equals(op)) {
            if (asset != null) {
                assetMongoDao.delete(asset);
            }
            return;
        }
        // Only a newly created asset gets a generated id, the collect source and a creation date
        // here.
        if (asset == null) {
            asset = new Asset();
            asset.setAssetId(IdUtil.fastSimpleUUID());
            asset.setSource(SOURCE_COLLECT);
            asset.setCreateDate(new Date());
        }
        // Copies same-named properties from the data onto the asset but skips editDate, which is
        // then set to now on every save.
        BeanUtil.copyProperties(data, asset, "editDate");
        asset.setEditDate(new Date());
        assetMongoDao.save(asset);
    }
}
