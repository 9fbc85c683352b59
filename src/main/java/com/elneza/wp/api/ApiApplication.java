/*
 * Boots the Spring application from this class, scanning every component under com.elneza.wp while
 * leaving out the MongoDB, Redis, JPA/Hibernate and Elasticsearch auto-configurations, so those
 * stores are not set up automatically; once startup finishes it prints the web server details.
 */
package com.elneza.wp.api;

import com.elneza.wp.api.component.WebServerStartupLogger;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.data.elasticsearch.ElasticsearchDataAutoConfiguration;
import org.springframework.boot.autoconfigure.data.jpa.JpaRepositoriesAutoConfiguration;
import org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.context.annotation.ComponentScan;

/**
 * 主启动程序，以及包扫描
 *
 */
@Slf4j
@SpringBootApplication(
        exclude = {
        MongoAutoConfiguration.class,
        MongoDataAutoConfiguration.class,
        RedisAutoConfiguration.class,
        JpaRepositoriesAutoConfiguration.class,
        HibernateJpaAutoConfiguration.class,
        ElasticsearchDataAutoConfiguration.class
    }
)
@ComponentScan(basePackages = {"com.elneza.wp",})
public class ApiApplication
{

    public static void main(String[] args)
    {
        // run returns only after the context has refreshed and all ApplicationRunner beans, such
        // as the init runner, have finished, so the print below always comes after that
        // initialisation.
        new SpringApplication(ApiApplication.class).run(args);
        WebServerStartupLogger.print();
    }
    
}
