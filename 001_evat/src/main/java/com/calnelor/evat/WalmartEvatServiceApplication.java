/*
 * Starts the Spring Boot application, scanning components under com.calnelor and turning on
 * scheduled tasks.
 */
package com.calnelor.evat;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableScheduling
@SpringBootApplication(scanBasePackages = {"com.calnelor",
    "com.calnelor.evat"})
public class WalmartEvatServiceApplication {

  public static void main(String[] args) {
    SpringApplication.run(WalmartEvatServiceApplication.class, args);
  }

}
