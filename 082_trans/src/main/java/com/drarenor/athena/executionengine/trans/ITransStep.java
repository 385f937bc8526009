/*
 * Contract each trans step implements: validate its rule definition before a run, then process
 * data and return a result code.
 */
package com.drarenor.athena.executionengine.trans;

import com.drarenor.athena.executionengine.trans.pojo.element.StepElement;

public interface ITransStep {

    public boolean defineCheck(StepElement stepElement);

    public int dealData(Step step);
}
