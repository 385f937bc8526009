/*
 * Describes one action call: its id, title, product, type, service URL and name, parameter list,
 * response mapping and extended settings. attachActions holds more objects of this same class, so
 * actions form a tree.
 */
package com.drarenor.athena.knowledgegraph.task.model;

import com.drarenor.athena.kmservice.action.execution.model.ActionTypeEnum;
import lombok.Data;

import java.util.List;

/**
 * The generated equals, hashCode and toString cover every field, including attachActions, so they
 * recurse through the whole nested tree.
 */
@Data
public class ActionInteractionInfoDTO {
    /**
     * 动作uid
     */
    private String actionId;
    /**
     * 名称
     */
    private Object title;
    /**
     * 动作应用产品
     */
    private String productUid;
    /**
     * 动作应用产品名
     */
    private String productName;
    /**
     * 动作类型
     */
    private ActionTypeEnum type;
    /**
     * 服务路径
     */
    private String url;
    /**
     * 动作参数
     */
    private List<ActionInteractionParamDTO> actionParams;
    /**
     * 取值配置
     */
    private ActionInteractionParamDTO actionResponse;
    /**
     * 动作服务项目名
     */
    private String serviceName;
    /**
     * 同步异步
     */
    private  int sequence;
    /**
     * 是否需要代换成授权Token
     */
    private Boolean needProxyToken;
    /**
     * 附加动作
     */
    private List<ActionInteractionInfoDTO> attachActions;

    /**
     * A plain string kept beside the structured fields; nothing in this class parses it.
     */
    private String flatData;

    /**
     * 附件拓展属性
     */
    private ActionInteractionExtendParamDTO extendParas;

}
