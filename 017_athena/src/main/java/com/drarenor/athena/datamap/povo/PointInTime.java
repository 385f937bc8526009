/*
 * Two points, begin and end, with lowercase constant names.
 */
package com.drarenor.athena.datamap.povo;

public enum PointInTime {

    begin,
    end

}
