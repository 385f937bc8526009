/*
 * Exposes the designer's HTTP endpoints under /api/ai/v1/bot/designer for task-page preview,
 * building, saving and releasing, and for looking up and maintaining words, dimensions and
 * categories. Each handler checks or reshapes its input, delegates to one of three injected
 * services, and wraps the result: ResponseEntityWrapper for the page endpoints and ResponseWrapper
 * for the word endpoints. The task-page build and release handlers first create an ExecuteContext
 * from the HttpServletRequest and attach task-detail page info, so the service reads the activity
 * id from that context. The controller keeps no state of its own beyond the injected beans.
 */
package com.drarenor.athena.uibot.api;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.aspect.LogPrint;
import com.drarenor.athena.uibot.constant.ErrorCodeEnum;
import com.drarenor.athena.uibot.designering.service.DesignerTaskPageService;
import com.drarenor.athena.uibot.designering.service.DesignerViewService;
import com.drarenor.athena.uibot.designering.service.DesignerViewWordsService;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.param.req.DimensionRequest;
import com.drarenor.athena.uibot.param.req.WordAndDimensionSaveRequest;
import com.drarenor.athena.uibot.param.req.WordDimensionRequest;
import com.drarenor.athena.uibot.param.req.WordRequest;
import com.drarenor.athena.uibot.param.req.WordRequestV2;
import com.drarenor.athena.uibot.param.resp.WordCategoryResponse;
import com.drarenor.athena.uibot.param.resp.WordDimensionResponse;
import com.drarenor.athena.uibot.param.resp.WordResponse;
import com.drarenor.athena.uibot.util.ResponseWrapper;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 设计器接口Controller
 */
@Api(tags = "设计器接口")
@RestController
@RequestMapping("/api/ai/v1/bot/designer")
public class DesignerPageController {

    /**
     * Builds, saves and releases task design pages, backing the three /template/task endpoints.
     */
    @Autowired
    private DesignerTaskPageService designerTaskPageService;

    /**
     * Supplies the localized text for the missing-parameter errors raised by the release endpoint.
     */
    @Resource
    private MessageUtils messageUtils;

    /**
     * Backs every word, dimension, category and translation endpoint below.
     */
    @Resource
    private DesignerViewWordsService designerViewWordsService;

    /**
     * Used only by the preview endpoint.
     */
    @Resource
    private DesignerViewService designerViewService;

    /**
     * key has no annotation, so Spring binds it from the request parameter of the same name and
     * leaves it null when that parameter is absent.
     */
    @GetMapping("/page/preview/show")
    public ResponseEntity<?> pagePreview(HttpServletRequest request, String key) {
        return ResponseEntityWrapper.wrapperOk(this.designerViewService.pagePreview(request, key));
    }


    /**
     * Body fields are tmActivityId, read with toString, and dataSources, which must be a map; both
     * are optional.
     */
    @PostMapping("/template/task/show/bydatasources")
    ResponseEntity<?> templateDesigerTaskShowNew(HttpServletRequest request, @RequestBody Map<String, Object> dataBady) {

        // 入力パラメータがない場合の例外ロジック処理
        if (MapUtils.isEmpty(dataBady)) {
            // A missing or empty body returns an empty DynamicForm with an OK status rather than
            // an error.
            return ResponseEntityWrapper.wrapperOk(new DynamicForm());
        }

        // Stays the empty string when the body has no tmActivityId key.
        String tmActivityId = "";
        if (dataBady.containsKey("tmActivityId")) {
            tmActivityId = dataBady.get("tmActivityId").toString();
        }

        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        // Marks the context as a task-detail page for the performer with this activity id; unlike
        // the release and preset endpoints, this call uses the six-argument form with the flags
        // false and true.
        executeContext.appendPageInfo("task-detail", null,tmActivityId, "performer", false, true);

        // Starts as an empty map, so the service still gets a non-null map when dataSources is
        // absent.
        Map<String, Object> dataSources = new HashMap<>();
        if (dataBady.containsKey("dataSources")) {
            // 例外ロジックの処理
            if (!(dataBady.get("dataSources") instanceof Map)) {
                // A dataSources value that is not a map, for example a string or a list, also
                // short-circuits to an empty DynamicForm.
                return ResponseEntityWrapper.wrapperOk(new DynamicForm());
            }
            // Only the Map type was checked above, so the entries are passed on as they are.
            dataSources = (Map<String, Object>) dataBady.get("dataSources");
        }
        Object templateForm = this.designerTaskPageService.createNewActionsPage(executeContext, dataSources);
        return ResponseEntityWrapper.wrapperOk(templateForm);
    }

    /**
     * The user attribute is optional and may be null; it is handed to the service together with
     * the raw JSON body, and the response carries no data.
     */
    @PostMapping("/template/task/save")
    ResponseEntity<?> saveOrderConditionsActions(@RequestBody JSONObject fieldJson,
                                                 @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        this.designerTaskPageService.save(user, fieldJson);
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 发布任务节点的设计页面
     *
     * @param tmActivityId 任务节点ID taskActivity.id
     * @param tenantId     租户ID
     * @param version      前端节点的版本号
     */
    @GetMapping("/template/task/release/{version}/{tenantId}/{tmActivityId}")
    public ResponseEntity<?> templateDesigerTaskRelease(HttpServletRequest request,
                                                        @PathVariable(value = "version") String version,
                                                        @PathVariable(value = "tenantId") String tenantId,
                                                        @PathVariable(value = "tmActivityId") String tmActivityId,
                                                        @RequestParam(value = "isShared", required = false) Boolean isShared,
                                                        @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // 必须项不能为空
        if (StringUtils.isEmpty(tmActivityId)) {
            // The localized prefix is followed by the parameter's name, so the message says which
            // value was blank; all three checks use the same error code.
            String message = messageUtils.getMessage("exception.missing.input.parameter") + "tmActivityId！";
            throw BusinessException.create(ErrorCodeEnum.TMP_TASK_RELEASE_MISSING_INPUT_PARAMETER.getErrCode(), message);
        }
        if (StringUtils.isEmpty(tenantId)) {
            String message = messageUtils.getMessage("exception.missing.input.parameter") + "tenantId！";
            throw BusinessException.create(ErrorCodeEnum.TMP_TASK_RELEASE_MISSING_INPUT_PARAMETER.getErrCode(), message);
        }
        if (StringUtils.isEmpty(version)) {
            String message = messageUtils.getMessage("exception.missing.input.parameter") + "version！";
            throw BusinessException.create(ErrorCodeEnum.TMP_TASK_RELEASE_MISSING_INPUT_PARAMETER.getErrCode(), message);
        }


        // Runs only after all three checks pass; isShared is null when the query parameter is
        // omitted and is passed on unchanged.
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        executeContext.appendPageInfo("task-detail", null,tmActivityId, "performer", isShared);


        // Besides the context that carries the activity id, release needs tenantId and version,
        // which come from the path.
        this.designerTaskPageService.release(executeContext, tenantId, version);
        // 设计器只需返回成功即可
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 根据词查关系接口
     *
     * @param wordDimensionRequest 词
     */
    @LogPrint
    @ApiOperation(value = "根据词查关系")
    @PostMapping("/relation/by/words")
    public ResponseEntity<BaseResultDTO<List<WordDimensionResponse>>> queryWordDimension(@Validated @RequestBody WordDimensionRequest wordDimensionRequest) {
        // @Validated makes Spring check the request body's constraints before this method runs, so
        // a failing body never reaches the service.
        return ResponseWrapper.ok(designerViewWordsService.queryWordDimension(wordDimensionRequest));
    }

    /**
     * 推荐词条接口 - 遗弃
     *
     * @param wordRequest 维度id
     */
    @LogPrint
    @ApiOperation(value = "获取推荐词条")
    @PostMapping("/view/words")
    @Deprecated
    public ResponseEntity<BaseResultDTO<WordResponse>> recommendWords(@Validated @RequestBody WordRequest wordRequest) {
        return ResponseWrapper.ok(designerViewWordsService.recommendWords(wordRequest));
    }

    /**
     * 推荐词条接口V2.0
     *
     * @param wordRequestV2 维度id，词范围
     */
    @LogPrint
    @ApiOperation(value = "获取推荐词条V2.0")
    @PostMapping("/view/words/v2")
    public ResponseEntity<BaseResultDTO<WordResponse>> recommendWordsV2(@Validated @RequestBody WordRequestV2 wordRequestV2) {
        return ResponseWrapper.ok(designerViewWordsService.recommendWordsV2(wordRequestV2));
    }


    /**
     * 查询所有维度
     */
    @LogPrint
    @ApiOperation(value = "获取所有场景维度")
    @GetMapping("/view/category")
    public ResponseEntity<BaseResultDTO<List<WordCategoryResponse>>> queryCategoryList() {
        return ResponseWrapper.ok(designerViewWordsService.queryCategoryList());
    }

    /**
     * 新增维度
     *
     * @param dimensionRequest 维度
     */
    @LogPrint
    @ApiOperation(value = "新增场景维度")
    @PostMapping("/word/dimension/save")
    public ResponseEntity<BaseResultDTO<String>> saveDimension(@RequestBody DimensionRequest dimensionRequest) {
        // Unlike the other word endpoints, this body is not @Validated, so no bean constraints are
        // checked before the service call.
        return ResponseWrapper.ok(designerViewWordsService.saveDimension(dimensionRequest));
    }

    /**
     * 翻译并保存
     *
     * @param type 类型
     */
    @LogPrint
    @ApiOperation(value = "翻译并更新表中数据")
    @GetMapping("/word/translate")
    public ResponseEntity<BaseResultDTO<Boolean>> wordTranslate(String type) {
        // type is an unannotated query parameter, so it is optional and the service can receive
        // null.
        return ResponseWrapper.ok(designerViewWordsService.wordTranslate(type));
    }

    /**
     * 保存词条和维度关系
     *
     * @param saveRequest 主词条
     */
    @LogPrint
    @ApiOperation(value = "保存词条和维度关系")
    @PostMapping("/view/word/save")
    public ResponseEntity<BaseResultDTO<Boolean>> saveWordAndDimensionRelation(@Validated @RequestBody WordAndDimensionSaveRequest saveRequest) {
        return ResponseWrapper.ok(designerViewWordsService.saveWordAndDimensionRelation(saveRequest));
    }

}
