package com.drarenor.athena.aim.sdk.meta.dto.request;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * web端消息推送的消息
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AppMessageReqDTO {

    /**
     * 消息来源
     */
    private String source;
    /**
     * 标题
     */
    private String title;
    /**
     * 类别
     */
    private String type;
    /**
     * 子类别
     */
    private String subType;
    /**
     * 内容
     */
    private Object content;
    /**
     * 模板key值
     */
    private String categoryKey;
    /**
     * 附加参数（传递前台需要的数据，json格式）
     */
    private String detailUrl;
    /**
     * 消息接收人集合
     */
    private List<AppMessageReceiverReqDTO> receivers;
}
