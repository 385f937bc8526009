/*
 * Carries attachment upload settings as a Lombok data bean: storage account and bucket, upload
 * folder, file count, extension and size limits, and folders to read or delete.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;

import java.util.List;

@Data
public class AttachApprovalConfigDTO {

    /**
     * 网盘账号
     */
    private DmcAccount dmcAccount;
    /**
     * 存储区
     */
    private String buckets;
    /**
     * 上傳文件夾
     */
    private String uploadCategory;
    /**
     * 文件上傳个數
     */
    private Integer fileCount;
    /**
     * 文件格式
     */
    private List<String> fileExtensions;
    /**
     * 文件閾值大小
     */
    private Integer fileMaxSize;
    /**
     * 读取的文件夾
     */
    private List<String> readCategory;
    /**
     * 删除的文件夾
     */
    private List<String> deleteCategory;

    /**
     * DmcAccount is an inner, non-static class, so each instance needs an enclosing
     * AttachApprovalConfigDTO to be created.
     */
    @Data
    public class DmcAccount {
        private String password;
        private String account;
    }
}
