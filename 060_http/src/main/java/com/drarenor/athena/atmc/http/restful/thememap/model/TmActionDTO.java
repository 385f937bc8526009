package com.drarenor.athena.atmc.http.restful.thememap.model;

import com.drarenor.athena.manager.knowledgegraph.sdk.meta.dto.response.TmActionParameterDTO;
import com.drarenor.athena.manager.knowledgegraph.sdk.meta.dto.response.TmDataProcessDTO;
import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * 动作
 */
@Data
public class TmActionDTO {

    /**
     * 排序
     */
    private int sequence;

    /**
     * 动作显示名称
     */
    private Object title;

    /**
     * 动作唯一键
     */
    private String actionId;

    /**
     * 分类
     */
    private String type;

    /**
     * 服务名称
     */
    private String serviceName;

    /**
     * 请求url
     */
    private String url;

    /**
     * 产品标识
     */
    private String productUid;

    /**
     * 产品名称
     */
    private String productName;

    /**
     * 是否需要代理认证
     */
    private Boolean needProxyToken;

    /**
     * 响应结果平铺展示，若无此属性默认折叠
     */
    private String flatData;

    /**
     * 动作参数
     */
    private List<TmActionParameterDTO> actionParams;

    /**
     * 动作返回值
     */
    private TmActionParameterDTO actionResponse;

    /**
     * 扩展参数
     */
    private Map<String, Object> extendParas;

    /**
     * 是否调用BPM
     */
    private boolean dispatchBPM;

    /**
     * 流程反馈时的检查动作
     */
    private TmActionDTO checkCompleteAction;

    /**
     *  替换动作显示链接名称的提示语
     */
    private Object returnText;

    /**
     * 附加动作配置
     */
    private List<TmActionDTO> attachActions;

    /**
     * 动作前置条件
     * 若满足条件，则需要动作可以触发
     */
    private String actionScript;

    /**
     * 新增显示数据列表
     */
    private List<Map<String,String>> addShowFileds;

    /**
     * 数据处理配置
     */
    private List<TmDataProcessDTO> dataProcessors;

}
