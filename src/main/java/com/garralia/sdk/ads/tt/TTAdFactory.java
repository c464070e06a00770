package com.garralia.sdk.ads.tt;

import com.garralia.sdk.ads.factory.TypedAdFactory;

/**
 * The factory of CSJ (Pangle) handlers, key 101. It makes no handler, so a request the server
 * sends to CSJ fails with the empty handler's error.
 */
public final class TTAdFactory extends TypedAdFactory {
}
