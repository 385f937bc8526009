package com.drarenor.athena.agiledataecho;

import com.drarenor.athena.agiledataecho.dao.AgileDataUserDefineMapper;
import com.drarenor.athena.agiledataecho.domain.AgileDataUserDefine;
import com.drarenor.athena.agiledataecho.dto.UserDefineHabitualDTO;
import com.drarenor.athena.agiledataecho.service.imp.UserDefineHabitualStorageImpl;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.ArgumentMatchers;
import org.mockito.Mockito;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UserDefineHabitualStorageTest {

    /** J2: the first save creates the user's record, the next one updates it. */
    @Test
    void savesUserHabits() {
        AgileDataUserDefineMapper mapper = Mockito.mock(AgileDataUserDefineMapper.class);
        Mockito.when(mapper.insert(ArgumentMatchers.any())).thenReturn(1);
        Mockito.when(mapper.updateById(ArgumentMatchers.any())).thenReturn(1);
        UserDefineHabitualStorageImpl storage = new UserDefineHabitualStorageImpl();
        ReflectionTestUtils.setField(storage, "agileDataUserDefineMapper", mapper);
        AuthoredUser user = new AuthoredUser();
        user.setTenantId("t1");
        user.setUserId("u1");
        UserDefineHabitualDTO habit = new UserDefineHabitualDTO();
        habit.setProbe(true);

        assertTrue(storage.saveUserHabitual(habit, user));
        ArgumentCaptor<AgileDataUserDefine> inserted = ArgumentCaptor.forClass(AgileDataUserDefine.class);
        Mockito.verify(mapper).insert(inserted.capture());
        assertEquals("u1", inserted.getValue().getUserId());
        assertEquals(true, inserted.getValue().getProbe());

        Mockito.when(mapper.selectOne(ArgumentMatchers.any())).thenReturn(inserted.getValue());
        habit.setProbe(false);
        assertTrue(storage.saveUserHabitual(habit, user));
        Mockito.verify(mapper).updateById(inserted.getValue());
        assertEquals(false, inserted.getValue().getProbe());
    }
}
