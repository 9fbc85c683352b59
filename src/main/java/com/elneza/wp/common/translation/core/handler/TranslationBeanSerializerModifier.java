/*
 * Hooks into Jackson bean serialization so that properties marked with Translation are written
 * through a translator. changeProperties attaches a TranslationSerializer that carries the
 * annotation's type. When a value is written, that serializer looks up the type in
 * TranslationMapperHolder and serializes the translated value, or the original value when no
 * translator is registered.
 */
package com.elneza.wp.common.translation.core.handler;

import com.elneza.wp.common.translation.annotation.Translation;
import com.elneza.wp.common.translation.core.Translator;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.BeanPropertyWriter;
import com.fasterxml.jackson.databind.ser.BeanSerializerModifier;

import java.io.IOException;
import java.util.List;

/**
 * Gives every property annotated with Translation a serializer that writes the translated value.
 */
public class TranslationBeanSerializerModifier extends BeanSerializerModifier {

    @Override
    public List<BeanPropertyWriter> changeProperties(SerializationConfig config, BeanDescription beanDesc,
                                                     List<BeanPropertyWriter> beanProperties) {
        for (BeanPropertyWriter writer : beanProperties) {
            Translation translation = writer.getAnnotation(Translation.class);
            // Properties that already have a serializer keep it and are not translated.
            if (translation != null && !writer.hasSerializer()) {
                writer.assignSerializer(new TranslationSerializer(translation.type()));
            }
        }
        return beanProperties;
    }

    /**
     * Writes the value as translated by the Translator registered for the type; a type with no
     * Translator writes the value unchanged.
     */
    static class TranslationSerializer extends JsonSerializer<Object> {

        private final String type;

        TranslationSerializer(String type) {
            this.type = type;
        }

        @Override
        public void serialize(Object value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
            // The lookup happens on every write, so translators registered after this serializer
            // was built still take effect.
            Translator<?> translator = TranslationMapperHolder.TRANSLATION_MAPPER.get(type);
            Object result = translator == null ? value : translator.translate(value, null);
            // The result is serialized by its own runtime type, so a translator may return a
            // string, a number or an object.
            serializers.defaultSerializeValue(result, gen);
        }
    }
}
