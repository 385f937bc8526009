/*
 * Adds reading a type's state back from a ByteBuf to marshalling.
 */
package com.drarenor.athena.ania.io.agora.chat.media;

import io.agora.media.ByteBuf;

public interface PackableEx extends Packable {

    void unmarshal(ByteBuf out);
}
