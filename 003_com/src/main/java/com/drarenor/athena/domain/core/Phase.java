/*
 * An Execution subtype that groups task codes, input states and hidden task codes, with getters
 * and setters generated by Lombok.
 */
package com.drarenor.athena.domain.core;

import com.drarenor.athena.domain.definition.TaskRef;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@Getter
@Setter
public class Phase extends Execution{
    private String type;
    @Deprecated
    private List<TaskRef> tasks;
    private List<String> taskCodes;

    private List<String> inputStates;

    private Boolean isHideKey;
    private List<String> hideTaskCodes;

    /**
     * Leaves every list field null until its setter is called.
     */
    public Phase(){

    }

    public Phase(String code, String name, Map<String, Map<String, String>> lang, String... taskCodes){
        this.setCode(code);
        this.setName(name);
        this.setLang(lang);
        // Copies the varargs into a resizable ArrayList, so calling with no task codes gives an
        // empty list that can still be added to.
        this.taskCodes = new ArrayList<>(Arrays.asList(taskCodes));
    }
}
