/*
 * Drives AimManager end to end against an AIM on localhost:9999. The test signs in at the IAM
 * login endpoint for a token, sends one message to users u1 and u2 through
 * AimManager.sendMessageToClient, and then reads u2's messages back over plain HTTP to find the
 * message's unique title.
 */
package com.drarenor.athena.aim.sdk.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.athena.aim.sdk.meta.dto.AimResultDTO;
import com.drarenor.athena.aim.sdk.meta.dto.request.message.MessageBatchUserDTO;
import com.drarenor.athena.aim.sdk.meta.dto.request.message.MessageDTO;
import com.galritor.agile.framework.core.config.JaProperty;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** As the README's example runs it, against the AIM of stubs/platform (port 9999): aim.uri is set before AimManager loads. */
class AimManagerTest {

    /**
     * One JDK client shared by the test's raw HTTP calls.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    @Test
    void sendMessageToClientReachesTheUsersClients() throws Exception {
        JaProperty.put("aim.uri", "http://localhost:9999");
        String login = send(HttpRequest.newBuilder(URI.create("http://localhost:9999/api/iam/v2/identity/login")).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"tenantId\":\"aimT\",\"userId\":\"aimU\",\"passwordHash\":\"h\",\"identityType\":\"token\"}")));
        // Keeps only the token value: for {"token":"abc",...} the result is abc, and with no match
        // replaceAll returns the whole body unchanged.
        String token = login.replaceAll(".*\"token\"\\s*:\\s*\"([^\"]+)\".*", "$1");
        // nanoTime makes the title unique, so the final contains check cannot match a message left
        // by an earlier run.
        String title = "hello " + System.nanoTime();
        MessageDTO message = new MessageDTO();
        message.setTitle(title);
        AimResultDTO<Object> result = AimManager.sendMessageToClient(token, new MessageBatchUserDTO("aimT", Arrays.asList("u1", "u2"), message));

        assertTrue(result.success(), String.valueOf(result));
        // The test expects the data to be 2, the number of users in the batch list.
        assertEquals(2, result.data());
        // A GET on the same path with tenant and user parameters returns what u2 received.
        assertTrue(send(HttpRequest.newBuilder(URI.create("http://localhost:9999/api/aim/v2/send/message/to/client?tenantId=aimT&userId=u2")))
                .contains(title));
    }

    /**
     * Builds the request and returns the body as a string, without checking the status.
     */
    private static String send(HttpRequest.Builder request) throws Exception {
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }
}
