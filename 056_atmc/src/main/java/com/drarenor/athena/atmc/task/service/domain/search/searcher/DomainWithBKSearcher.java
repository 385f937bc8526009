/*
 * Looks up domain ids through BkTaskActivityService by matching a BK map against task activity
 * records. The mapping overload builds that map from request data and hands it to the map
 * overload, which runs the query and keeps the distinct non-null cardId values in the order they
 * come back.
 */
package com.drarenor.athena.atmc.task.service.domain.search.searcher;

import com.drarenor.athena.atmc.common.bk.service.BkTaskActivityService;
import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * DomainWithBKSearcher
 */
public abstract class DomainWithBKSearcher {

    @Autowired
    private BkTaskActivityService bkTaskActivityService;

    /**
     * Each mapping copies data[dataField] into bk[bkField]. For example, mapping {bkField "no",
     * dataField "item_no"} over {item_no: "I-1"} gives {no: "I-1"}. A data field that is absent
     * still adds its key with a null value. A repeated bkField keeps the last mapping's value.
     */
    protected List<Long> searchDomainIdWithBK(String tenantId, String type, List<DomainSearchBkFieldMapping> bkFieldMappings, Map<String, Object> data) {
        // Without mappings, the data map itself serves as the BK map.
        if (CollectionUtils.isEmpty(bkFieldMappings)) {
            return searchDomainIdWithBK(tenantId, type, data);
        }
        Map<String, Object> bk = new LinkedHashMap<>();
        for (DomainSearchBkFieldMapping mapping : bkFieldMappings) {
            bk.put(mapping.getBkField(), data.get(mapping.getDataField()));
        }
        return searchDomainIdWithBK(tenantId, type, bk);
    }

    protected List<Long> searchDomainIdWithBK(String tenantId, String type, Map<String, Object> data) {
        // The query is sent exactly one BK map.
        List<Map> list = bkTaskActivityService.selectTaskIdByBusinessKeyFuzzyV2(tenantId, type, Collections.singletonList(data));
        // Rows without cardId are dropped, and duplicate ids keep their first position.
        return list.stream().map(y -> (Long) y.get("cardId")).filter(Objects::nonNull).distinct().collect(Collectors.toList());
    }
}
