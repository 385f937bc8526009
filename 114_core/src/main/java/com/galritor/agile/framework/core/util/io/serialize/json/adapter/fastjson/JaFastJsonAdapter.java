/*
 * Serializes objects to JSON through fastjson, exposed as a single shared instance.
 */
package com.galritor.agile.framework.core.util.io.serialize.json.adapter.fastjson;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class JaFastJsonAdapter {

    public static final JaFastJsonAdapter Instance = new JaFastJsonAdapter();

    private JaFastJsonAdapter() {
    }

    public String toString(Object object) {
        // With circular reference detection off, an object reached twice is written out in full
        // each time rather than as a reference.
        return JSON.toJSONString(object, SerializerFeature.DisableCircularReferenceDetect);
    }
}
