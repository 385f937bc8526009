/*
 * Swaps strings longer than the size threshold for a generated reference, saves the value in
 * MongoDB, and turns such references back into the saved value. store and restore work as a pair:
 * store keeps null and small values as they are, and restore passes through anything that does not
 * start with the prefix. convertObjectV2 applies store to an object's JSON and hands back the
 * original object when nothing was stored.
 */
package com.drarenor.athena.sccommon.cache.impl;

import com.drarenor.athena.sccommon.cache.ILargeObjectCacheService;
import com.drarenor.athena.sccommon.constant.ConfigConstant;
import com.drarenor.athena.sccommon.pojo.model.LargeObjectModel;
import com.drarenor.athena.sccommon.service.mongo.ILargeObjectPersistenceService;
import com.drarenor.athena.sccommon.util.JsonUtil;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Values longer than largeObjectSizeThreshold bytes go to MongoDB under a "sc_large_object_" reference.
 */
@Service("largeObjectCacheService")
public class LargeObjectCacheServiceImpl implements ILargeObjectCacheService {

    private static final String REFERENCE_PREFIX = "sc_large_object_";

    @Autowired
    private ILargeObjectPersistenceService largeObjectPersistenceService;

    @Override
    public String store(String value) {
        // Size is measured in UTF-8 bytes, not characters, so a two-character CJK string counts as
        // 6 bytes; a value exactly at the threshold stays inline.
        if (value == null || value.getBytes(StandardCharsets.UTF_8).length <= ConfigConstant.LARGE_OBJECT_SIZE_THRESHOLD) {
            return value;
        }
        LargeObjectModel model = new LargeObjectModel();
        // A random UUID gives each stored value a new reference, so storing the same text twice
        // saves two documents.
        model.setReference(REFERENCE_PREFIX + UUID.randomUUID());
        model.setValue(value);
        model.setCreateTime(LocalDateTime.now());
        largeObjectPersistenceService.save(model);
        return model.getReference();
    }

    @Override
    public String restore(String value) {
        if (value == null || !value.startsWith(REFERENCE_PREFIX)) {
            return value;
        }
        LargeObjectModel model = largeObjectPersistenceService.queryValue(value);
        // A reference with no saved document yields null rather than the reference.
        return model == null ? null : model.getValue();
    }

    @Override
    public Object convertObjectV2(Object value) {
        if (value == null) {
            return null;
        }
        String json = value instanceof String ? (String) value : JsonUtil.getJsonString(value);
        String stored = store(json);
        // store returns its own input when nothing was stored, so an identity check tells the
        // cases apart: a small map comes back as the same map, a large one as its reference
        // string.
        return stored == json ? value : stored;
    }
}
