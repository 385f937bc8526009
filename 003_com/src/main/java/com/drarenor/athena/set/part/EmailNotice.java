/*
 * A timing code and the list of receivers for the notice.
 */
package com.drarenor.athena.set.part;

import java.util.List;
import lombok.Data;

@Data
public class EmailNotice {

    private String timing;

    private List<String> receivers;
}
