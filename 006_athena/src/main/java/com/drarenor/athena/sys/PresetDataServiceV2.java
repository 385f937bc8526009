/*
 * Two lookups that each return a PresetData for one iotId string.
 */
package com.drarenor.athena.sys;

import com.drarenor.athena.mongodb.domain.other.PresetData;

public interface PresetDataServiceV2 {
    public PresetData getPresetDataObject(String iotId);

    public PresetData getPresetDataObjectV2(String iotId);
}
