package com.drarenor.athena.adt.agileReport.controller.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 上传结果通知
 *
 */
@Data
public class AgileDataSpecialUploadResDTO implements Serializable {

    // 最终上传是否成功
    private boolean success;
    // 消息：失败原因，提示词等
    private String msg;
    // 是否要发送给nana
    private boolean isSendNana;
    // 提示词
    private String prompt;
    // 建议回复语句
    private List<String> sentences;
    // nana中是否使用多轮对话
    private boolean multiDialogue;
    // 成功上传的数据类型数量
    private Integer successResultSize;
    // 失败上传的数据类型数量
    private Integer failedResultSize;
    // 结果详情，不一定都有
    private List<SchemaPushReportResDTO.InnerData.ResultDetail> resultDetail;
}
