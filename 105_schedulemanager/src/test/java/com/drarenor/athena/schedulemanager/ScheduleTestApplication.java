package com.drarenor.athena.schedulemanager;

import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * An application that uses the library: its beans by scan, a DataSource from the settings.
 */
@SpringBootApplication
public class ScheduleTestApplication {
}
