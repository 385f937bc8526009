package com.drarenor.athena.knowledgegraph.domain.triples;

import lombok.Data;

@Data
public class Scene {
}
