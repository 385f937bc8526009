/*
 * Mutable description of one process node: id and display text, position and size, how its
 * performer is chosen, how it calls an external or ESP service, scripts run around that request,
 * and notice settings. Each setter assigns one field and returns the same Node, so a node can be
 * built in one chained expression; no setter validates or copies its argument. Until a setter
 * runs, int fields are 0, booleans are false and the rest are null. index is the only field marked
 * transient and ties the node to its vertex during graph conversion.
 */
package com.drarenor.athena.knowledgegraph.svcomposition.bpm;

import java.util.Map;

public class Node {

    /**
     * transient keeps index out of Java serialization, so it is lost there. BPMConverter groups
     * nodes by getIndex to attach each matrix edge to its two nodes, and two nodes with the same
     * index make that grouping throw.
     */
    private transient int index;

    /**
     *     节点id
     */
    private String id;

    /**
     *     节点名称
     */
    private String name;

    /**
     *     类型
     */
    private String type;

    /**
     *     和名称一样 备注
     */
    private String text;

    /**
     *     requestType 为外部接口时  外部请求类型
     */
    private String externalRequestHttpMethod;

    /**
     *     requestType 为外部接口时  外部接口地址
     */
    private String externalServiceUrl;

    /**
     *     执行模式
     */
    private String multiUserMode;

    /**
     *     群组id
     */
    private String groupId;

    /**
     *     描述
     */
    private String description;

    /**
     *     定时任务 执行时间格式 0 0 12 2 1 ?  秒 分 时 日 月 天
     */
    private int limit;

    /**
     *     限时任务的 触发性是否可见
     */
    private boolean visible;

    /**
     *     多语言
     */
    private Map textI18n;

    /**
     *     requestType 为外部接口时  外部接口请求参数 esp 从流程上下文获取参数时 需要加上$ 符号
     */
    private Map externalRequestParameters;

    /**
     *     requestType 为外部接口时  外部接口响应信息 esp  从流程上下文获取加上$  符号 设置到流程上下文中 没啥用
     */
    private Map externalResponseParameters;

    /**
     *     requestType 为外部接口时
     */
    private String externalServiceRequestType;

    /**
     *     requestType 为外部接口时
     */
    private String externalCustomRequest;

    /**
     *     请求前脚本
     */
    private String beforeRequestScript;

    /**
     *     请求后脚本
     */
    private String afterRequestScript;

    /**
     *     是否异步
     */
    private boolean async;

    /**
     *     requestType 为外部接口时
     */
    private String externalCustomHeader;

    /**
     *     servicePattern 为国际化接口时
     */
    private String servicePattern;

    /**
     *     servicePattern 为国际化接口时 esp 调用的名字  BI、CRM 等等
     */
    private String espProductName;

    /**
     *     servicePattern 为国际化接口时  esp 中该节点变量名  excute_esp_service、print_report 等等
     */
    private String espServiceName;

    /**
     *     用户模式：0：不配置，1：指定用户，2：指定角色，3：根据组织架构
     */
    private int performerType;

    /**
     *     requestType 为外部接口时  外部接口返回默认存入的变量 esp 从流程上下文获取加上$ 符号
     */
    private String processVariable;

    /**
     *     数字型  当通过国际化接口调用服务后  数据状态码存入流程上下文  需要把该流程参数设置给该属性  注意  esp 从流程上下文获取参数时 需要加上$ 符号
     */
    private String basicOnProcessVariable;

    /*
        定位数据
     */
    private int top;

    /*
        定位数据
     */
    private int left;


    /**
     *     spring bean service 实例名
     */
    private String basicOnTask;

    /**
     * 是否发送通知
     */
    private boolean notice;

    /**
     * 通知模板
     */
    private Map noticeTemplate;

    /**
     * 调用组件的服务地址
     */
    private String orgService;

    /**
     * width, height, top and left are plain ints with no unit or range enforced here; when unset,
     * they are 0.
     */
    private int width;

    /**
     * 指定角色
     */
    private String specificRoleId;

    private int height;

    private String fakeId;

    public String getId() {
        return id;
    }

    public Node setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public Node setName(String name) {
        this.name = name;
        return this;
    }

    public String getType() {
        return type;
    }

    /**
     * type is a String here, while graph vertices carry a NodeType enum; this class converts
     * nothing between them.
     */
    public Node setType(String type) {
        this.type = type;
        return this;
    }

    public String getText() {
        return text;
    }

    /**
     * text is not kept in step with name; a caller that wants them equal must set both.
     */
    public Node setText(String text) {
        this.text = text;
        return this;
    }

    public String getExternalRequestHttpMethod() {
        return externalRequestHttpMethod;
    }

    public Node setExternalRequestHttpMethod(String externalRequestHttpMethod) {
        this.externalRequestHttpMethod = externalRequestHttpMethod;
        return this;
    }

    public String getExternalServiceUrl() {
        return externalServiceUrl;
    }

    public Node setExternalServiceUrl(String externalServiceUrl) {
        this.externalServiceUrl = externalServiceUrl;
        return this;
    }

    public String getMultiUserMode() {
        return multiUserMode;
    }

    public Node setMultiUserMode(String multiUserMode) {
        this.multiUserMode = multiUserMode;
        return this;
    }

    public String getGroupId() {
        return groupId;
    }

    public Node setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Node setDescription(String description) {
        this.description = description;
        return this;
    }

    public int getLimit() {
        return limit;
    }

    public Node setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    /**
     * isVisible, isAsync and isNotice use the is prefix that JavaBean naming gives primitive
     * boolean properties; when unset, they read false.
     */
    public boolean isVisible() {
        return visible;
    }

    public Node setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * This getter and the other Map getters return the stored map itself, not a copy, so a caller
     * that edits it edits the node. The Map fields are raw types, so keys and values are
     * unchecked.
     */
    public Map getTextI18n() {
        return textI18n;
    }

    public Node setTextI18n(Map textI18n) {
        this.textI18n = textI18n;
        return this;
    }

    public Map getExternalRequestParameters() {
        return externalRequestParameters;
    }

    public Node setExternalRequestParameters(Map externalRequestParameters) {
        this.externalRequestParameters = externalRequestParameters;
        return this;
    }

    public Map getExternalResponseParameters() {
        return externalResponseParameters;
    }

    public Node setExternalResponseParameters(Map externalResponseParameters) {
        this.externalResponseParameters = externalResponseParameters;
        return this;
    }

    public String getExternalServiceRequestType() {
        return externalServiceRequestType;
    }

    public Node setExternalServiceRequestType(String externalServiceRequestType) {
        this.externalServiceRequestType = externalServiceRequestType;
        return this;
    }

    public String getExternalCustomRequest() {
        return externalCustomRequest;
    }

    public Node setExternalCustomRequest(String externalCustomRequest) {
        this.externalCustomRequest = externalCustomRequest;
        return this;
    }

    public String getBeforeRequestScript() {
        return beforeRequestScript;
    }

    public Node setBeforeRequestScript(String beforeRequestScript) {
        this.beforeRequestScript = beforeRequestScript;
        return this;
    }

    public String getAfterRequestScript() {
        return afterRequestScript;
    }

    public Node setAfterRequestScript(String afterRequestScript) {
        this.afterRequestScript = afterRequestScript;
        return this;
    }

    public boolean isAsync() {
        return async;
    }

    public Node setAsync(boolean async) {
        this.async = async;
        return this;
    }

    public String getExternalCustomHeader() {
        return externalCustomHeader;
    }

    public Node setExternalCustomHeader(String externalCustomHeader) {
        this.externalCustomHeader = externalCustomHeader;
        return this;
    }

    public String getServicePattern() {
        return servicePattern;
    }

    public Node setServicePattern(String servicePattern) {
        this.servicePattern = servicePattern;
        return this;
    }

    public String getEspProductName() {
        return espProductName;
    }

    public Node setEspProductName(String espProductName) {
        this.espProductName = espProductName;
        return this;
    }

    public String getEspServiceName() {
        return espServiceName;
    }

    public Node setEspServiceName(String espServiceName) {
        this.espServiceName = espServiceName;
        return this;
    }

    public int getPerformerType() {
        return performerType;
    }

    /**
     * Any int is stored; nothing here limits the value to the modes listed in the field's comment.
     */
    public Node setPerformerType(int performerType) {
        this.performerType = performerType;
        return this;
    }

    public String getProcessVariable() {
        return processVariable;
    }

    public Node setProcessVariable(String processVariable) {
        this.processVariable = processVariable;
        return this;
    }

    public int getTop() {
        return top;
    }

    public Node setTop(int top) {
        this.top = top;
        return this;
    }

    public int getLeft() {
        return left;
    }

    public Node setLeft(int left) {
        this.left = left;
        return this;
    }

    public String getBasicOnTask() {
        return basicOnTask;
    }

    public Node setBasicOnTask(String basicOnTask) {
        this.basicOnTask = basicOnTask;
        return this;
    }

    public boolean isNotice() {
        return notice;
    }

    /**
     * Setting notice does not fill noticeTemplate; the two are set independently.
     */
    public Node setNotice(boolean notice) {
        this.notice = notice;
        return this;
    }

    public Map getNoticeTemplate() {
        return noticeTemplate;
    }

    public Node setNoticeTemplate(Map noticeTemplate) {
        this.noticeTemplate = noticeTemplate;
        return this;
    }

    public String getOrgService() {
        return orgService;
    }

    public Node setOrgService(String orgService) {
        this.orgService = orgService;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public Node setWidth(int width) {
        this.width = width;
        return this;
    }

    public String getSpecificRoleId() {
        return specificRoleId;
    }

    public Node setSpecificRoleId(String specificRoleId) {
        this.specificRoleId = specificRoleId;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public Node setHeight(int height) {
        this.height = height;
        return this;
    }

    public String getFakeId() {
        return fakeId;
    }

    public Node setFakeId(String fakeId) {
        this.fakeId = fakeId;
        return this;
    }

    public String getBasicOnProcessVariable() {
        return basicOnProcessVariable;
    }

    public Node setBasicOnProcessVariable(String basicOnProcessVariable) {
        this.basicOnProcessVariable = basicOnProcessVariable;
        return this;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Must match the vertex's position for BPMConverter to attach links to the right nodes.
     */
    public Node setIndex(int index) {
        this.index = index;
        return this;
    }
}
