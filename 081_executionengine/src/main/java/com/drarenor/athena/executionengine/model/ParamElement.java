/*
 * Data holder for one parameter node, linked into a tree through parentElement and childElements.
 * The parent link is left out of equals and toString because it points back at a node whose child
 * list holds this one, so following it would recurse without end.
 */
package com.drarenor.athena.executionengine.model;

import com.drarenor.athena.executionengine.enumtype.ValueTypeEnum;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * One parameter of an action's request or response, or of the execution input: its dotted param
 * path, its JSON path and its shape.
 */
@Data
@ToString(exclude = {"parentElement", "childElements"})
@EqualsAndHashCode(exclude = {"parentElement"})
public class ParamElement {
    private String actionId;
    private String inputParamPart;
    private String paramName;
    private String paramPath;
    private String elementJsonPath;
    private ValueTypeEnum valueType;
    private Boolean array = false;
    private Boolean isDataKey = false;
    private Boolean isRequired = false;
    private ParamElement parentElement;
    private List<ParamElement> childElements;

    // This takes a primitive, so null can never be stored through it. Because Lombok makes no
    // setter under a name that already exists, this is the only setArray.
    public void setArray(boolean array) {
        this.array = array;
    }
}
