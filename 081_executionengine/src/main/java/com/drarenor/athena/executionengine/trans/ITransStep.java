package com.drarenor.athena.executionengine.trans;

import com.drarenor.athena.executionengine.model.trans.StepElement;

/*
* @className: ITransStep
* @description: 加工算子的接口
**/
public interface ITransStep {

    /**
     * 定义技术组件的合法性校验
     * @return
     */
    public boolean defineCheck(StepElement stepElement);


    /**
     * 执行数据加工的方法
     * @return
     */
    public int dealData(Step step);
}
