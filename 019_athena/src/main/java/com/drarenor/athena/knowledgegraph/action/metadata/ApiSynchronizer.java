package com.drarenor.athena.knowledgegraph.action.metadata;

import lombok.Data;

@Data
public class ApiSynchronizer {
}
