/*
 * Drives a collection run for one asset type. The collect method first resolves expressions in the
 * configured executor's url, headers and loop parameters. It then walks the context's time steps,
 * and within each step runs either one paging pass per loop-parameter map or a single pass. Each
 * pass pages through fetchPage results and hands every non-empty page to the consumer. The context
 * carries all progress state (step, loop index, page number, record counts) between these methods.
 * Subclasses supply fetchPage and may supply variables for expression resolution; any exception
 * ends the run and is reported as a failed result.
 */
package com.drarenor.athena.datacollect.collector;

import cn.hutool.core.collection.CollUtil;

import com.drarenor.athena.datacollect.api.dto.AssetCollectApiResponse;
import com.drarenor.athena.datacollect.consumer.CollectDataConsumer;
import com.drarenor.athena.datacollect.context.CollectContext;
import com.drarenor.athena.datacollect.model.CollectExecutorProp;
import com.drarenor.athena.datacollect.model.CollectResult;
import com.drarenor.athena.datacollect.model.PageResult;
import com.drarenor.athena.datacollect.script.ScriptExecutor;
import com.drarenor.athena.mongodb.domain.DataCollectConfig;
import com.drarenor.athena.utils.expression.ExpressionResolver;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 资产采集器抽象基类
 *
 *  子类需要实现的抽象方法：
 * 1. getType() - 返回采集器类型标识（HttpAssetDataCollector 等）
 * 2. fetchPage(context) - 查询单页数据的具体实现
 * 3. 可选：getExpressionContext() - 构建表达式解析上下文的变量（供子类扩展，否则默认为空）
 *  注意：由父类统一初始化 context 的 executor 参数 (url,headers,params)、统一分页和时间分段控制逻辑，
 * @see com.drarenor.athena.datacollect.collector.impl.HttpAssetDataCollector  Http采集，核心功能示例
 */
@Slf4j
public abstract class BaseAssetDataCollector {



    /**
     * Injected by setter; this class never calls it, it is kept for subclasses such as the HTTP
     * collector, which runs request and response scripts with it.
     */
    protected ScriptExecutor scriptExecutor;

    /**
     * Injected by setter; initContextExecutorParam calls it whenever the executor has a url,
     * headers or non-empty loop parameters.
     */
    protected ExpressionResolver expressionResolver;

    /**
     * 获取采集器类型
     *
     * @return 采集器类型
     */
    public abstract String getType();


    /**
     * 执行资产数据采集（模板方法）
     * 该方法是采集器的入口，负责：
     * 1. 初始化上下文（解析 executor 参数表达式）
     * 2. 启动分页处理循环
     * 3. 返回采集结果统计
     *
     *  注意：子类不需要重写此方法，只需实现 fetchPage() 方法即可
     * @param context           采集上下文
     * @param consumer          数据消费器
     * @return 采集结果
     */
    public CollectResult collect(CollectContext context, CollectDataConsumer consumer) {
        // Captured before any work and passed to both the success and the failure result builders.
        LocalDateTime startTime = LocalDateTime.now();
        try {
            //初始化 url,headers,params 表达式
            initContextExecutorParam(context);

            //初始化分段分页控制
            context.begin();
            // 循环分段分页处理
            while (context.hasNext()) {
                log.info("开始步进查询: assetTypeKey={}, step={}, startTime={}, endTime={}",
                        context.getAssetType().getKey(),
                        context.getTotalSteps() + 1,
                        context.getCurrentStepStartTime(),
                        context.getCurrentStepEndTime());

                //循环params
                List<Map<String, Object>> loopParams = context.getConfig().getExecutor().getLoopParams();
                // With loop parameters, every time step runs one full paging pass per map; e.g.
                // two maps give two passes per step, each with its own map stored in the context
                // for fetchPage to read.
                if(CollUtil.isNotEmpty(loopParams)){
                    // Starts at the index already held by the context rather than at zero, so a
                    // context carrying an index resumes from that map.
                    for (int i = context.getLoopIndex(); i < loopParams.size(); i++) {
                        Map<String, Object> paramsMap = loopParams.get(i);
                        //保存当前循环参数
                        context.setLoopParam(paramsMap);
                        // Map and index are stored before paging so fetchPage and the debug log
                        // see which map is active.
                        context.setLoopIndex(i);
                        executePagingCollect(context, consumer);
                    }
                }else{
                    // Without loop parameters, one paging pass runs per time step and the loop
                    // index is left as it is.
                    executePagingCollect(context, consumer);
                }
                // 步进到下一个时间段
                context.step();
            }


            log.info("资产数据采集成功: assetTypeKey={}, steps={}, pages={}, totalCount={}, consumedCount={}",
                    context.getAssetType().getKey(),
                    context.getTotalSteps(),
                    context.getTotalPages(),
                    context.getTotalRecords(),
                    context.getConsumedRecords());

            return CollectResult.buildSuccess(context, startTime);

        } catch (Exception e) {
            // Exceptions from resolution, fetchPage or the consumer all land here and stop every
            // remaining step and page; the context, with whatever counts it reached, goes to the
            // failed result.
            log.error("资产数据采集失败: assetTypeKey={}", context.getAssetType().getKey(), e);

            return CollectResult.buildFailed(e, context, startTime);
        }
    }

    /**
     * 执行分页采集
     *
     * @param context  采集上下文
     * @param consumer 数据消费器
     */
    protected void executePagingCollect(CollectContext context, CollectDataConsumer consumer) throws Exception{
        // Starts true so at least one page is fetched, even when the source turns out to be empty.
        boolean hasMore = true;

        while (hasMore) {
            log.debug("查询第{}页: assetTypeKey={}, loopIndex={}",
                    context.getPageNo(),
                    context.getAssetType().getKey(),
                    context.getLoopIndex());

            // 1. 子类实现具体的查询逻辑
            PageResult<AssetCollectApiResponse.AssetDataItem> pageResult = fetchPage(context);

            // 2. 立即消费数据
            if (!pageResult.isEmpty()) {
                // The consumer returns how many records it accepted; fetched and consumed counts
                // are added separately, so the two totals can differ.
                int consumedCount = consumer.consume(context, pageResult.getData());
                context.addRecords(pageResult.getData().size(), consumedCount);

                log.debug("第{}页消费完成: fetchedCount={}, consumedCount={}",
                        context.getPageNo(),
                        pageResult.getData().size(),
                        consumedCount);
            }

            // 3. 控制循环继续
            hasMore = pageResult.isHasMore();
            // The page number advances after every page, including the last one, before the loop
            // ends.
            context.incrementPageNo();
        }
    }

    /**
     * 初始化上下文参数
     * 说明：
     * 1. 统一解析 executor 配置中的动态表达式变量
     * 2. 目前解析字段：url、headers、loopParams
     * 3. 若需扩展其他字段解析，可在此方法中添加对应的解析逻辑
     * 注意：
     * 在需要使用解析后的 context 参数的地方：
     * 1.可以在 initContext 后得到 context.getConfig().getExecutor(); 即为解析结果
     * 2.也可以在业务中，使用 expressionResolver 进行动态解析，提高扩展性。
     */
    protected void initContextExecutorParam(CollectContext context){
        DataCollectConfig config =  context.getConfig();
        // Without a config or executor nothing is resolved, and paging proceeds with whatever the
        // context already holds.
        if(config == null || config.getExecutor() == null){
            return;
        }
        CollectExecutorProp executor = config.getExecutor();

        // Fetched once and shared by all three resolutions, so subclass variables are built a
        // single time per run.
        Map<String, Object> expressionContext = getExpressionContext();
        //url 表达式解析
        if(executor.getUrl() != null ){
            // Resolved values overwrite the templates on the executor object itself, so every
            // later reader of getExecutor, fetchPage included, sees the resolved form.
            executor.setUrl(expressionResolver.resolveToStr(executor.getUrl(), expressionContext));
        }
        //headers 表达式解析
        if(executor.getHeaders() != null ){
            executor.setHeaders(expressionResolver.resolveMap(executor.getHeaders(), expressionContext));
        }
        //params 表达式解析
        if(executor.getLoopParams()!=null && !executor.getLoopParams().isEmpty()) {
            List<Map<String, Object>> mapList = expressionResolver.resolveList(executor.getLoopParams(), expressionContext);
            executor.setLoopParams(mapList);
        }
    }

    /**
     * 获取表达式解析上下文参数map
     * 说明：
     * 1. 子类可重写此方法，追加自定义参数并读取自定义模板变量
     * 2. 默认实现返回空Map
     * 3. 配合 ExpressionResolver 使用
     * @return 固定参数Map
     */
    protected Map<String, Object> getExpressionContext() {
       // Immutable empty map: with no subclass override, expressions are resolved without any
       // variables.
       return Collections.emptyMap();
    }


    /**
     * 查询单页数据（抽象方法，子类必须实现）
     *  开发说明：
     * 这是采集器的核心方法，负责：
     * 1. 构建查询条件（从配置中读取，或者从context中读取已构建的查询条件）
     * 2. 执行分页查询
     * 3. 将查询结果转换为统一格式（PageResult）
     *
     * 子类实现要点：
     * - 使用 context 中已保存的参数进行查询
     * - 异常直接抛出，由父类统一处理
     *
     * @param context           采集上下文
     * @return 分页结果
     */
    protected abstract PageResult<AssetCollectApiResponse.AssetDataItem> fetchPage(CollectContext context) throws Exception;


    /**
     * Setter injection leaves subclass constructors free of these two dependencies; Spring calls
     * both setters when it creates the subclass as a bean.
     */
    @Autowired
    public void setScriptExecutor(ScriptExecutor scriptExecutor) {
        this.scriptExecutor = scriptExecutor;
    }

    @Autowired
    public void setExpressionResolver(ExpressionResolver expressionResolver) {
        this.expressionResolver = expressionResolver;
    }
}
