/*
 * Holds one node of a transformation graph. Its name and technique are copied from its
 * StepElement, and the engine supplies the names of the steps that feed it from the order
 * definitions. The engine resolves the technique as a bean name and passes the Step to that
 * component, which reads its input from the first previous step, or from the origin data when
 * there is none.
 */
package com.drarenor.athena.executionengine.trans;

import com.drarenor.athena.executionengine.model.trans.StepElement;

import java.util.List;

/*
* @className: Step
* @description: 转化的计算节点，具备name、technique、前置节点列表、stepElement属性
**/
public class Step {

    /**
     * 当前计算节点的名称
     */
    private String name;


    /**
     * 当前节点使用技术组件的名称
     */
    private String technique;

    /**
     * 前置节点的名称列表
     */
    private List<String> prevStepNameList;

    /**
     * 加工算子的定义信息，包含原始的加工规则定义信息
     */
    private StepElement stepElement;

    /**
     * stepElement must be non-null. Name and technique are read from it once here, so the setters
     * later change them without touching the element.
     */
    public Step(List<String> prevStepNameList, StepElement stepElement) {
        this.technique = stepElement.getTechnique();
        this.name = stepElement.getName();
        this.prevStepNameList = prevStepNameList;
        this.stepElement = stepElement;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTechnique() {
        return technique;
    }

    public void setTechnique(String technique) {
        this.technique = technique;
    }

    public List<String> getPrevStepNameList() {
        return prevStepNameList;
    }

    public void setPrevStepNameList(List<String> prevStepNameList) {
        this.prevStepNameList = prevStepNameList;
    }

    public StepElement getStepElement() {
        return stepElement;
    }

    public void setStepElement(StepElement stepElement) {
        this.stepElement = stepElement;
    }
}
