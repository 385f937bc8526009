/*
 * Declares calendar team notices: members joining, removed, made admin, quitting (sent to the
 * admin) and a team disbanding, each addressed by team name to listed user ids or one user.
 */
package com.drarenor.athena.atmc.calendar.service;

import java.util.List;

/**
 * CalendarMessageService
 */
public interface CalendarMessageService {
    void sendMemberJoinTeamMsg(String newTeamName, List<String> toAddMemberUserIdList);
    void sendMemberRemovedFromTeamMsg(String newTeamName, List<String> toDeleteMemberUserIdList);
    void sendMemberAsTeamAdminMsg(String name, String adminSuccessor);
    void sendMemberQuitTeamMsgToAdmin(String name, String adminUserId, String userName);
    void sendTeamDisbandMsgToMember(String name, List<String> memberUserIdList);
}
