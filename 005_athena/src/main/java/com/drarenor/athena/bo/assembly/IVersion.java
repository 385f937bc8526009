/*
 * Turns a dotted version string into an integer sort key, major times 1000 plus minor, so versions
 * compare numerically. A blank or unparsable version maps to Integer.MAX_VALUE.
 */
package com.drarenor.athena.bo.assembly;

import cn.hutool.core.util.StrUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface IVersion {
    Logger log = LoggerFactory.getLogger(IVersion.class);

    int DEFAULT_VERSION_SORT = Integer.MAX_VALUE;

    String getVersion();

    default Integer getVersionSort(){
        return parseVersionSort();
    }

    default Integer parseVersionSort(){
        if(StrUtil.isBlank(getVersion())){
            return DEFAULT_VERSION_SORT;
        }
        String[] versionParts = getVersion().split("\\.");
        Integer targetSortIndex;
        // Only the first two parts count, so "3.1.5" gives 3001. A version with no dot, such as
        // "3", fails on versionParts[1] and falls into the catch.
        try {
            //中间用0补位，如3.0、3.1、3.10、3.11、3.22、4.0 对应：3000、3001、3010、3011、3022、4000
            targetSortIndex = Integer.parseInt(versionParts[0]) * 1000 + Integer.parseInt(versionParts[1]);
        } catch (Exception e) {
            log.error("设计器版本号解析异常！version:{},msg:{}", getVersion(), e.getMessage());
            targetSortIndex = Integer.MAX_VALUE;
        }
        return targetSortIndex;
    }

}
