/*
 * Holds caller and page details that travel with one show-layer call: authenticated user, tenant,
 * locale, client terminal, identity, and snapshot or page identifiers. A context is built from an
 * HTTP request by createByHttpRequest, or an existing one is filled by appendHttpRequest.
 * appendAgileDataPageInfo then adds the page and snapshot fields. copyTo and clone pass only a
 * fixed subset of fields into another context. The request must carry an AuthoredUser under the
 * middleware attribute, because its tenant ID is read from it without a null check.
 */
package com.drarenor.athena.show.assistant;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.show.domain.queryDefine.SnapDataDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.galritor.agile.spring.boot.webmvc.util.JaSpringServletUtil;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.compress.utils.Lists;
import org.springframework.util.StringUtils;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Getter
@Setter
public class ExecuteContext {
    private String proxyToken;

    /**
     * middleware解析的鉴权对象
     */
    @JsonIgnore
    private AuthoredUser authoredUser;

    /**
     * agile获取的tenantId
     */
    private String tenantId;
    /**
     * agent 语言
     */
    private String locale;

    /**
     * agent 终端
     */
    private String clientAgent;
    /**
     * agent 类型
     */
    private String agentType;

    /**
     * 执行身份 admin/performer
     */
    private String identity;

    /**
     * 页面code（模板页 定义公版页的code）
     */
    private String pageCode;

    /**
     * 是否允许分享给他人
     */
    private Boolean isShared;
    /**
     * 埋点ID
     */
    private String traceId;

    /**
     * 用户输入参数
     */
    private Map<String, Object> agileData;
    /**
     * 报表ID（如果有，用于获取预置报表数据）
     */
    private String reportCode;
    /**
     * 快照ID
     */
    private String snapshotId;
    /**
     * 对应租户上的用户ID
     */
    private String performerId;
    /**
     * 查询类型ID
     */
    private String queryType;
    /**
     * 消息id
     */
    private String messageId;
    /**
     * 打开进入
     */
    private String entry;
    /**
     * 链接
     */
    private String link;
    /**
     * actionId
     */
    private String actionId;
    /**
     * 屏幕代码
     */
    private String screenCode;
    /**
     * 模块
     */
    private String module;
    /**
     * transActionId
     */
    private String transId;


    /**
     * Excluded from JSON. A null value here is treated as false by the getter below.
     */
    @JsonIgnore
    private Boolean isRowSpanTree;

    /**
     * Hand-written getter replaces Lombok's: on the first read of a null it stores false, so
     * callers never see null.
     */
    public Boolean getIsRowSpanTree(){
        if(this.isRowSpanTree == null){
            this.isRowSpanTree = false;
        }

        return this.isRowSpanTree;
    }
    public void setIsRowSpanTree(Boolean isRowSpanTree) {
        this.isRowSpanTree = isRowSpanTree;
    }

    /**
     * 将当前上下文参数赋值到新的上下文中
     */
    public <T extends ExecuteContext> void copyTo(T newExecuteContext){
        newExecuteContext.setAuthoredUser(this.authoredUser);
        newExecuteContext.setClientAgent(this.clientAgent);
        newExecuteContext.setIsShared(this.isShared);
        newExecuteContext.setIdentity(this.identity);
        newExecuteContext.setLocale(this.locale);
        newExecuteContext.setPageCode(this.pageCode);
        newExecuteContext.setProxyToken(this.proxyToken);
        newExecuteContext.setTenantId(this.tenantId);
        newExecuteContext.setTraceId(this.traceId);
        newExecuteContext.setAgentType(this.agentType);
        newExecuteContext.setLink(this.link);
        newExecuteContext.setEntry(this.entry);
        newExecuteContext.setMessageId(this.messageId);
        newExecuteContext.setActionId(this.actionId);
    }

    @Override
    public ExecuteContext clone(){
        ExecuteContext executeContext =  new ExecuteContext();
        copyTo(executeContext);
        return executeContext;
    }

    public ExecuteContext appendHttpRequest(HttpServletRequest request){
        // locale is stored as read, null included; unlike clientAgent it gets no default.
        // agentType is not touched here.
        String locale = request.getHeader("locale");
        String clientAgent = request.getHeader("client-agent");
        // The lower-case header is tried first, then "Client-Agent". "webplatform" is applied only
        // when the value is null, so if both headers are absent it becomes "webplatform", but an
        // empty "Client-Agent" value stays empty.
        if(StringUtils.isEmpty(clientAgent)){
            clientAgent = request.getHeader("Client-Agent");
        }
        if(clientAgent == null){
            clientAgent = "webplatform";
        }

        this.setClientAgent(clientAgent);
        this.setLocale(locale);
        AuthoredUser authoredUser = (AuthoredUser)request.getAttribute("digi-middleware-auth-user-data");
        this.setAuthoredUser(authoredUser);
        this.setTenantId(authoredUser.getTenantId());
        return this;
    }

    /**
     * A null context produces a fresh one; otherwise the given instance is modified in place and
     * returned.
     */
    public static ExecuteContext createAppendByHttpRequest(ExecuteContext executeContext, HttpServletRequest request){
        if(executeContext == null){
            executeContext = ExecuteContext.createByHttpRequest(request);
        }else {
            executeContext.appendHttpRequest(request);
        }

        return executeContext;
    }

    public static ExecuteContext createByHttpRequest(){
        return createByHttpRequest(JaSpringServletUtil.getHttpServletRequest());
    }
    public static ExecuteContext createByHttpRequest(HttpServletRequest request){
        String locale = request.getHeader("locale");
        String clientAgent = request.getHeader("client-agent");
        // "agent-type" wins when non-empty; otherwise "Agent-Type" is used, and it may be null.
        String agentType = StringUtils.isEmpty(request.getHeader("agent-type")) ? request.getHeader("Agent-Type") : request.getHeader("agent-type");
        if(StringUtils.isEmpty(clientAgent)){
            clientAgent =  request.getHeader("Client-Agent");
        }
        if(clientAgent == null){
            clientAgent = "webplatform";
        }
        AuthoredUser authoredUser = (AuthoredUser)request.getAttribute("digi-middleware-auth-user-data");
        // Every field not set here stays null. isRowSpanTree still reads as false through its
        // getter.
        return ExecuteContext.builder()
                .clientAgent(clientAgent)
                .locale(locale)
                .authoredUser(authoredUser)
                .tenantId(authoredUser.getTenantId())
                .agentType(agentType)
                .build();
    }

    public void appendAgileDataPageInfo(String pageCode , SnapDataDTO agileReportDTO,String screenCode,String entry){
        // The snapshot's report code serves as actionId. When it is empty, the first key of
        // pageData is used, in the map's own iteration order. An empty pageData leaves the value
        // as read.
        String actionId = agileReportDTO.getSnapData().getReportCode();
        if(StringUtils.isEmpty(actionId)){
            List<String> actionIds = Lists.newArrayList();
            agileReportDTO.getPageData().forEach((k,v) ->{
                actionIds.add(k);
            });
            if(CollectionUtils.isNotEmpty(actionIds)){
                actionId=actionIds.get(0);
            }
        }

        // These values are fixed whatever the caller passes: the identity is always "performer"
        // and sharing is always off.
        this.setIdentity("performer");
        this.setPageCode(pageCode);
        this.setMessageId(agileReportDTO.getSnapData().getMessageId());
        this.setLink(agileReportDTO.getLink());
        this.setEntry(entry);
        this.setSnapshotId(agileReportDTO.getSnapData().getSnapshotId());
        this.setIsShared(false);
        // Assigned to the fields directly, with the same effect as the setters.
        this.actionId = actionId;
        this.screenCode = screenCode;
    }


}
