/*
 * Response bundling a single TriplesVO, a scene list, and triples grouped into nested lists.
 */
package com.drarenor.athena.knowledgegraph.vo;

import com.drarenor.athena.knowledgegraph.domain.triples.Scene;

import java.util.List;

import lombok.Data;

@Data
public class TriplesResponse {
    private TriplesVO scene;
    private List<Scene> scenes;
    private List<List<TriplesVO>> triplesVOList;
}
