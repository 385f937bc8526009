/*
 * Attaches to each result row the task cards whose business key matches that row. It builds one
 * key map per row from the processor's mapping fields and fetches all cards for those keys in a
 * single AtmcService call. It then gives each row the list of cards whose bk map agrees on every
 * key, stored under uibot__task_info.
 */
package com.drarenor.athena.atdm.datasource.process;

import com.drarenor.athena.atdm.action.gateway.AtmcService;
import com.drarenor.athena.atdm.datasource.DataSourceProcessService;
import com.drarenor.athena.atdm.datasource.datasource.DataSourceBase;
import com.drarenor.athena.atdm.datasource.domain.BusinessKeyMappingDTO;
import com.drarenor.athena.atdm.datasource.domain.DataSourceProcessor;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.QueryResult;
import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 批量为数据加上其业务主键对应的待办信息(atmc卡片)
 */
@Service("atmcBatchDataService")
public class AtmcBatchDataSourceService implements DataSourceProcessService {

    public static final String TASK_INFO_KEY = "uibot__task_info";

    @Autowired
    private AtmcService atmcService;

    @Override
    public void handelMetadata(DataSourceBase dataSource, ExecuteContext executeContext, DataSourceProcessor dataSourceProcessor, QueryResult queryResult) {
    }

    @Override
    public void handelData(DataSourceBase dataSource, ExecuteContext executeContext, DataSourceProcessor dataSourceProcessor, QueryResult queryResult) {
        // Returns without change when there is no data or there are no mapping fields.
        if (CollectionUtils.isEmpty(queryResult.getData()) || dataSourceProcessor.getMappingKeys() == null
                || CollectionUtils.isEmpty(dataSourceProcessor.getMappingKeys().getField())) {
            return;
        }
        List<BusinessKeyMappingDTO> fields = dataSourceProcessor.getMappingKeys().getField();
        List<Map> bkInfos = new ArrayList<>();
        for (Map<String, Object> row : queryResult.getData()) {
            bkInfos.add(toBk(row, fields));
        }
        List<Map> cards = atmcService.queryCardListByBk(null, null, bkInfos, true);
        // If no cards come back, rows get no task info key at all, not an empty list.
        if (CollectionUtils.isEmpty(cards)) {
            return;
        }
        // bkInfos was filled in row order, so index i pairs each row with its own key.
        for (int i = 0; i < queryResult.getData().size(); i++) {
            Map bk = bkInfos.get(i);
            List<Map> rowCards = new ArrayList<>();
            for (Map card : cards) {
                Object cardBk = card.get("bk");
                // Values are compared as strings, so 1 matches "1", and a null matches a missing
                // key because both become "null". Only the row's keys are checked: row key
                // {orderNo: 1} matches card bk {orderNo: "1", line: 2}.
                if (cardBk instanceof Map && bk.entrySet().stream().allMatch(e -> Objects.equals(String.valueOf(((Map.Entry) e).getValue()),
                        String.valueOf(((Map) cardBk).get(((Map.Entry) e).getKey()))))) {
                    rowCards.add(card);
                }
            }
            // A row with no matching card gets an empty list.
            queryResult.getData().get(i).put(TASK_INFO_KEY, rowCards);
        }
    }

    private Map<String, Object> toBk(Map<String, Object> row, List<BusinessKeyMappingDTO> fields) {
        Map<String, Object> bk = new HashMap<>();
        for (BusinessKeyMappingDTO field : fields) {
            // The key name is bkName, or dataName when bkName is null; the value is always read
            // from the row by dataName.
            bk.put(field.getBkName() == null ? field.getDataName() : field.getBkName(), row.get(field.getDataName()));
        }
        return bk;
    }
}
