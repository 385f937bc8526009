/*
 * Mongo driver command listener that logs at info level each command's start with its full body,
 * each success response, and each failed command's name. Insert commands into the
 * chatGptRequestLog collection are not logged at start.
 */
package com.drarenor.athena.ania.configuration;

import com.mongodb.event.CommandFailedEvent;
import com.mongodb.event.CommandListener;
import com.mongodb.event.CommandStartedEvent;
import com.mongodb.event.CommandSucceededEvent;

import org.bson.BsonDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MongoInterceptor implements CommandListener {

    private static final Logger log = LoggerFactory.getLogger(MongoInterceptor.class);

    @Override
    public void commandStarted(CommandStartedEvent commandStartedEvent) {
        BsonDocument command = commandStartedEvent.getCommand();
        // The containsKey check comes first because getString would throw on a command that has no
        // insert field, such as a find.
        if(command.containsKey("insert")){
            if ("chatGptRequestLog".equals(command.getString("insert").getValue())) {
                return;
            }
        }
        log.info("[{}]", commandStartedEvent.getCommand());
    }

    @Override
    public void commandSucceeded(CommandSucceededEvent commandSucceededEvent) {
        log.info("this is command success:[{}]", commandSucceededEvent.getResponse());
    }

    @Override
    public void commandFailed(CommandFailedEvent commandFailedEvent) {
        log.info("this is command fail:[{}]", commandFailedEvent.getCommandName());
    }


}
