package com.drarenor.athena.athenadeployer.service;

/**
 * Zips or unzips files according to the operation command.
 */
public interface MavenInvokerService {
    /**
     * 根据操作命令和值压缩 / 解压文件
     *
     * @param Operation 操作命令 - unzip | ZIp
     * @param path / tmp / deploy / temp
     */
    void operationMavenOrder(String Operation, String path, String path2);
}
