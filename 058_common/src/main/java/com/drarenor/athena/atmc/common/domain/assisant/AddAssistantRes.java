/*
 * Lombok data holder for the add-assistant response, pairing a list of user response DTOs with the
 * single user record of the added assistant.
 */
package com.drarenor.athena.atmc.common.domain.assisant;

import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import lombok.Data;

import java.util.List;

/**
 * <p>Description: add assistant response </p>
 */
@Data
public class AddAssistantRes {

    private List<TmUserResponseDto> tmUsers;

    private TmUserDTO assistantUser;

}
