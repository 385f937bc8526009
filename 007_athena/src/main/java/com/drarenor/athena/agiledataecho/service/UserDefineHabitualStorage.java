/*
 * Declares saving a user's habitual settings from a DTO and reading them back as an
 * AgileDataUserDefine.
 */
package com.drarenor.athena.agiledataecho.service;

import com.drarenor.athena.agiledataecho.domain.AgileDataUserDefine;
import com.drarenor.athena.agiledataecho.dto.UserDefineHabitualDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

public interface UserDefineHabitualStorage {

    boolean saveUserHabitual(UserDefineHabitualDTO userDefineHabitualDTO, AuthoredUser user);

    /**
     * Takes only the user, so the user alone selects which stored settings are returned.
     */
    AgileDataUserDefine getUserHabitual(AuthoredUser user);
}
