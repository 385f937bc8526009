/*
 * Contract for types that serialize themselves into a ByteBuf and return it.
 */
package com.drarenor.athena.ania.io.agora.chat.media;

import io.agora.media.ByteBuf;

public interface Packable {

    ByteBuf marshal(ByteBuf out);

}
