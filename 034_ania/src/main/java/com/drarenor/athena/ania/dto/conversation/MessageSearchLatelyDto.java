/*
 * Holds how many recent items to return, which is 10 unless set.
 */
package com.drarenor.athena.ania.dto.conversation;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class MessageSearchLatelyDto {

    private Integer latelyNum = 10;
}
