package com.drarenor.athena.knowledgegraph.po;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * 页面渲染流程中的流程/页面定义请求体
 */
@Data
public class ViewRequest {
    // 流程CODE
    private String projectCode;
    // 任务CODE
    private String taskCode;
    // 页面CODE
    private String pageCode;
    // 订阅参数
    private Map<String, Object> query = new HashMap<>();
    // 邮件模板的CODE
    private String emailTemplateCode;
    // 邮件的CODE
    private String emailCode;
    // 多语特征
    private String locale;
}
