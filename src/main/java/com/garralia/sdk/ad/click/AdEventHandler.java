/*
 * Strategy that maps an EventContext to a VerifyMode and may throw STTException instead. PASSING
 * always answers VerifyMode.alpha, and THROWING always throws.
 */
package com.garralia.sdk.ad.click;

import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.view.ad2.EventContext;

public interface AdEventHandler {

    VerifyMode handle(EventContext context) throws STTException;

    AdEventHandler PASSING = new AdEventHandler() {

        @Override
        public VerifyMode handle(EventContext context)
                throws STTException {

            return VerifyMode.alpha;
        }

    };

    AdEventHandler THROWING = new AdEventHandler() {

        @Override
        public VerifyMode handle(EventContext context)
                throws STTException {

            throw new STTException("EXCEPTION DTCHTCHEVENT");
        }

    };

}
