/*
 * Plugs into @PropertySource as its factory: a resource whose file name ends in .yml or .yaml is
 * read by Spring's YAML reader into flat Properties, and any other resource goes to the default
 * properties loader.
 */
package com.elneza.wp.common.core.factory;

import java.io.IOException;
import java.util.Properties;

import org.springframework.beans.factory.config.YamlPropertiesFactoryBean;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.core.env.PropertySource;
import org.springframework.core.io.support.DefaultPropertySourceFactory;
import org.springframework.core.io.support.EncodedResource;

/**
 * Lets @PropertySource load yml files; other files are loaded as properties.
 */
public class YamlPropertySourceFactory extends DefaultPropertySourceFactory {

    @Override
    public PropertySource<?> createPropertySource(String name, EncodedResource resource) throws IOException {
        // getFilename may return null, and such a resource skips the YAML branch and falls through
        // to the default loader.
        String sourceName = resource.getResource().getFilename();
        if (sourceName != null && (sourceName.endsWith(".yml") || sourceName.endsWith(".yaml"))) {
            YamlPropertiesFactoryBean factory = new YamlPropertiesFactoryBean();
            factory.setResources(resource.getResource());
            factory.afterPropertiesSet();
            // Nested YAML keys come out flattened in dotted form, e.g. a: {b: 1} gives the
            // property a.b=1.
            Properties properties = factory.getObject();
            // When @PropertySource gives no name, the file name names the source.
            return new PropertiesPropertySource(name != null ? name : sourceName, properties);
        }
        return super.createPropertySource(name, resource);
    }
}
