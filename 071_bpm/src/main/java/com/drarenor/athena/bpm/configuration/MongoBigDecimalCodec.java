/*
 * Maps BigDecimal values to and from the BSON Decimal128 type for the MongoDB driver.
 */
package com.drarenor.athena.bpm.configuration;

import java.math.BigDecimal;

import org.bson.BsonReader;
import org.bson.BsonWriter;
import org.bson.codecs.Codec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;
import org.bson.types.Decimal128;

public class MongoBigDecimalCodec implements Codec<BigDecimal> {
    @Override
    public void encode(final BsonWriter writer, final BigDecimal value, final EncoderContext encoderContext) {
        // Decimal128 holds at most 34 significant digits, and its constructor throws for a value
        // it cannot represent exactly.
        Decimal128 decimal128 = new Decimal128(value);
        writer.writeDecimal128(decimal128);
    }

    @Override
    public BigDecimal decode(final BsonReader reader, final DecoderContext decoderContext) {
        // readDecimal128 requires the current BSON value to be Decimal128, so a field stored as
        // another type, such as a double, fails here.
        Decimal128 decimal128 = reader.readDecimal128();
        return decimal128.bigDecimalValue();
    }

    @Override
    public Class<BigDecimal> getEncoderClass() {
        return BigDecimal.class;
    }
}
