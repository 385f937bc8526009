/*
 * A MyBatis-Plus entity keyed by its string code, carrying a name and a numeric purpose. Lombok
 * generates only its getters and setters.
 */
package com.drarenor.athena.uibot.domain.word;

import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RotWord extends BaseEntity<RotWord> {

    private static final long serialVersionUID = -2185840339643043774L;
    @TableId private String code;
    private String name;
    private Long purpose;

}
