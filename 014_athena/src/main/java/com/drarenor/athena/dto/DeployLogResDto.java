/*
 * Builds a flat response view of one deploy log for query results. create copies the log's own
 * fields, then copies service ID and environment from its deploy parameters and code and version
 * from its compiled data, but only when each part is present. Jackson writes the date as
 * "yyyy-MM-dd HH:mm:ss" in the Asia/Shanghai time zone.
 */
package com.drarenor.athena.dto;

import com.drarenor.athena.domain.CompiledData;
import com.drarenor.athena.domain.DeployLog;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 部署日志返回Dto
 * 暫時使用於查詢返回參數
 */
@Data
@Accessors(chain = true)
public class DeployLogResDto {

    /**
     * ParamDto_envServiceId 服務ID(AID+入口語意)
     */
    private String serviceId;

    /**
     * ParamDto_env 部署環境
     */
    private String env;

    /**
     * 部署的操作(部署|重新部署|回滚|下架)
     */
    private String operate;

    /**
     * compiledData_code 編譯code(AID-版號)
     */
    private String compileCode;

    /**
     * compiledData_version 編譯版號
     */
    private String compileVersion;

    /**
     * 部署日誌創建時間
     * <br>DeployLog_createDate
     */
    @JsonFormat(locale = "zh", timezone = "Asia/Shanghai" , pattern = "yyyy-MM-dd HH:mm:ss")
    private Date date;

    /**
     * 部署結果(success|fail)
     * <br>DeployLog_result
     */
    private String result;

    /**
     * 部署日誌流水號
     * <br>DeployLog_deployNo
     */
    private String deployNo;

    /**
     * deployLog itself must not be null. The log's type becomes operate. A log without deploy
     * parameters or compiled data still yields a DTO, with those fields left null.
     */
    public static DeployLogResDto create(DeployLog deployLog){
        DeployLogResDto deployLogResDto = new DeployLogResDto();
        deployLogResDto.setDate(deployLog.getCreateDate());
        deployLogResDto.setResult(deployLog.getResult());
        deployLogResDto.setDeployNo(deployLog.getDeployNo());
        deployLogResDto.setOperate(deployLog.getType());
        DeployParam deployParam = deployLog.getDeployParam();
        // Missing deploy parameters leave serviceId and env null instead of failing.
        if(deployParam!=null){
            deployLogResDto.setServiceId(deployParam.getEnvServiceId());
            deployLogResDto.setEnv(deployParam.getEnv());
        }
        if(deployLog.getCompileData()!=null){
            CompiledData compileData = deployLog.getCompileData();
            deployLogResDto.setCompileCode(compileData.getCode());
            deployLogResDto.setCompileVersion(compileData.getVersion());
        }
        return deployLogResDto;
    }
}
