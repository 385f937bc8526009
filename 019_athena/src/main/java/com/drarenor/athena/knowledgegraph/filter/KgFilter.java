package com.drarenor.athena.knowledgegraph.filter;

import lombok.Data;

@Data
public class KgFilter {

    private LoginInfo loginInfo;
}
