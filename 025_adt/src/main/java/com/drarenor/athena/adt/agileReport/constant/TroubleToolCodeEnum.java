/*
 * Catalogue of ADT troubleshooting codes. Each entry pairs a dotted code string, a description of
 * what failed and a suggestion for the caller. All three texts are fixed at declaration and are
 * read only through getters, so the enum works as a lookup table. P codes mostly cover failed or
 * timed-out calls to other services and the parsing of returned plans, and usually refer the
 * caller to the platform administrator. U codes cover malformed debug, param, metric, test and
 * pr-debug input, and spell out the expected call syntax.
 */
package com.drarenor.athena.adt.agileReport.constant;

public enum  TroubleToolCodeEnum {
    /**
     * The constructor takes the code, the message and the suggestion, in that order. Entries 0101
     * and 0102 have identical message and suggestion texts, so only getErrCode tells them apart.
     */
    ADT_901_0101("P.ADT.901.0101","ADT入参解析失败，可能是版本或兼容问题","ADT解析入参失败-请检查请求入参是否正确"),
    ADT_901_0102("P.ADT.901.0102","ADT入参解析失败，可能是版本或兼容问题","ADT解析入参失败-请检查请求入参是否正确"),
    /**
     * From here on, the middle segment of the code string is 910 while the constant names keep
     * 901. Match on getErrCode rather than on name().
     */
    ADT_901_0103("P.ADT.910.0103","语义调用超时","请联系平台管理员"),
    ADT_901_0104("P.ADT.910.0104","语义调用失败","请联系平台管理员"),
    ADT_901_0105("P.ADT.910.0105","语义调用超时","请联系平台管理员"),
    ADT_901_0106("P.ADT.910.0106","语义调用失败","请联系平台管理员"),
    /**
     * The suggestion is joined from three literals. The escaped quote, plus sign, newline and
     * indent spaces inside them all become part of the message text.
     */
    ADT_901_0107("U.ADT.910.0107","解析debug入參格式錯誤","请使用正确的debug调用参数格式:【*debug**S202405210005**templateCode:ranking**target:shipment*\" +\n" +
            "                            \"**exDimension:ITEMNAME**time:TRANSACTIONDATE|2024-01-01#2024-12-31**sort:SHIPMENTAMT_sum|desc*\" +\n" +
            "                            \"*dimension:ITEMNAME**limit:3*】"),
    /**
     * These pieces hold doubly escaped quotes and newlines, so backslashes also appear in the
     * resulting text. The same layout repeats through ADT_901_0111.
     */
    ADT_901_0108("U.ADT.910.0108","解析param入參格式錯誤","请使用正确的param调用参数格式:【*param**S202405210005**templateCode:ranking**target:shipment*\\\" +\\n\" +\n" +
            "            \"                            \\\"**exDimension:ITEMNAME**time:TRANSACTIONDATE|2024-01-01#2024-12-31**sort:SHIPMENTAMT_sum|desc*\\\" +\\n\" +\n" +
            "            \"                            \\\"*dimension:ITEMNAME**limit:3*】"),
    ADT_901_0109("U.ADT.910.0109","解析metric-debug入參格式錯誤","请使用正确的metric-debug调用参数格式:【*metric**S202405210005**templateCode:ranking**target:shipment*\\\" +\\n\" +\n" +
            "            \"                            \\\"**exDimension:ITEMNAME**time:TRANSACTIONDATE|2024-01-01#2024-12-31**sort:SHIPMENTAMT_sum|desc*\\\" +\\n\" +\n" +
            "            \"                            \\\"*dimension:ITEMNAME**limit:3*】"),
    ADT_901_0110("U.ADT.910.0110","解析test入參格式錯誤","请使用正确的test调用参数格式:【*test**S202405210005**templateCode:ranking**target:shipment*\\\" +\\n\" +\n" +
            "            \"                            \\\"**exDimension:ITEMNAME**time:TRANSACTIONDATE|2024-01-01#2024-12-31**sort:SHIPMENTAMT_sum|desc*\\\" +\\n\" +\n" +
            "            \"                            \\\"*dimension:ITEMNAME**limit:3*】"),
    ADT_901_0111("U.ADT.910.0111","解析pr-debug入參格式錯誤","请使用正确的pr-debug调用参数格式:【*pr-debug**S202405210005**templateCode:ranking**target:shipment*\\\" +\\n\" +\n" +
            "            \"                            \\\"**exDimension:ITEMNAME**time:TRANSACTIONDATE|2024-01-01#2024-12-31**sort:SHIPMENTAMT_sum|desc*\\\" +\\n\" +\n" +
            "            \"                            \\\"*dimension:ITEMNAME**limit:3*】"),
    ADT_901_0112("P.ADT.910.0112","解析指标信息失败,可能是返回的執行計劃有誤","ADT解析入参失败,请检查入参是否正确"),
    ADT_901_0113("P.ADT.910.0113","解析场景信息失败,可能是返回的执行计划有误","ADT解析入参失败,请检查入参是否正确"),
    ADT_901_0114("P.ADT.910.0114","语义返回多应用信息错误","请联系平台管理员"),
    ADT_901_0115("P.ADT.910.0115","语义返回多目标信息错误","请联系平台管理员"),
    ADT_901_0116("P.ADT.910.0116","语义返回多场景信息错误","请联系平台管理员"),
    ADT_901_0117("P.ADT.910.0117","ADT调用CAC扣减流程次数失败","请检查设计器配置的计费流量ID是否正确"),
    ADT_901_0118("P.ADT.910.0118","CAC调用超时","请联系平台管理员"),
    ADT_901_0119("P.ADT.910.0119","CAC调用错误","请联系平台管理员"),
    ADT_901_0120("P.ADT.910.0120","ADT调用ECHO扣减体验次数失败","请联系平台管理员"),
    ADT_901_0121("P.ADT.910.0121","ADE调用失败","请联系平台管理员"),
    ADT_901_0122("P.ADT.910.0122","ADE调用超时","请联系平台管理员"),
    ADT_901_0123("P.ADT.910.0123","解析DEBUG信息失败","请联系平台管理员"),
    ADT_901_0124("P.ADT.910.0124","ECHO调用失败","请联系平台管理员"),
    ADT_901_0125("P.ADT.910.0125","ECHO调用超时","请联系平台管理员"),
    ADT_901_0126("P.ADT.910.0126","ADT存储快照失败，快照信息","请联系平台管理员"),
    ADT_901_0127("P.ADT.910.0127","AAM文档中心调用失败","请联系平台管理员"),
    ADT_901_0128("P.ADT.910.0128","AAM文档中心调用超时","请联系平台管理员"),
    ADT_901_0129("P.ADT.910.0129","解析数据集信息失败,可能是返回的執行計劃有誤","ADT解析入参失败,请检查入参是否正确");


    /**
     * Assigned only in the constructor and never changed afterwards, since the type has no
     * setters.
     */
    private String errCode;
    private String errMsg;
    private String suggestion;

    TroubleToolCodeEnum(String errCode, String errMsg, String suggestion) {
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.suggestion = suggestion;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getSuggestion() {
        return suggestion;
    }
}
