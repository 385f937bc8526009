package com.drarenor.athena.mechanism.vo;

import lombok.Data;

@Data
public class TargetFieldVO {

    private Object basicDataField;
}
