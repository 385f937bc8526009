/*
 * Builds structured log records for agile-data modules and writes each one as a single JSON line
 * through SLF4J. buildAgileLog is the public entry point: it picks one of three Log kinds from the
 * code, turns the module key into a description through buildModuleId, serializes the Log with
 * JsonUtils and emits it behind AGILE_DATA_LOG_PREFIX and the raw module id. Module keys are
 * paired with descriptions only inside buildModuleId, and keys without a pair pass through
 * unchanged. main runs one success call and one call whose code falls to the error branch.
 */
package com.drarenor.athena.agiledataecho.util;

import com.drarenor.athena.appcore.util.JsonUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LogUtils {
    private static final Logger log = LoggerFactory.getLogger(LogUtils.class);

    // ADO服务模块标识
    public static final String MODULE_ADT = "adt";
    /**
     * MODULE_ECHO has no description constant, so buildModuleId returns "agiledataecho" unchanged.
     */
    public static final String MODULE_ECHO = "agiledataecho";
    public static final String MODULE_SCRUM_BI = "scrumbi";
    public static final String MODULE_ADE = "agiledataengine";
    public static final String MODULE_EE = "executionEngine";
    public static final String MODULE_RECAST = "recast";
    public static final String MODULE_DCD = "dcdpinteract";
    public static final String MODULE_DCC = "DCC";
    public static final String MODULE_KM = "knowledgegraph";
    // 设计器
    public static final String MODULE_ADP = "adp";
    public static final String MODULE_A_ADC = "aadc";
    public static final String MODULE_A_ADC_S = "aadcs";

    // ADO服务模块名称
    private static final String MODULE_ADT_DESC = "ADT - 敏捷数据入口";
    private static final String MODULE_SCRUM_BI_DESC = "gpt - 语义分析";
    private static final String MODULE_ADE_DESC = "ADE - 敏捷数据引擎";
    private static final String MODULE_EE_DESC = "EE - 执行引擎";
    private static final String MODULE_RECAST_DESC = "RECAST - 二次计算";
    private static final String MODULE_DCD_DESC = "DCD - 边缘数据中心";
    private static final String MODULE_DCC_DESC = "DCC - 模型中心";
    private static final String MODULE_KM_DESC = "KM - 知识图谱";
    private static final String MODULE_ADP_DESC = "adp - 设计器";
    private static final String MODULE_A_ADC_DESC = "aadc - 设计器发版服务";
    private static final String MODULE_A_ADC_S_DESC = "aadcs - 设计器发版服务";

    // PROCESS_CODE 生成枚举
    public static final String SUCCESS = "1";
    public static final String WARING = "0";
    public static final String ERROR = "-1";
    // log 前缀
    public static final String AGILE_DATA_LOG_PREFIX = "agiledata_";

    private static final org.slf4j.Logger LOGGER = LoggerFactory.getLogger(LogUtils.class);

    /**
     * 根据code构建对应的log信息
     * @param moduleId 模块ID 即模块标识
     * @param step 步骤：如getExecutionRule - 获取执行规则
     * @param code 处理过程 如：0 警告
     * @param input log入参
     * @param result log响应结果
     * @param suggestion log建议（如错误业务处理建议）
     */
    public static void buildAgileLog(String moduleId, String step, String code,String input, String result, String suggestion) {
        Log log;

        // The comparison ignores case. Any code other than "1" or "0", including null or "502",
        // produces an error record.
        if (SUCCESS.equalsIgnoreCase(code)) {
            log = buildSuccessLog(buildModuleId(moduleId), step, input, result, suggestion);
        } else if (WARING.equalsIgnoreCase(code)) {
            log = buildWaringLog(buildModuleId(moduleId), step, input, result, suggestion);
        } else {
            log = buildErrorLog(buildModuleId(moduleId), step, input, result, suggestion);
        }
        // All three record kinds are written at error level. The prefix uses the raw moduleId,
        // while the record's productComponent holds the description. For example, "ade" gives the
        // prefix "agiledata_ade_" and the productComponent "ADE - 敏捷数据引擎".
        LOGGER.error(AGILE_DATA_LOG_PREFIX + moduleId + "_请求过程为_" + JsonUtils.objectToString(log));
    }

    /**
     * 构建对应模块的中文释义
     * @param moduleId 模块ID，即模块缩写
     *
     */
    private static String buildModuleId(String moduleId) {

        // Checks run in order and ignore case, so "ADT" and "adt" both map to MODULE_ADT_DESC. A
        // null moduleId matches nothing and is returned as null.
        if (MODULE_ADT.equalsIgnoreCase(moduleId)) {
            return MODULE_ADT_DESC;
        } else if (MODULE_ADE.equalsIgnoreCase(moduleId)) {
            return MODULE_ADE_DESC;
        } else if (MODULE_SCRUM_BI.equalsIgnoreCase(moduleId)) {
            return MODULE_SCRUM_BI_DESC;
        } else if (MODULE_EE.equalsIgnoreCase(moduleId)) {
            return MODULE_EE_DESC;
        } else if (MODULE_RECAST.equalsIgnoreCase(moduleId)) {
            return MODULE_RECAST_DESC;
        } else if (MODULE_DCD.equalsIgnoreCase(moduleId)) {
            return MODULE_DCD_DESC;
        } else if (MODULE_DCC.equalsIgnoreCase(moduleId)) {
            return MODULE_DCC_DESC;
        } else if (MODULE_KM.equalsIgnoreCase(moduleId)) {
            return MODULE_KM_DESC;
        } else if (MODULE_ADP.equalsIgnoreCase(moduleId)) {
            return MODULE_ADP_DESC;
        } else if (MODULE_A_ADC.equalsIgnoreCase(moduleId)) {
            return MODULE_A_ADC_DESC;
        } else if (MODULE_A_ADC_S.equalsIgnoreCase(moduleId)) {
            return MODULE_A_ADC_S_DESC;
        } else {
            // 默认不对 moduleId 进行转译
            return moduleId;
        }
    }

    /**
     * 构造对应内容的成功日志
     * @param moduleId 模块ID
     * @param step 步骤：如getExecutionRule - 获取执行规则
     * @param input log入参
     * @param result log响应结果
     * @param suggestion log建议（如错误业务处理建议）
     */
    private static Log buildSuccessLog(String moduleId,String step,String input,String result,String suggestion) {
        // logType holds the word and code holds the numeric string, so a success record carries
        // "SUCCESS" and "1".
        return new Log("SUCCESS",moduleId,step,SUCCESS,input,result,suggestion);
    }

    /**
     * 构造对应内容的警告日志
     * @param moduleId 模块ID
     * @param step 步骤：
     * @param input log入参
     * @param result log响应结果
     * @param suggestion log建议（如错误业务处理建议）
     */
    private static Log buildWaringLog(String moduleId,String step,String input,String result,String suggestion) {
        return new Log("WARING",moduleId,step,WARING,input,result,suggestion);
    }

    /**
     * 构造对应内容的错误日志
     * @param moduleId 模块ID
     * @param step 步骤：
     * @param input log入参
     * @param result log响应结果
     * @param suggestion log建议（如错误业务处理建议）
     */
    private static Log buildErrorLog(String moduleId,String step,String input,String result,String suggestion) {
        // The stored code is always "-1", so a caller's code such as "502" does not appear in the
        // record.
        return new Log("ERROR",moduleId,step,ERROR,input,result,suggestion);
    }

    @Data
    @AllArgsConstructor
    public static class Log {
        private String logType;
        private String productComponent;
        private String step;
        private String code;
        private String input;
        private String result;
        private String suggestion;
    }

    /**
     * Builds a request map with two action params and an empty sysParams set, then serializes it
     * as the input for both calls. The first call logs with SUCCESS. The second passes "502",
     * which matches neither "1" nor "0", so it yields an ERROR record with code "-1" and the given
     * suggestion.
     */
    public static void main(String[] args){
        Set<String> actionParams = new HashSet<>(2);
        Set<String> sysParamKeys = new HashSet<>(2);
        actionParams.add("asssqq");
        actionParams.add("27902");
        Map<String,Object> reqMap = new HashMap<>(4);
        reqMap.put("actionId","fsa12d2344fs");
        reqMap.put("tenantId","agiledemo");
        reqMap.put("actionParams",actionParams);
        reqMap.put("sysParams",sysParamKeys);

        LogUtils.buildAgileLog(LogUtils.MODULE_ECHO, "getExecutionRule",
                LogUtils.SUCCESS,
                JsonUtils.objectToString(reqMap),
                "",
                "");
        LogUtils.buildAgileLog(LogUtils.MODULE_ECHO, "getExecutionRule",
                "502",
                JsonUtils.objectToString(reqMap),
                "",
                "地端MQ短线，请联系客户检查");
    }
}
