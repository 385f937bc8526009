/*
 * Resolves runtime variables and URLs for the current request. getRuntimeVarMap takes a variable
 * definition tree from DVariableService. It evaluates each node's expression against a context
 * built from the captured RuntimeVariable's properties plus the Spring Environment, then flattens
 * the tree into a map. resolveUrl caches that map once per request, then resolves the URL's query
 * parameters, path parameters, URL template and path segments against it.
 */
package com.drarenor.athena.service.assembly.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.net.url.UrlBuilder;
import cn.hutool.extra.spring.SpringUtil;

import com.drarenor.athena.bo.assembly.RuntimeVariable;
import com.drarenor.athena.dto.assembly.variable.VarDefMapNode;
import com.drarenor.athena.dto.common.UrlDTO;
import com.drarenor.athena.service.assembly.DVariableService;
import com.drarenor.athena.service.assembly.RVariableService;
import com.drarenor.athena.utils.RequestShareUtil;
import com.drarenor.athena.utils.expression.ExpressionResolver;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class RVariableServiceImpl implements RVariableService {

    /**
     * 環境參數bean map的key
     */
    public static final String KEY_ENV_BEAN = "bean_env";

    protected final DVariableService dVariableService;

    protected final ExpressionResolver expressionResolver;

    /**
     * Set by setter injection, not by the constructor, so resolveUrl depends on Spring having
     * called setUrlExpressionResolver first.
     */
    protected ExpressionResolver urlExpressionResolver;

    protected ExpressionResolver urlPathExpressionResolver;

    @Override
    public RuntimeVariable getRuntimeVar() {
        return RuntimeVariable.capture();
    }

    @Override
    public Map<String, Object> getRuntimeVarMap(String varDefKey) {
        // 獲取變數解析表達式
        VarDefMapNode varDef = this.dVariableService.resolveVarDef(varDefKey);
        // An unknown key gives an immutable empty map, not null.
        if (varDef == null) {
            return Collections.emptyMap();
        }

        // 獲取上下文 Context Map
        Map<String, Object> contextMap = this.buildContextMap();

        // 透過 Context Map 解析參數定義表達式, 並生成解析實體
        ExpressionResolver.BeanAccessor<VarDefMapNode> beanAccessor =
                ExpressionResolver.BeanAccessor.<VarDefMapNode>create()
                .addMapping(VarDefMapNode.class,
                        VarDefMapNode::getValEvalExpr,
                        VarDefMapNode::setValEvalRet,
                        VarDefMapNode::getChildren);

        // The mapping tells the resolver where each node's expression is read, where its result is
        // written, and how to descend into children, so the whole tree is evaluated.
        VarDefMapNode resolved = this.expressionResolver.resolve(varDef, contextMap, beanAccessor);
        // 轉換解析實體為執行結果 Map
        return resolved.toMap();
    }

    @Override
    public Map<String, Object> buildContextMap() {
        // Copied into a HashMap so the Environment entry can be added to the bean's property map.
        Map<String, Object> contextMap = new HashMap<>(BeanUtil.beanToMap(getRuntimeVar()));
        contextMap.put(KEY_ENV_BEAN, SpringUtil.getBean(Environment.class));
        return contextMap;
    }

    @Override
    public String resolveUrl(UrlDTO urlDto,String varKey) {
        if (urlDto == null) {
            return null;
        }

        // The suffix scopes the cache entry to this varKey, so different keys in one request each
        // get their own map.
        final String urlReqVarKey = varKey + "_Context";
        // 取得(或於本次請求內快取)執行期變數 Context Map
        Map<String, Object> contextMap = (Map<String, Object>) RequestShareUtil.computeIfAbsent(urlReqVarKey,
                k -> this.getRuntimeVarMap(varKey));

        // 將Url路徑中包含的參數與Query參數提出為Map後分別作解析
        Map<String, Object> paramMap = urlDto.toParamMap(this.urlExpressionResolver::wrapVarName);
        // Path parameters are resolved separately so their results can feed the URL template and
        // segments below.
        Map<String, Object> pathParamMap = urlDto.buildPathParam(this.urlExpressionResolver::wrapVarName);
        Map<String, Object> resolvedMap = this.urlExpressionResolver.resolveMap(paramMap, contextMap);

        // 將pathParam作為上下文進行解析
        Map<String, Object> pathResoledMap = this.urlExpressionResolver.resolveMap(pathParamMap, contextMap);
        // A copy, because contextMap is the request-cached instance and adding path values to it
        // would leak into later calls.
        Map<String, Object> urlContextMap = new HashMap<>(contextMap);
        // Resolved path parameters replace any context entry with the same name.
        urlContextMap.putAll(pathResoledMap);
        // 解析output url
        String url = this.urlExpressionResolver.resolveToStr(urlDto.getUrl(), urlContextMap);
        UrlBuilder urlBuilder = UrlBuilder.ofHttp(url);
        // 解析output url path
        urlBuilder.getPath().getSegments().replaceAll(pathStr -> this.urlPathExpressionResolver.resolveToStr(pathStr, urlContextMap));
        // Query values are resolved only against the runtime context, not the path results.
        resolvedMap.forEach(urlBuilder::addQuery);
        return urlBuilder.build();
    }

    @Autowired
    public void setUrlExpressionResolver(@Qualifier("urlExpressionResolver") ExpressionResolver urlExpressionResolver) {
        this.urlExpressionResolver = urlExpressionResolver;
    }

    @Autowired
    public void setUrlPathExpressionResolver(@Qualifier("urlPathExpressionResolver") ExpressionResolver urlPathExpressionResolver) {
        this.urlPathExpressionResolver = urlPathExpressionResolver;
    }

}
