/*
 * Orika mapper, registered under the bean name MapperFacade, that gathers every Converter and
 * Mapper bean from the Spring context. Spring calls setApplicationContext, which collects both
 * kinds and then calls init(). init() calls configure, which stores the factory and registers each
 * collected bean. The order matters: configure reads both collections, and addConverter and
 * addMapper need the stored factory.
 */
package com.quanetia.microservice.utils;

import java.util.Collection;
import java.util.Map;

import ma.glasnost.orika.Converter;
import ma.glasnost.orika.MapperFactory;
import ma.glasnost.orika.impl.ConfigurableMapper;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component("MapperFacade")
public class SpringAwareBeanMapper extends ConfigurableMapper implements ApplicationContextAware {

    /**
     * Set only inside configure. Until then addConverter and addMapper would dereference null.
     */
    private MapperFactory factory;
    private Collection<Converter> convertersList;
    private Collection<ma.glasnost.orika.Mapper> mappersList;

    public SpringAwareBeanMapper()  {
        // initialization is deferred until the Spring beans are collected
        super(false);
    }

    @Override
    protected void configure(MapperFactory factory) {
        this.factory = factory;
        for (Converter converter : convertersList) {
            addConverter(converter);
        }

        for (ma.glasnost.orika.Mapper mapper : mappersList) {
            addMapper(mapper);
        }
    }

    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        addAllSpringBeans(applicationContext);
    }

    /**
     * Every bean of each type is taken, keyed by bean name. An empty context gives empty
     * collections, and the mapper is then built with nothing custom registered.
     */
    private void addAllSpringBeans(ApplicationContext applicationContext) {
        Map<String, Converter> convertersMap = applicationContext.getBeansOfType(Converter.class);
        convertersList = convertersMap.values();

        Map<String, ma.glasnost.orika.Mapper> mappersMap = applicationContext.getBeansOfType(ma.glasnost.orika.Mapper.class);
        mappersList = mappersMap.values();

        // Must come after both collections are assigned, because configure iterates them.
        init();
    }

    public void addConverter(Converter<?, ?> converter) {
        factory.getConverterFactory().registerConverter(converter);
    }

    public <A, B> void addMapper(ma.glasnost.orika.Mapper<A, B> mapper) {
        // Pairs the two types with Orika's default name-based field matching, then lets the custom
        // mapper adjust the pairing before the class map is registered.
        factory.classMap(mapper.getAType(), mapper.getBType())
                .byDefault()
                .customize(mapper)
                .register();
    }

}
