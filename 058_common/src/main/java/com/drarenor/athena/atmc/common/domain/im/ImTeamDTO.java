/*
 * Holds one IM team's owner, name, type, flags and member lists as a Lombok bean that can be built
 * or filled through setters.
 */
package com.drarenor.athena.atmc.common.domain.im;

import com.drarenor.athena.atmc.common.enums.ImTeamType;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ImTeamDTO {

    private String owner;

    private String teamName;

    private String bizId;

    private ImTeamType teamType;

    /**
     * Primitive int, so it reads 0 when never set.
     */
    private int ifMaster;

    private int visiable;

    private List<String> memberList;

    private List<Map> externalEocMembers;

    private List<Map> externalAccounts;

    private String pId;
}
