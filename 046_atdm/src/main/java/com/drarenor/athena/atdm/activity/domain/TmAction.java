package com.drarenor.athena.atdm.activity.domain;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;
import java.util.Map;

/**
 * Equality and hash ignore the TmActionBase fields, so two actions differing only in inherited
 * fields compare equal.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class TmAction extends TmActionBase{

    /**
     * 提交后需要回写的字段
     */
    private List<Object> backFills;
    /**
     * 是否需要下发BPM 默认false
     */
    private boolean dispatchBPM;
    /**
     * 是否终止流程 默认false
     */
    private boolean terminateProcess;

    /**
     * 附加动作
     */
    private List<TmAction> attachActions;

    /**
     * 在卡片todo中展示的时候需要增加展示的字段
     */
    private List<Map<String, String>> addShowFileds;

    /**
     * 校验是否执行的API
     */
    private TmQueryAction checkCompleteAction;

    /**
     * 提交之后提示的文字
     */
    private String returnText;

    /**
     * action 提交之前的脚本; 针对该动作执行之前的操作， 比如发送什么值，或者返回什么值
     */
    private String actionScript;


    /**
     * 是否为默认的动作
     */
    private boolean defaultAction;


    /**
     * 默认 为 null
     * 判断是否采用ui提交的数据进行整体提交还是部分再次查询提交
     * true 代表使用全部提交
     * false 代表 使用部分提交
     */
    private Boolean submitAll;

}
