/*
 * Contract for compiling an application for an environment, querying the latest compile data for a
 * list of app codes, reading the latest code version of one app, and unpacking a package at a
 * path. Both compile and unzip return a String.
 */
package com.drarenor.athena.athenadeployer.service;

import com.drarenor.athena.athenadeployer.domain.compile.CompileData;
import com.drarenor.athena.athenadeployer.domain.compile.CompileVersion;

import java.util.List;

public interface CompileService {
    /**
     * 根据应用代码和环境进行编译
     */
    String compile(String appCode, String env);

    /**
     * 获取最新的编译数据
     *
     * @param appCodeList
     * @return
     */
    List<CompileData> queryLatestCompileData(List<String> appCodeList);

    /**
     * 解压压缩包
     */
    String upZipPackage(String path);

    /**
     * 查询编译服务中代码的最新版本
     */
    CompileVersion queryLatestVersion(String appCode);
}
