/*
 * Runs a transformation rule. runEngine binds the given TransDataManger to the current thread.
 * buildStepLine parses steps and orders from the rule JSON into a StepLine, checks each step with
 * the bean named by its technique, and finds the start steps and the end step. runTrans then walks
 * the orders depth first from each start step and calls each component's dealData, which stores
 * step output in the manager. The end step's stored data is the result. A result code of 0 stops
 * the walk.
 */
package com.drarenor.athena.executionengine.trans;

import com.drarenor.athena.executionengine.exception.VerificationException;
import com.drarenor.athena.executionengine.model.trans.OrderElement;
import com.drarenor.athena.executionengine.model.trans.StepElement;
import com.drarenor.athena.executionengine.trans.util.TransAnalysisUtils;
import com.drarenor.athena.executionengine.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/*
 * @className: TransEngine
 * @description: 加工运行引擎
 **/
@Component
public class TransEngine {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransEngine.class);

    /**
     * One manager per thread, so runs on different threads do not see each other's data. It is set
     * only for the span of runEngine.
     */
    private static ThreadLocal<TransDataManger> LOCAL_CONTEXT = new ThreadLocal<>();


    /**
     * 执行trans规则定义能力
     * @param transDataManger 加工运行环境
     * @return 最后一个step的加工结果
     */
    public Object runEngine(TransDataManger transDataManger) {
        try {
            LOCAL_CONTEXT.set(transDataManger);
            //构建加工线路并执行
            StepLine stepLine = runTrans();
            //从加工运行环境取出结果数据
            return transDataManger.getCurrentData(stepLine.getEndStep().getName());
        } finally {
            // Removing in finally clears the binding even when runTrans throws, so a reused thread
            // does not keep the previous run's data.
            LOCAL_CONTEXT.remove();
        }
    }

    /**
     * 深度优先根据step和order定义，递归执行trans的加工算子
     * @return 加工线路
     */
    protected StepLine runTrans(){
        //从定义中构建加工线路
        StepLine stepLine = buildStepLine();
        // buildStepLine signals every input or rule problem by returning null, which becomes this
        // exception.
        if(stepLine == null){
            throw new VerificationException("trans rule is error");
        }

        int run = 0;

        for(Step startStep: stepLine.getStartStepList()){

            // Outgoing orders of the start step come from the from-index. Each order triggers a
            // run that executes the start step again and then follows that order's target.
            List<OrderElement> stepOrders = (List<OrderElement>) stepLine.getOrderFromIndex().get(startStep.getName());
            if (stepOrders != null && stepOrders.size() > 0) {

                for (OrderElement order : stepOrders) {

                    run = run(startStep, order, stepLine);
                    if(run == 0){
                        // A 0 result ends the remaining orders. A 2 does not, so the next order is
                        // still tried.
                        break;
                    }
                }
            } else {
                run = run(startStep, null, stepLine);
            }
            // A failure also skips the remaining start steps. The step line is returned either
            // way, and runEngine reads whatever the end step stored.
            if(run == 0){
                break;
            }
        }

        return stepLine;
    }

    /**
     * 根据trans的定义构建加工线路
     * @return
     */
    private StepLine buildStepLine() {
        TransDataManger transDataManger = getLocalContext();
        if(transDataManger.getOriginData() == null) {
            LOGGER.error("\u4f20\u5165\u7684originData\u4e3anull");
            return null;
        }

        StepLine stepLine = new StepLine();

        //存在校验trans定义的必填部分steps，是否存在
        stepLine.setStepElementList(TransAnalysisUtils.parseStep(transDataManger.getRuleJsonObj()));
        if(CollectionUtils.isEmpty(stepLine.getStepElementList())){
            LOGGER.error("trans\u65e0\u9700\u8981\u6267\u884c\u7684\u8ba1\u7b97\u8282\u70b9\uff0c\u8bf7\u68c0\u67e5trans\u5b9a\u4e49\u662f\u5426\u5b8c\u6574\uff01");
            return null;
        }
        stepLine.setOrderElementList(TransAnalysisUtils.parseOrder(transDataManger.getRuleJsonObj()));

        // A single step may stand alone without orders. With two or more steps, orders are
        // required to connect them.
        if(stepLine.getStepElementList().size() > 1 && CollectionUtils.isEmpty(stepLine.getOrderElementList())){
            LOGGER.error("\u7f3a\u5c11order\u90e8\u5206\u7684\u89c4\u5219\uff0c\u6709\u4e9b\u8282\u70b9\u5c06\u65e0\u6cd5\u88ab\u6267\u884c\uff01");
            return null;
        }
        // The indexes must exist before the loop, because previous step names are read from the
        // to-index.
        setIndexOfOrder(stepLine);
        //遍历所有节点，
        for(StepElement stepElement: stepLine.getStepElementList()){
            //根据order组建的index，获取当前计算节点的前置计算节点列表
            List<String> prevStepNameList = getFromNameInOrderToIndex(stepElement, stepLine);
            //加工节点和前置节点的引用关系，组装成加工计算算子，算子集合放在加工线路里
            Step step = new Step(prevStepNameList,stepElement);
            // The technique is a bean name, for example addColumn or polymerize for the components
            // in this package. Each definition is checked once here, before anything runs.
            ITransStep component = (ITransStep) ContextUtils.getBean(step.getTechnique());
            if(!component.defineCheck(stepElement)){
                LOGGER.error("\u89c4\u5219\u5b9a\u4e49\u6821\u9a8c\u5931\u8d25\uff0cstep name:{},technique:{}",stepElement.getName(),stepElement.getTechnique());
                //定义规则错误，返回null
                return null;
            }
            // Steps are keyed by name, so a repeated name keeps only the last definition.
            stepLine.getStepMap().put(stepElement.getName(), step);
        }
        setStartAndEndStep(stepLine);
        return stepLine;
    }

    /**
     * 识别规则定义中的起始算子和终止算子，放入加工线路中
     * @param stepLine
     */
    private void setStartAndEndStep(StepLine stepLine) {

        List<Step> steps = new ArrayList<>();

        // Without orders, the first and only step is both the start and the end.
        if(CollectionUtils.isEmpty(stepLine.getOrderElementList())){
            String stepName = stepLine.getStepElementList().get(0).getName();
            steps.add(stepLine.getStepMap().get(stepName));
            stepLine.setStartStepList(steps);
            stepLine.setEndStep(stepLine.getStepMap().get(stepName));
            return;
        }
        for(StepElement step: stepLine.getStepElementList()){
            // A start step is never the target of an order. The end step is the first step, in
            // definition order, that is never the source of one. For example, orders A->B and B->C
            // give start [A] and end C.
            if (!stepLine.getOrderToIndex().containsKey(step.getName())){
                steps.add(stepLine.getStepMap().get(step.getName()));
            }
            if (stepLine.getEndStep() == null && !stepLine.getOrderFromIndex().containsKey(step.getName())){
                stepLine.setEndStep(stepLine.getStepMap().get(step.getName()));
            }
        }
        stepLine.setStartStepList(steps);
    }

    /**
     * 递归调用，以深度优先进行加工算子的执行调用
     * @param step
     * @param order
     * @param stepLine
     * @return
     */
    private int run(Step step, OrderElement order,StepLine stepLine) {
        // Executes step, then follows order to its target and recurses over that target's outgoing
        // orders. A null order marks the step as the end of its path. A step reached by several
        // paths runs once per path.
        String stepName = step.getName();
        try {
            ITransStep component = (ITransStep) ContextUtils.getBean(step.getTechnique());
            int result = component.dealData(step);
            // Code 0 is logged as a failure and code 2 as a warning. Both stop this path and
            // return the code to the caller.
            if (result == 0) {
                String orderStr = (order == null) ? "EndStep" : order.getFrom() + "->" + order.getTo();
                LOGGER.error("TransEngine\u6267\u884cstep\uff1a{} \u5931\u8d25\uff0corder\uff1a{}",stepName,orderStr);
                return result;
            }
            if(result == 2){
                String orderStr = (order == null) ? "EndStep" : order.getFrom() + "->" + order.getTo();
                LOGGER.warn("TransEngine\u6267\u884cstep\uff1a{} \u7f3a\u5c11\u6570\u636e\uff0corder\uff1a{}",stepName,orderStr);
                return result;
            }
            //当前节点是最终的节点，终止执行
            if (order == null) {
                return result;
            }
            //递归调用，下一个计算节点
            List<OrderElement> stepOrders = (List<OrderElement>) stepLine.getOrderFromIndex().get(order.getTo());
            if (stepOrders != null && stepOrders.size() > 0) {

                for (OrderElement orderElement : stepOrders) {

                    // The target step is run once for each of its outgoing orders. A 0 from one of
                    // them stops the rest.
                    result = run(stepLine.getStepMap().get(order.getTo()), orderElement, stepLine);
                    if(result == 0){
                        break;
                    }
                }

            } else {
                // A target without outgoing orders is run with a null order, which ends this path.
                result = run(stepLine.getStepMap().get(order.getTo()), null, stepLine);
            }

            return result;
        } catch (Exception e) {
            LOGGER.error("TransEngine\u6267\u884c[" + stepName + "]step\u65f6\u5f02\u5e38",e);
            // Any exception, including those thrown by components, becomes result 0, which stops
            // the walk.
            return 0;
        }
    }

    /**
     * 获取当前加工算子的前置节点名称列表
     * @param stepElement
     * @param stepLine
     * @return
     */
    private List<String> getFromNameInOrderToIndex(StepElement stepElement, StepLine stepLine) {
        List<String> stepNameList = new ArrayList<>();
        if(CollectionUtils.isEmpty(stepLine.getOrderElementList())){
            return stepNameList;
        }
        // Previous names are the from sides of the orders that target this step. Orders A->C and
        // B->C give [A, B].
        List<OrderElement> orderElementList = (List<OrderElement>) stepLine.getOrderToIndex().get(stepElement.getName());
        if(orderElementList == null)
            return stepNameList;
        for(OrderElement orderElement: orderElementList){
            stepNameList.add(orderElement.getFrom());
        }
        return stepNameList;
    }

    /**
     * 设置order节点对应的index的map，方便递归查找
     * @param stepLine
     */
    private void setIndexOfOrder(StepLine stepLine) {
        if(CollectionUtils.isEmpty(stepLine.getOrderElementList()))
            return;
        for(OrderElement order: stepLine.getOrderElementList()){
            // Each order is registered both by its source and by its target. The engine reads each
            // entry back as a list of OrderElement.
            stepLine.getOrderFromIndex().put(order.getFrom(), order);
            stepLine.getOrderToIndex().put(order.getTo(), order);
        }
    }


    /**
     * Returns null outside runEngine or on another thread.
     */
    protected static TransDataManger getLocalContext(){
        return LOCAL_CONTEXT.get();
    }



}
