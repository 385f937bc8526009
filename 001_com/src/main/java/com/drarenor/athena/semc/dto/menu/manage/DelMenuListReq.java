/*
 * Request naming the menus to delete by their keys.
 */
package com.drarenor.athena.semc.dto.menu.manage;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@ToString
@EqualsAndHashCode
@Builder
@Getter
@Setter
public class DelMenuListReq implements Serializable {
    private static final long serialVersionUID = -6393651671450172578L;

    @NotEmpty(message = "the menuKeyList can not be empty")
    private List<String> menuKeyList;
}
