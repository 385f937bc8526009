package com.drarenor.athena.athenadeployer.service;

import java.util.Set;

/**
 * Compares JSON data and collects the differences per application.
 */
public interface JsonDiffService {
    /**
     * 使用json 文件夹和当前编译数据比较
     * @param source 预编译缓存数据
     * @param target 当前的编译数据
     */
    void compare(String source, String target,String appCode,String env,String tenantName);
    /**
     * 统计差异集
     */
    Set<String> statisticDiff(String appCode);
}
