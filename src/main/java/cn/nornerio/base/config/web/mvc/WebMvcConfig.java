/*
 * Configures Spring MVC by extending WebMvcConfigurationSupport directly: request routing goes
 * through FlyRequestMappingHandlerMapping, HTTP bodies are read and written by a fixed, ordered
 * converter list ending in a Jackson converter built on the application's ObjectMapper, and JSON
 * is the default content type. Spring calls these hooks itself while building its MVC beans.
 */
package cn.nornerio.base.config.web.mvc;

import cn.nornerio.base.config.web.FlyRequestMappingHandlerMapping;
import cn.nornerio.core.annotation.WebConfiguration;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.converter.xml.SourceHttpMessageConverter;
import org.springframework.web.servlet.config.annotation.ContentNegotiationConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@WebConfiguration
public class WebMvcConfig extends WebMvcConfigurationSupport {

    @Autowired
    ObjectMapper objectMapper;

    /**
     * Spring's handler-mapping bean uses the returned instance, so every controller mapping is
     * resolved by FlyRequestMappingHandlerMapping.
     */
    @Override
    protected RequestMappingHandlerMapping createRequestMappingHandlerMapping() {
        return new FlyRequestMappingHandlerMapping();
    }

    /**
     * Because this list ends up non-empty, WebMvcConfigurationSupport does not add its own default
     * converters, so only these five are registered. The first converter able to handle a type
     * wins, so a String return value is written as plain text by StringHttpMessageConverter, not
     * as a JSON string.
     */
    @Override
    public void configureMessageConverters(List<HttpMessageConverter<?>> converters) {

        converters.add(new ByteArrayHttpMessageConverter());
        converters.add(new StringHttpMessageConverter());
        converters.add(new FormHttpMessageConverter());
        converters.add(new SourceHttpMessageConverter());


        MappingJackson2HttpMessageConverter jacksonConverter = new MappingJackson2HttpMessageConverter();
        Charset charset = Charset.forName("UTF-8");
        jacksonConverter.setSupportedMediaTypes(
                Arrays.asList(
                        new MediaType(MediaType.APPLICATION_JSON.getType(), "*+" + MediaType.APPLICATION_JSON.getSubtype(),
                                charset),

                        new MediaType(MediaType.TEXT_PLAIN.getType(), "*+" + MediaType.APPLICATION_JSON.getSubtype(),
                                charset),
                        new MediaType(MediaType.APPLICATION_JSON.getType(), MediaType.APPLICATION_JSON.getSubtype(),
                                charset),
                        new MediaType(MediaType.TEXT_PLAIN.getType(), MediaType.APPLICATION_JSON.getSubtype(), charset)
                )
        );

        // The injected ObjectMapper is used so that serialization follows the application's
        // Jackson settings.
        jacksonConverter.setObjectMapper(objectMapper);

        converters.add(jacksonConverter);


    }

    /**
     * Requests that state no acceptable type are answered as application/json.
     */
    public void configureContentNegotiation(ContentNegotiationConfigurer configurer) {
        configurer.defaultContentType(MediaType.APPLICATION_JSON);
    }


}
