package com.drarenor.athena.datamap.povo;

import java.util.List;
import java.util.Map;
import lombok.Data;

@Data
public class MongoCrudReq {

    private List<Object> query;

    private Object docs;

    private Map doc;

    private Object col;

    private String op;
}
