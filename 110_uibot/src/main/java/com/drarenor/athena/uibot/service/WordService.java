/*
 * Contract for writing rule-condition exports into an HttpServletResponse, either directly or
 * after receiving an uploaded MultipartFile; both methods return void.
 */
package com.drarenor.athena.uibot.service;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

public interface WordService {

    /**
     * 规则条件下载
     *
     * @param response
     */
    public void exportRuleCondition(HttpServletResponse response);

    /**
     * 上传文件并下载规则条件
     *
     * @param file
     * @param response
     */
    public void exportRuleConditionV2(MultipartFile file, HttpServletResponse response);
}
