/*
 * Base for transformation components. Subclasses produce a DealResult, and dealData stores any
 * non-null result data in the thread's TransDataManger under the step name so that downstream
 * steps can read it by that name. Input lookup goes to the first previous step, or to the origin
 * data when the step has none. The manager comes from TransEngine's thread-local, so these helpers
 * work only while runEngine is running on the same thread.
 */
package com.drarenor.athena.executionengine.trans;

import com.drarenor.athena.executionengine.model.trans.DealResult;
import com.drarenor.athena.executionengine.model.trans.StepElement;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/*
* @className: TransAbstractStep.java
* @description: 技术组件的接口类，对技术组件的执行和校验逻辑进行抽象
**/
public abstract class TransAbstractStep implements ITransStep {

    /**
     * 对加工数据进行实际的处理
     * @param step
     * @return
     */
    protected abstract DealResult doDealData(Step step);

    /**
     * 技术组件中校验trans定义是否合法
     * @return
     */
    public abstract boolean defineCheck(StepElement stepElement);


    /**
     * 提供给技术组件执行数据加工
     * @return
     */
    @Override
    public int dealData(Step step){
        DealResult dataResult = doDealData(step);

        // Any nonzero code, including 2, saves non-null data. A 0 saves nothing, so a failed step
        // leaves no entry for later lookups.
        if(dataResult.getResult() != 0 && dataResult.getData() != null){
            getTransDataManager().setCurrentData(step.getName(), dataResult.getData());
        }
       return dataResult.getResult();
    }

    /**
     * 获取上一个节点加工后的数据，存在多个前置节点时取第一个，没有前置节点时取源数据
     * @param prevStepNameList
     * @return
     */
    protected Object getCurrentData(List<String> prevStepNameList) {
        // With previous names [A, B] only A's stored data is returned. An empty or null list falls
        // back to the origin data.
        if(CollectionUtils.isNotEmpty(prevStepNameList))
            return getTransDataManager().getCurrentData(prevStepNameList.get(0));
        return getTransDataManager().getOriginData();
    }

    /**
     * 获取指定step加工后的数据
     * @param name step的名称
     * @return
     */
    protected Object getCurrentData(String name) {
        return getTransDataManager().getCurrentData(name);
    }

    /**
     * 获取运行环境的历史执行信息，方便定义出参的输入
     * @return
     */
    protected TransDataManger getTransDataManager(){
        return  TransEngine.getLocalContext();
    }

    /**
     * 获取业务数据
     * @return
     */
    protected Object getOriginData(){
        return getTransDataManager().getOriginData();
    }

    /**
     * 定义数据结构校验工具，table是列表，且元素是map
     * @param inputData
     * @return
     */
    protected boolean isTableStructure(Object inputData){
        if(!(inputData instanceof List))
            return false;
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) inputData;
        // Only the first element is checked, so an empty list counts as a table and a list whose
        // first element is a map passes whatever follows.
        if(CollectionUtils.isNotEmpty(dataList) && !(dataList.get(0) instanceof Map)){
            return false;
        }
        return true;
    }


}
