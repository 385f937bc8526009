/*
 * Holds giveup entries and a batch map, the same types recordBkCompleted builds as giveupList and
 * batchGiveMap.
 */
package com.drarenor.athena.atdm.datasource.process.dataUniformity.eventbus;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class GiveupComparisonEventDTO {

    private List<Map> giveupList;
    private Map<String, Object> batchGiveUpMap;

}
