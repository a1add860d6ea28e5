/*
 * Collects JSON encoders by class and builds a TextEncoder that writes values with them. Each
 * class sits either in objectEncoders as a FieldsEncoder or in valueEncoders as a ScalarEncoder,
 * never both, because registering in one map removes it from the other. String, Boolean and Date
 * start with scalar encoders. fallbackEncoder by default throws EncodingError naming the class. On
 * each encode call, build's encoder hands the maps, fallbackEncoder and ignoreNullValues to a new
 * JsonObjectWriter.
 */
package app.json;

import app.encoderconfig.EncoderConfigurator;
import app.encoderconfig.EncoderRegistry;
import app.encoding.EncodingError;
import app.encoding.FieldsEncoder;
import app.encoding.FieldsEncoderContext;
import app.encoding.ScalarEncoder;
import app.encoding.ScalarEncoderContext;
import app.encoding.TextEncoder;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class JsonEncoderBuilder implements EncoderRegistry<JsonEncoderBuilder> {
    private static final IsoDateEncoder DATE_ENCODER;
    private static final FieldsEncoder<Object> DEFAULT_ENCODER = (value, context) -> failMissingEncoder(value, context);
    private static final ScalarEncoder<String> STRING_ENCODER = (value, context) -> encodeString(value, context);
    private static final ScalarEncoder<Boolean> BOOLEAN_ENCODER = (value, context) -> encodeBoolean(value, context);
    private final Map<Class<?>, FieldsEncoder<?>> objectEncoders = new HashMap();
    private final Map<Class<?>, ScalarEncoder<?>> valueEncoders = new HashMap();
    private FieldsEncoder<Object> fallbackEncoder = DEFAULT_ENCODER;
    private boolean ignoreNullValues = false;

    /**
     * Writes a Date as an ISO-8601 UTC string with milliseconds and a literal Z. The one
     * SimpleDateFormat is shared by every call, and SimpleDateFormat is not thread-safe, so format
     * runs while holding its lock.
     */
    private static final class IsoDateEncoder implements ScalarEncoder<Date> {
        private static final DateFormat DATE_FORMAT;

        private IsoDateEncoder() {
        }

        static {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            DATE_FORMAT = dateFormat;
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void encode(Date date, ScalarEncoderContext context) throws IOException {
            String formatted;
            synchronized (DATE_FORMAT) {
                formatted = DATE_FORMAT.format(date);
            }
            context.writeString(formatted);
        }
    }

    static {
        DATE_ENCODER = new IsoDateEncoder();
    }

    /**
     * Registering String, Boolean or Date again later replaces these defaults.
     */
    public JsonEncoderBuilder() {
        registerValueEncoder(String.class, STRING_ENCODER);
        registerValueEncoder(Boolean.class, BOOLEAN_ENCODER);
        registerValueEncoder(Date.class, DATE_ENCODER);
    }

    private static void failMissingEncoder(Object value, FieldsEncoderContext context) {
        throw new EncodingError("Couldn't find encoder for type " + value.getClass().getCanonicalName());
    }

    private static void encodeString(String value, ScalarEncoderContext context) throws IOException {
        context.writeString(value);
    }

    private static void encodeBoolean(Boolean value, ScalarEncoderContext context) throws IOException {
        context.writeBoolean(value.booleanValue());
    }

    public TextEncoder build() {
        // The builder's fields are read on each encode call, not at build time. A later
        // registration or setIgnoreNullValues on this builder therefore also affects TextEncoders
        // already built.
        return new TextEncoder() {
            @Override // app.encoding.TextEncoder
            public void encode(Object value, Writer writer) throws IOException {
                JsonObjectWriter jsonWriter = new JsonObjectWriter(writer, JsonEncoderBuilder.this.objectEncoders, JsonEncoderBuilder.this.valueEncoders, JsonEncoderBuilder.this.fallbackEncoder, JsonEncoderBuilder.this.ignoreNullValues);
                jsonWriter.writeValue(value, false);
                jsonWriter.finish();
            }

            @Override // app.encoding.TextEncoder
            public String encodeToString(Object value) {
                StringWriter stringWriter = new StringWriter();
                // StringWriter does not throw IOException itself. If an encoder does, the
                // exception is dropped and the text written up to that point is returned.
                try {
                    encode(value, stringWriter);
                } catch (IOException ignored) {
                }
                return stringWriter.toString();
            }
        };
    }

    @Override // app.encoderconfig.EncoderRegistry
    public <T> JsonEncoderBuilder registerEncoder(Class<T> cls, FieldsEncoder<? super T> encoder) {
        this.objectEncoders.put(cls, encoder);
        this.valueEncoders.remove(cls);
        return this;
    }

    public JsonEncoderBuilder setIgnoreNullValues(boolean ignoreNulls) {
        this.ignoreNullValues = ignoreNulls;
        return this;
    }

    public <T> JsonEncoderBuilder registerValueEncoder(Class<T> cls, ScalarEncoder<? super T> encoder) {
        this.valueEncoders.put(cls, encoder);
        this.objectEncoders.remove(cls);
        return this;
    }

    public JsonEncoderBuilder configure(EncoderConfigurator configurator) {
        configurator.configure(this);
        return this;
    }
}
