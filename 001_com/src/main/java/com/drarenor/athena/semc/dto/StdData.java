/*
 * Generic envelope that pairs a parameter payload of any type with an Execution status block.
 */
package com.drarenor.athena.semc.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StdData<T> implements Serializable {
    private T parameter;
    private Execution execution;

    /**
     * Attaches a fresh Execution whose code starts as "0".
     */
    public StdData(T parameter){
        this.parameter = parameter;
        this.execution = new Execution();
    }
}
