/*
 * Holds a field name and its type, with an optional function name and a function parameter string.
 * Three constructors each set progressively more of these fields.
 */
package com.drarenor.athena.executionengine.dto.schema;

public class LeftDto {
    private String leftField;
    private String leftType;
    private String function;
    private String functionParams;

    public String getFunctionParams() {
        return functionParams;
    }

    public void setFunctionParams(String functionParams) {
        this.functionParams = functionParams;
    }

    /**
     * Leaves functionParams null; use the four-argument form when parameters are needed.
     */
    public LeftDto(String leftField, String leftType,String function) {
        this.leftField = leftField;
        this.leftType = leftType;
        this.function = function;
    }

    public LeftDto(String leftField, String leftType,String function,String functionParams) {
        this.leftField = leftField;
        this.leftType = leftType;
        this.function = function;
        this.functionParams = functionParams;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    /**
     * Sets only field and type, so function and functionParams stay null; there is no no-argument
     * constructor.
     */
    public LeftDto(String leftField, String leftType) {
        this.leftField = leftField;
        this.leftType = leftType;
    }

    public String getLeftField() {
        return leftField;
    }

    public void setLeftField(String leftField) {
        this.leftField = leftField;
    }

    public String getLeftType() {
        return leftType;
    }

    public void setLeftType(String leftType) {
        this.leftType = leftType;
    }
}
