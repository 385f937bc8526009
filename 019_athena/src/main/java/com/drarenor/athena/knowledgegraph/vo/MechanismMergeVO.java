/*
 * Lombok @Data holder of two code sets and the highest merge version seen so far, which only
 * compareAndSetMergeVersion raises.
 */
package com.drarenor.athena.knowledgegraph.vo;

import com.drarenor.athena.knowledgegraph.utils.VersionUtil;

import java.util.Set;

import lombok.Data;

@Data
public class MechanismMergeVO {
    /**
     * 接收最高合併outline的版本的所有整合版型code
     */
    private Set<String> highMergeVersionMPSet;
    private Set<String> highMergeVersionMPDSet;
    /**
     * 目前已處理過的版本中最高的合併版本
     */
    private String currentHighestMergeVersion;

    public void compareAndSetMergeVersion(String mergeVersion){
        // Replaces the stored version only when VersionUtil ranks the new one strictly higher, so
        // an equal version keeps the current value.
        if(VersionUtil.compareVersion(mergeVersion, currentHighestMergeVersion) > 0){
            this.currentHighestMergeVersion = mergeVersion;
        }
    }
}
