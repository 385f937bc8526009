package com.drarenor.athena.athenadeployer.service;

/**
 * Compiles and deletes designer data.
 */
public interface DesignerDataService {
    /**
     * 导入设计器数据
     * 修正点：
     * 1.所有设计器的role改为admin
     * 2.部分设计器 取消了prd文件路径
     * 3.初始化设计器 不导入修复数据（修复数据为底层提供接口导入）
     */
    void compileDesignerData(String appCode);

    /**
     * 删除设计器数据
     */
    void deleteDesignerData();
}
