package com.drarenor.athena.mechanism.pre.parts;

import lombok.Data;

@Data
public class SourceAssignPart {

    private Object targetSource;
}
