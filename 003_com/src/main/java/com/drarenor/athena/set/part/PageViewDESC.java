/*
 * A page view's title with its columns, each column a map of settings.
 */
package com.drarenor.athena.set.part;

import java.util.List;
import java.util.Map;
import lombok.Data;

@Data
public class PageViewDESC {

    private List<Map<String, Object>> column;

    private String title;
}
