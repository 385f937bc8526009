package com.drarenor.athena.knowledgegraph.set;


public enum EmailEventIdEnum {

    ;
}
