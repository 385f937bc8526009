/*
 * Plain data holder for a screen definition; Lombok generates its accessors, equals, hashCode and
 * toString.
 */
package com.drarenor.athena.show.domain.showDefine;

import lombok.Data;
import lombok.ToString;

import java.util.List;

@Data
@ToString
public class AgileDataScreenDefine {
    private List<String> screenCodes;
    private String screenLayoutCode;
    private String screenName;
    private String screenMode;
}
