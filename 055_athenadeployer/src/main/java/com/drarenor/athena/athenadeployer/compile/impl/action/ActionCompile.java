/*
 * Reads an application's action relation table from its folder under the designer data path and
 * parses it into a map from key to a list of RelationTable entries. When the JSON file is absent,
 * it returns an empty map.
 */
package com.drarenor.athena.athenadeployer.compile.impl.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.athenadeployer.constant.Constant;
import com.drarenor.athena.athenadeployer.domain.base.RelationTable;
import com.drarenor.athena.athenadeployer.utils.SafeFileUtils;

import cn.hutool.core.io.FileUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * action 字段的关系表，按 "actionId__fullPath" 取，来自应用设计数据的 actionRelation.json
 */
public class ActionCompile {

    public static Map<String, List<RelationTable>> getActionRelations(String applicationCode) {
        // The path is built by plain string concatenation. For example, code "app1" resolves to
        // DESIGNER_DATA_PATH + "app1" + separator + "actionRelation.json".
        File file = SafeFileUtils.createFile(Constant.DESIGNER_DATA_PATH + applicationCode + File.separator + "actionRelation.json");
        if (!file.exists()) {
            // A missing file counts as "no relations", not as an error, and each such call returns
            // a new, mutable HashMap.
            return new HashMap<>();
        }
        // Reads the whole file as UTF-8 and parses it with fastjson. The anonymous TypeReference
        // keeps the generic map and list types, so the values come back as RelationTable objects
        // instead of raw JSON objects.
        return JSON.parseObject(FileUtil.readString(file, StandardCharsets.UTF_8), new TypeReference<Map<String, List<RelationTable>>>() {
        });
    }
}
