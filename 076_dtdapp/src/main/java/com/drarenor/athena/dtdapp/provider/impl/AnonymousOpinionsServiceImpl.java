/*
 * Stores opinions and lists opinions and recipients through AnonymousOpinionsDAO, and also builds
 * one plain-text bug warning that is mailed unchanged to each department mailbox. The opinion
 * methods only delegate to the DAO. sendEmailToSm is the only method that combines data: it reads
 * three bug lists, renders them once into a single text, and then sends a separate
 * SimpleMailMessage for each DeptEmail row through JavaMailSender.
 */
package com.drarenor.athena.dtdapp.provider.impl;

import com.drarenor.athena.dtdapp.dao.AnonymousOpinionsDAO;
import com.drarenor.athena.dtdapp.pojo.dto.OpinionsInfoDTO;
import com.drarenor.athena.dtdapp.pojo.dto.zt.ZtBugWarningDTO;
import com.drarenor.athena.dtdapp.pojo.entity.DeptEmail;
import com.drarenor.athena.dtdapp.pojo.vo.OpinionsInfoVO;
import com.drarenor.athena.dtdapp.pojo.vo.RecipientInfoVO;
import com.drarenor.athena.dtdapp.provider.IAnonymousOpinionsService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.stereotype.Service;

/**
 * Opinions to the chosen recipients (stored encrypted by AnonymousOpinionsDAO) and the mail of the current period's
 * Zentao bug statistics (external, serious, normal) to every department mailbox (dept_email).
 */
@Slf4j
@Service
public class AnonymousOpinionsServiceImpl implements IAnonymousOpinionsService {

    @Autowired
    private AnonymousOpinionsDAO anonymousOpinionsDAO;

    @Autowired
    private JavaMailSender mailSender;

    /**
     * The sender comes from spring.mail.username, the same property Spring Boot uses for the mail
     * login; the default after the colon applies when that property is unset.
     */
    @Value("${spring.mail.username:dtdapp@localhost}")
    private String mailFrom;

    @Override
    public void addAnonymousOpinions(OpinionsInfoDTO opinionsInfo) throws Exception {
        anonymousOpinionsDAO.insertOpinionsInfo(opinionsInfo);
    }

    /**
     * Makes the same DAO call as addAnonymousOpinions, so whatever marks an opinion as real-name
     * must already be inside the DTO.
     */
    @Override
    public void addRealNameOpinions(OpinionsInfoDTO opinionsInfo) throws Exception {
        anonymousOpinionsDAO.insertOpinionsInfo(opinionsInfo);
    }

    @Override
    public List<OpinionsInfoVO> getOpinions() throws Exception {
        return anonymousOpinionsDAO.getOpinions();
    }

    @Override
    public List<RecipientInfoVO> getRecipient() throws Exception {
        return anonymousOpinionsDAO.getRecipient();
    }

    @Override
    public void sendEmailToSm() {
        // LinkedHashMap keeps the sections in insertion order: external bugs, then serious bugs,
        // then normal bugs.
        Map<String, List<ZtBugWarningDTO>> bugs = new LinkedHashMap<>();
        bugs.put("外部Bug", anonymousOpinionsDAO.findAllExternalBugs());
        bugs.put("严重Bug", anonymousOpinionsDAO.findAllSeriousBugs());
        bugs.put("常规Bug", anonymousOpinionsDAO.findAllNormalBugs());
        StringBuilder text = new StringBuilder();
        // Each section starts with a header line made of its name and count; three serious bugs,
        // for example, give the serious header followed by ": 3", then one indented line per bug.
        bugs.forEach((kind, list) -> {
            text.append(kind).append(": ").append(list.size()).append('\n');
            // Each bug line is two spaces, '#', the number, the name, the severity in brackets,
            // the receiver, " / " and the receiver's department; a null value is appended as the
            // text null.
            list.forEach(bug -> text.append("  #").append(bug.getBugNum()).append(' ').append(bug.getBugName()).append(" [")
                    .append(bug.getSeverity()).append("] ").append(bug.getReceiver()).append(" / ").append(bug.getReceiverDept()).append('\n'));
        });
        // The text is built once before this loop, so every mailbox gets the identical body. A
        // MailException from send propagates and stops the mails to the remaining addresses, and
        // with no mailboxes nothing is sent.
        for (DeptEmail deptEmail : anonymousOpinionsDAO.getEmailInfo()) {
            SimpleMailMessage message = new SimpleMailMessage();
            message.setFrom(mailFrom);
            message.setTo(deptEmail.getEmail());
            message.setSubject("禅道Bug预警");
            message.setText(text.toString());
            mailSender.send(message);
            log.info("bug warning sent to {}", deptEmail.getEmail());
        }
    }
}
