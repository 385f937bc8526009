package com.drarenor.athena.knowledgegraph.synonym.domain.po;

import lombok.Data;

@Data
public class PageVo {
}
