package com.drarenor.athena.knowledgegraph.svcomposition.bpm;

/**
 * Builds the BPM link between two nodes; the link id is its sequence number in the process.
 */
public class LinkFactory {

    public static Link createLink(Node from, Node to, int sequence) {
        // The sequence is both the id and the fake id, e.g. 3 gives "3". Both endpoints copy each
        // node's id and fake id.
        String id = String.valueOf(sequence);
        return new Link().setId(id)
                .setFakeId(id)
                .setFromId(from.getId())
                .setToId(to.getId())
                .setFakeFromId(from.getFakeId())
                .setFakeToId(to.getFakeId());
    }
}
