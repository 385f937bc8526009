package com.drarenor.athena.set;

import java.util.ArrayList;
import lombok.Data;

@Data
public class TagEntity {

    private String resourceContent;

    private ArrayList<Object> tags;

    private String resourceId;
}
