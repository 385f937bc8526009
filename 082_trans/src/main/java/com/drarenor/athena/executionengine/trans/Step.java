/*
 * Runtime form of one trans step. It is built from its StepElement and the names of the steps
 * whose output feeds it. Technique and name are copied from the element at construction. The
 * engine uses the technique as a Spring bean name to find the implementation, and the name as the
 * key for storing output.
 */
package com.drarenor.athena.executionengine.trans;

import com.drarenor.athena.executionengine.trans.pojo.element.StepElement;

import java.util.List;

public class Step {
    private String technique;
    private String name;
    private List<String> prevStepNameList;
    private StepElement stepElement;
    /**
     * Technique and name are read once here, so later setName or setTechnique calls change only
     * this object and not the StepElement.
     */
    public Step(List<String> prevStepNameList, StepElement stepElement) {
        this.technique = stepElement.getTechnique();
        this.name = stepElement.getName();
        // Filled from the from-names of orders that point at this step; empty for start steps and
        // for rule sets without orders.
        this.prevStepNameList = prevStepNameList;
        this.stepElement = stepElement;
    }
    public String getName(){
        return this.name;
    }
    public void setName(String name){
        this.name = name;
    }
    public String getTechnique(){
        return this.technique;
    }
    public void setTechnique(String technique){
        this.technique = technique;
    }
    public List<String> getPrevStepNameList(){
        return this.prevStepNameList;
    }
    public void setPrevStepNameList(List<String> prevStepNameList){
        this.prevStepNameList = prevStepNameList;
    }
    public StepElement getStepElement(){
        return this.stepElement;
    }
    public void setStepElement(StepElement stepElement){
        this.stepElement = stepElement;
    }
}
