/*
 * Masks String properties during Jackson serialization. Jackson calls createContextual once per
 * property. For a String property carrying Sensitize, it returns a fresh serializer holding that
 * annotation's type, and serialize then writes SensitizeUtils' masked form of each value. Any
 * other property gets the serializer Jackson would otherwise find for its type.
 */
package com.elneza.wp.common.core.serializer;

import com.elneza.wp.common.core.annotation.Sensitize;
import com.elneza.wp.common.core.enums.SensitizeType;
import com.elneza.wp.common.core.utils.SensitizeUtils;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.ContextualSerializer;

import java.io.IOException;
import java.util.Objects;

/**
 * 数据脱敏json序列化工具: writes a String field annotated with Sensitize masked by its type.
 */
public class SensitizeSerializer extends JsonSerializer<String> implements ContextualSerializer {

    /**
     * Set only on the per-property copies built in createContextual.
     */
    private SensitizeType type;

    @Override
    public void serialize(String value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        gen.writeString(SensitizeUtils.sensitize(type, value));
    }

    @Override
    public JsonSerializer<?> createContextual(SerializerProvider prov, BeanProperty property) throws JsonMappingException {
        Sensitize annotation = property == null ? null : property.getAnnotation(Sensitize.class);
        // The raw-class check leaves the annotation inert on non-String properties, which this
        // String serializer could not write.
        if (Objects.nonNull(annotation) && Objects.equals(String.class, property.getType().getRawClass())) {
            SensitizeSerializer serializer = new SensitizeSerializer();
            serializer.type = annotation.value();
            return serializer;
        }
        return prov.findValueSerializer(property == null ? prov.constructType(String.class) : property.getType(), property);
    }
}
