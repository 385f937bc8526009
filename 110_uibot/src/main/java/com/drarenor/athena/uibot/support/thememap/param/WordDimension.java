/*
 * Holds the list of category names for a word dimension.
 */
package com.drarenor.athena.uibot.support.thememap.param;

import lombok.Data;
import java.util.List;

@Data
public class WordDimension {
    private List<String> categories;
}
