/*
 * Generic data holder for one deploy: publish items of type T plus zip bytes.
 */
package com.drarenor.athena.dto;

import java.util.List;

import lombok.Data;

@Data
public class DeployDataDto<T> {
    private String adpApplication;
    private String deployNo;
    private List<T> publishData;
    private byte[] zipData;
    private String moduleType;
}
