/*
 * Holds one operation record: the application, table and action a change touched, the changed
 * object, and who made the change and when. Lombok generates the accessors.
 */
package com.drarenor.athena.utils.operation;

import com.drarenor.athena.utils.CurThreadInfoUtils;

import java.util.Date;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Data
public class OperationRecordWrapper {
    private Integer id;
    private String application;
    private String branch;
    private String tableName;
    private String contentKey;
    private String content;
    private Object contentObj;
    private String actionType;
    private String operationUser;
    private String operationTenant;
    private Date operationTime;
    private String adpVersion;


    /**
     * 当前线程获取构造函数
     *
     * @param application  应用
     * @param tableName    表名
     * @param contentObj   当前更新数据
     * @param actionType   调用类型
     */
    public OperationRecordWrapper(String application,  String tableName, Object contentObj, String actionType) {
        this.application = application;
        this.tableName = tableName;
        this.contentObj = contentObj;
        this.actionType = actionType;
        // Read from the current thread at construction, so the wrapper must be built on the thread
        // handling the operation; user, tenant, time, key and content stay null until set.
        this.adpVersion = CurThreadInfoUtils.getAdpVersion();
    }

}
