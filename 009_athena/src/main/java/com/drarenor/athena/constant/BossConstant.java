/*
 * Holds the service path used to send an in-app record.
 */
package com.drarenor.athena.constant;

public interface BossConstant {

    /**
     * 发送应用内语 相关配置
     */
    String sendApplicationRecord = "/restful/service/DWDeveloper/DevTaskExperience/Record";
}
