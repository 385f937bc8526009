/*
 * Runs a trans rule as a graph of steps. buildStepLine parses the step and order definitions from
 * the rule JSON and indexes orders by source and target name. It validates each step through its
 * bean's defineCheck and picks the start steps and one end step. runTrans then walks the graph
 * depth-first from each start step, running one Spring bean per technique. Each step's output is
 * stored in the thread-local TransDataManger, and the end step's stored output is the engine's
 * result. A result of 0 means failure and stops the whole walk. A result of 2 means missing data
 * and stops only that branch.
 */
package com.drarenor.athena.executionengine.trans;

import com.drarenor.athena.executionengine.trans.core.exception.VerificationException;
import com.drarenor.athena.executionengine.trans.pojo.element.OrderElement;
import com.drarenor.athena.executionengine.trans.pojo.element.StepElement;
import com.drarenor.athena.executionengine.trans.util.TransAnalysisUtils;
import com.drarenor.athena.executionengine.trans.util.TransSpringContextUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class TransEngine {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransEngine.class);

    // 线程变量，存储整个流程从启动到完成的流程运行数据（流程图）
    private static ThreadLocal<TransDataManger> LOCAL_CONTEXT = new ThreadLocal<>();

    /**
     * @desc run runEngine
     * @param transDataManger 入参封装对象
     * @return java.lang.Object
     */
    public Object runEngine(TransDataManger transDataManger){
        // The context must be set before runTrans, because buildStepLine and every step read it
        // via getLocalContext.
        try {
            // 赋值threadLocal
            LOCAL_CONTEXT.set(transDataManger);
            StepLine stepLine = runTrans();
            // Returns the data stored under the end step's name, which dealData writes only for
            // nonzero results with non-null data.
            return transDataManger.getCurrentData(stepLine.getEndStep().getName());
        } finally {
            // Removing in finally keeps a pooled thread from carrying this run's data into the
            // next request.
            LOCAL_CONTEXT.remove();
        }
    }

    protected StepLine runTrans() {
        StepLine stepLine = buildStepLine();
        if (stepLine == null) {
            // Any rule problem found while building, such as null origin data, no steps, missing
            // orders or a failed defineCheck, ends up as this exception.
            throw new VerificationException("trans rule is error");
        }
        int runResult = 0;
        // Each start step is run once per outgoing order, so with orders A->B and A->C, A's
        // dealData runs twice and B and C once each. The first 0 result ends every loop.
        for (Step startStep : stepLine.getStartStepList()) {
            List<OrderElement> stepOrders = stepLine.getOrderFromIndex().get(startStep.getName());
            if (stepOrders != null && stepOrders.size() > 0) {
                for (OrderElement order : stepOrders) {
                    runResult=run(startStep, order, stepLine);
                    if (runResult == 0) {
                        break;
                    }
                }
            } else {
                runResult=run(startStep, null, stepLine);
            }
            if(runResult == 0){
                break;
            }
        }
        return stepLine;
    }

    private StepLine buildStepLine() {
        TransDataManger transDataManger = getLocalContext();
        // Null origin data would leave start steps without input, so the build stops here.
        if(transDataManger.getOriginData() == null) {
            LOGGER.error("传入的originData为null");
            return null;
        }
        StepLine stepLine = new StepLine();
        // 数据初始化
        stepLine.setStepElementList(TransAnalysisUtils.parseStep(transDataManger.getRuleJsonObj()));
        if (CollectionUtils.isEmpty(stepLine.getStepElementList())) {
            LOGGER.error("trans无需要执行的计算节点，请检查trans定义是否完整！");
            return null;
        }
        stepLine.setOrderElementList(TransAnalysisUtils.parseOrder(transDataManger.getRuleJsonObj()));
        // A single step may have no orders. With more than one step, orders are required to link
        // them.
        if(stepLine.getStepElementList().size()>1 && CollectionUtils.isEmpty(stepLine.getOrderElementList())) {
            LOGGER.error("缺少order部分的规则，有些节点将无法被执行！");
            return null;
        }

        // 建立索引
        setIndexOfOrder(stepLine);
        // 对Step进行规则定义校验
        Step step;
        // The technique doubles as the bean name. A failed defineCheck aborts the whole build, so
        // no step runs on a partially valid rule.
        for(StepElement stepElement: stepLine.getStepElementList()){
            List<String> prevStepNameList = getFromNameInOrderToIndex(stepElement,stepLine);
            step = new Step(prevStepNameList, stepElement);
            ITransStep iTransStep = (ITransStep) TransSpringContextUtils.getBean(step.getTechnique());
            if(!iTransStep.defineCheck(stepElement)){
                LOGGER.error("规则定义校验失败，step name:{},technique:{}",stepElement.getName(),stepElement.getTechnique());
                return null;
            }
            stepLine.getStepMap().put(stepElement.getName(), step);
        }
        setStartAndEndStep(stepLine);
        return stepLine;
    }

    private void setStartAndEndStep(StepLine stepLine) {
        List<Step> steps = new ArrayList<>();
        // Without orders only one step exists (checked above), and it is both start and end.
        if (CollectionUtils.isEmpty(stepLine.getOrderElementList())) {
            String stepName = stepLine.getStepElementList().get(0).getName();
            steps.add(stepLine.getStepMap().get(stepName));
            stepLine.setStartStepList(steps);
            stepLine.setEndStep(stepLine.getStepMap().get(stepName));
            return;
        }
        for (StepElement step : stepLine.getStepElementList()) {
            // Start steps are those that no order targets. The end step is the first step, in
            // definition order, that is never an order's source; further such steps are not picked
            // as end.
            if (!stepLine.getOrderToIndex().containsKey(step.getName())) {
                steps.add(stepLine.getStepMap().get(step.getName()));
            }
            if (stepLine.getEndStep() == null && !stepLine.getOrderFromIndex().containsKey(step.getName())) {
                stepLine.setEndStep(stepLine.getStepMap().get(step.getName()));
            }
        }
        stepLine.setStartStepList(steps);
    }

    /**
     * Runs the step, then recurses into order.getTo() with each of that step's outgoing orders. A
     * null order means the step has no successor along this path. Returns the last result seen on
     * the branch.
     */
    private int run(Step step, OrderElement order, StepLine stepLine) {
        String stepName = step.getName();
        // 获取当前实例化对象进行处理
        try {
            ITransStep currentStep = (ITransStep)TransSpringContextUtils.getBean(step.getTechnique());
            // 执行节点数据处理逻辑
            int result = currentStep.dealData(step);
            // 0 is a failure and propagates up to stop runTrans. 2 only ends this branch, and
            // siblings still run.
            if (result == 0){
                String orderStr = order == null ?  "EndStep" : order.getFrom()+"->" + order.getTo();
                LOGGER.error("TransEngine执行step：{} 失败，order：{}", stepName,orderStr);
                return result;
            } else if(result == 2){
                String orderStr = order == null ?  "EndStep" : order.getFrom()+"->" + order.getTo();
                LOGGER.warn("TransEngine执行step：{} 缺少数据，order：{}", stepName,orderStr);
                return result;
            }
            if(order == null){
                return result;
            }
            List<OrderElement> stepOrders = stepLine.getOrderFromIndex().get(order.getTo());
            if (stepOrders != null && stepOrders.size() > 0) {
                for (OrderElement nextOrder : stepOrders) {
                    // The target step is executed once per each of its own outgoing orders, just
                    // as start steps are.
                    result = run(stepLine.getStepMap().get(order.getTo()), nextOrder, stepLine);
                    if (result == 0) {
                        break;
                    }
                }
                return result;
            } else {
                result = run(stepLine.getStepMap().get(order.getTo()), null, stepLine);
                return result;
            }
        } catch (Exception e) {
            // Any exception, including a rethrown one from a step, is turned into result 0 and
            // halts the walk.
            LOGGER.error("TransEngine执行["+stepName+"]step时异常",e);
            return 0;
        }
    }
    // 根据节点ID获取那些节点ID的输出作为该节点输入
    private List<String> getFromNameInOrderToIndex(StepElement stepElement,StepLine stepLine) {
        List<String> stepNameList = new ArrayList<>();
        // Collects the from-name of every order whose target is this step. Step order follows the
        // order list, and the first entry is what TransAbstractStep reads as input.
        if(CollectionUtils.isEmpty(stepLine.getOrderElementList())){
            return stepNameList;
        }
        List<OrderElement> orderElementList = stepLine.getOrderToIndex().get(stepElement.getName());
        if(orderElementList == null){
            return stepNameList;
        }
        for(OrderElement orderElement:orderElementList){
            stepNameList.add(orderElement.getFrom());
        }
        return stepNameList;
    }

    private void setIndexOfOrder(StepLine stepLine) {
        if(CollectionUtils.isEmpty(stepLine.getOrderElementList())){
            return;
        }
        for (OrderElement order : stepLine.getOrderElementList()) {
            // Files each order under its source name and its target name; runTrans and run read
            // these back as lists of orders.
            stepLine.getOrderFromIndex().put(order.getFrom(), order);
            stepLine.getOrderToIndex().put(order.getTo(), order);
        }
    }
    /**
     * Step implementations reach the current run's manager through this.
     */
    protected static TransDataManger getLocalContext() {
        return LOCAL_CONTEXT.get();
    }
}
