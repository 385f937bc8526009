package com.drarenor.athena.knowledgegraph.domain.mechanism;

import java.util.HashSet;
import lombok.Data;

@Data
public class BatchNoticeVO {

    private HashSet<String> receivers;

    private String msg;
}
