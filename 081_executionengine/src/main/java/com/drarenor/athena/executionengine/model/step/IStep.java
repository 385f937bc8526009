/*
 * Contract for step models: read the step string, and read or replace the type.
 */
package com.drarenor.athena.executionengine.model.step;

public interface IStep {

    String getStep();

    String getType();

    void setType(String type);

}
