/*
 * Holds a length and place pair of integers. Lombok generates the remaining accessors, and the
 * setters are written by hand.
 */
package com.drarenor.athena.uibot.metadata.domain;

import lombok.Data;

@Data
public class Precision {
    private Integer length;
    private Integer place;

    public void setLength(final Integer length) {
        this.length = length;
    }

    public void setPlace(final Integer place) {
        this.place = place;
    }

}
