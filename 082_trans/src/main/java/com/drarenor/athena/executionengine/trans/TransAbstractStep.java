/*
 * Base for step implementations. dealData runs the subclass's doDealData and, on a usable result,
 * stores its data under the step's name in the TransDataManger. That manager comes from the
 * engine's thread-local context, so these helpers only work inside TransEngine.runEngine on the
 * running thread. The input helpers read either a named predecessor's stored output or the origin
 * data.
 */
package com.drarenor.athena.executionengine.trans;

import com.drarenor.athena.executionengine.trans.pojo.element.DealResult;
import com.drarenor.athena.executionengine.trans.pojo.element.StepElement;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public abstract class TransAbstractStep implements ITransStep {
    public int dealData(Step step){
        // 具体执行中的数据处理逻辑
        DealResult dataResult = doDealData(step);
        // Nothing is stored when the result is 0 or the data is null, so later steps reading this
        // name get whatever the manager already holds for it.
        if(dataResult.getResult() != 0 && dataResult.getData() != null) { // 执行中出现异常或者返回结果缺失时，不往自增数据Map中插入值
            // 往TransDataManager中put进当前现有数据
            getTransDataManager().setCurrentData(step.getName(), dataResult.getData());
        }
        // 返回执行结果
        return dataResult.getResult();
    }

    // 获取上一节点数据
    protected Object getCurrentData(String name) {
        return getTransDataManager().getCurrentData(name);
    }

    protected TransDataManger getTransDataManager() {
        // Returns the thread-local set by TransEngine.runEngine; outside that call on this thread
        // it returns null.
        return TransEngine.getLocalContext();
    }

    protected Object getCurrentData(List<String> prevStepNameList) {
        // Only the first predecessor's output is read, even when several orders feed this step;
        // with no predecessors the origin data is the input, which is how start steps get data.
        if(CollectionUtils.isNotEmpty(prevStepNameList)){
            return getTransDataManager().getCurrentData(prevStepNameList.get(0));
        } else {
            return getTransDataManager().getOriginData();
        }
    }

    // 结构化数据检查
    protected boolean isTableStructure(Object inputData){
        // 类型检查
        if(!(inputData instanceof List)){
            return false;
        }
        // 结构微检查
        List<Map<String,Object>> dataList = (List<Map<String, Object>>) inputData;
        // Only the first element is inspected, and an empty list passes; for example [] is true,
        // [1] is false, and [{a=1}, 5] is true.
        if(CollectionUtils.isNotEmpty(dataList) && !(dataList.get(0) instanceof Map)){
            return false;
        }
        return true;
    }

    protected Object getOriginData(){
        return getTransDataManager().getOriginData();
    }
    protected abstract DealResult doDealData(Step step);
    public abstract boolean defineCheck(StepElement stepElement);
}
