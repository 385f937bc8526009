/*
 * Row of agile_echo_information, built from a request by CopySubStrBean. Same-named properties are
 * copied, then eight text fields are cut to their column widths. The complex* fields have no
 * counterpart in EchoInformationReqDTO, so the copy leaves them null.
 */
package com.drarenor.athena.agiledataecho.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.agiledataecho.dto.EchoInformationReqDTO;

import java.util.Date;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;

/**
 * 回显/异常信息，表 agile_echo_information
 */
@Data
@TableName("agile_echo_information")
public class EchoInformation {
    /**
     * 短文本栏位长度(appCode、pixId等)
     */
    private static final int SHORT_LENGTH = 64;
    /**
     * 描述、应用名栏位长度
     */
    private static final int MIDDLE_LENGTH = 500;
    /**
     * 内容、补充栏位长度(TEXT)
     */
    private static final int LONG_LENGTH = 16000;

    @TableId(type = IdType.AUTO)
    private Long id;

    private Long messageId;

    private String appCode;

    private String appName;

    private String pixBackendId;

    private String pixFrontId;

    private String description;

    private String content;

    private String extend;

    private String informationType;

    private String complexDescription;

    private String complexContent;

    private String complexExtend;

    private String complexAppName;

    private Date createTime;

    /**
     * 复制请求内容，超出栏位长度的文本截断
     */
    public static EchoInformation CopySubStrBean(EchoInformationReqDTO reqDTO) {
        EchoInformation echoInformation = new EchoInformation();
        // The copy must come before the setters below: it writes full-length values that the
        // setters then replace with truncated ones, and reversing the order would undo the
        // truncation.
        BeanUtils.copyProperties(reqDTO, echoInformation);
        // StringUtils.left keeps null as null and leaves shorter strings unchanged; a 70-character
        // appCode is stored as its first 64.
        echoInformation.setAppCode(StringUtils.left(reqDTO.getAppCode(), SHORT_LENGTH));
        echoInformation.setPixBackendId(StringUtils.left(reqDTO.getPixBackendId(), SHORT_LENGTH));
        echoInformation.setPixFrontId(StringUtils.left(reqDTO.getPixFrontId(), SHORT_LENGTH));
        echoInformation.setInformationType(StringUtils.left(reqDTO.getInformationType(), SHORT_LENGTH));
        echoInformation.setAppName(StringUtils.left(reqDTO.getAppName(), MIDDLE_LENGTH));
        echoInformation.setDescription(StringUtils.left(reqDTO.getDescription(), MIDDLE_LENGTH));
        // content and extend are capped at LONG_LENGTH, so a 20000-character content keeps its
        // first 16000.
        echoInformation.setContent(StringUtils.left(reqDTO.getContent(), LONG_LENGTH));
        echoInformation.setExtend(StringUtils.left(reqDTO.getExtend(), LONG_LENGTH));
        return echoInformation;
    }
}
