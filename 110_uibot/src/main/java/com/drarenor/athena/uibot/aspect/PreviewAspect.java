/*
 * In preview mode, intercepts methods annotated with Preview and never runs them, instead
 * returning data built from the request's preview parameters held by UiBotUtils. The annotation
 * value picks the builder, and unmatched values yield null. Outside preview, every call proceeds
 * unchanged. With Order(1) it is the outer advice relative to MockUserData.
 */
package com.drarenor.athena.uibot.aspect;

import cn.hutool.core.map.MapUtil;

import com.drarenor.athena.uibot.activity.ConvertTmActivityUtils;
import com.drarenor.athena.uibot.activity.PreviewParamDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.metadata.MetadataService;
import com.drarenor.athena.uibot.support.adp.AthenaDesignerService;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataDataDTO;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataTagResult;
import com.drarenor.athena.uibot.util.AthenaMockConfig;
import com.drarenor.athena.uibot.util.TagUtil;
import com.drarenor.athena.uibot.util.UiBotUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Parameter;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Aspect
@Component
@Order(1)
public class PreviewAspect {

    private static final Logger log = LoggerFactory.getLogger(PreviewAspect.class);
    @Resource
    private AthenaDesignerService athenaDesignerService;
    @Resource
    private MetadataService metadataService;

    /**
     * These are the accepted Preview values; each names the kind of object returned in place of
     * the real call.
     */
    public static final String ACTIVITY_DATA = "ActivityData";
    public static final String TM_ACTIVITY = "TmActivity";
    public static final String TAGS = "Tags";
    public static final String RULES = "Rules";
    public static final String QUERY_RESULT_SET = "QueryResultSet";
    public static final String METADATA = "ApiMetadata";
    public static final String EMPTY_JSON_OBJECT = "EmptyJsonObject";
    public static final String VOID = "Void";
    public static final String EMPTY_LIST = "EmptyList";


    @Around("@annotation(Preview)")
    public Object doAround(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
        // Only requests that UiBotUtils reports as previews are intercepted.
        if(!UiBotUtils.isPreview()){
            return proceedingJoinPoint.proceed();
        }
        MethodSignature signature = (MethodSignature) proceedingJoinPoint.getSignature();
        String value = signature.getMethod().getAnnotation(Preview.class).value();
        Object[] args = proceedingJoinPoint.getArgs();
        log.info("=== Preview: {}", value);
        Object result;
        // No branch calls proceed, so the annotated method body never runs during preview.
        switch(value){
            case QUERY_RESULT_SET:
                result = mockQueryResultSet(signature, args);
                break;
            case ACTIVITY_DATA:
                result = mockActivityData();
                break;
            case TM_ACTIVITY:
                result = previewTmActivity(signature, args);
                break;
            case TAGS:
                result = previewTags();
                break;
            case RULES:
                result = previewRules();
                break;
            case EMPTY_JSON_OBJECT:
                result = new JSONObject();
                break;
            case METADATA:
                result = previewMetadata();
                break;
            case EMPTY_LIST:
                result = mockEmptyList();
                break;
            case VOID:
            // Void methods and unrecognised values both return null.
            default:
                result = null;
                break;
        }

        return result;
    }

    private Object previewMetadata() {
        // Assumes the preview parameters are present whenever isPreview is true.
        MetadataDataDTO metadata = UiBotUtils.getPreviewParam().getMetadata();
        return metadataService.createApiMetadata(metadata);
    }

    private Object mockEmptyList() {
        // Returns a new mutable list on each call.
        return Lists.newArrayList();
    }

    /**
     * 返回查询结果集
     */
    private Object mockQueryResultSet(MethodSignature signature, Object[] args){
        Map<String, Object> paramsMap = getParams(signature, args);
        // Yields null when the intercepted method has no parameter named pageDefine.
        PageDefine pageDefine = MapUtil.get(paramsMap, "pageDefine", PageDefine.class);
        MetadataDataDTO metadata = UiBotUtils.getPreviewParam().getMetadata();
        return athenaDesignerService.createQueryResultSet(pageDefine, metadata);
    }

    /**
     * 获取任务定义
     */
    private Object previewTmActivity(MethodSignature signature, Object[] args){
        Map<String, Object> paramsMap = getParams(signature, args);
        String pageCode = (String) paramsMap.get("pageCode");
        //任务定义
        TmActivity tmActivity = UiBotUtils.getPreviewParam().getTaskDefinition();
        // The result of convert is ignored, and the same TmActivity held in the preview parameters
        // is returned after it is applied with the page code.
        ConvertTmActivityUtils.convert(pageCode, tmActivity);
        return tmActivity;
    }

    private Object previewTags(){
        List<MetadataTagResult> tags = UiBotUtils.getPreviewParam().getTags();
        // The tag list from the preview parameters is passed to cleanRelationId and then returned
        // as the same list.
        TagUtil.cleanRelationId(tags);
        return tags;
    }

    private Object previewRules(){
        List<Map<String, Object>> rules = UiBotUtils.getPreviewParam().getRules();
        List<Map<String, Object>> result = Lists.newArrayList();
        // Requires a non-null rule list. Each rule contributes its "content" value only when that
        // value is a Map; for example, {content: {a: 1}, id: 7} adds {a: 1}, and a string content
        // is dropped.
        for(Map<String, Object> rule : rules){
            rule.forEach((k, ruleMap) -> {
                if("content".equals(k) && ruleMap instanceof Map){
                    result.add((Map<String, Object>) ruleMap);
                }
            });
        }
        return result;
    }

    private Object mockActivityData(){
        PreviewParamDTO previewParam = UiBotUtils.getPreviewParam();
        //活动的json数据
        return AthenaMockConfig.mockActivityData(previewParam);
    }


    /**
     * Matches PreviewAspect's argument mapping to MockUserData's: parameter names pair with
     * arguments by index and depend on names kept at compile time.
     */
    private Map<String, Object> getParams(MethodSignature signature, Object[] args){
        Map<String, Object> paramsMap = Maps.newHashMap();
        Parameter[] parameters = signature.getMethod().getParameters();
        for(int i = 0; i < parameters.length; i++){
            paramsMap.put(parameters[i].getName(), args[i]);
        }
        return paramsMap;
    }
}
