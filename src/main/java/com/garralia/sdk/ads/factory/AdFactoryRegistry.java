/*
 * Maps integer keys to AdFactory instances. initialize fills the map with four factories under
 * keys 100, 101, 201 and 901, and find looks a key up, falling back to AdFactory.NONE when the key
 * is absent.
 */
package com.garralia.sdk.ads.factory;

import com.garralia.sdk.bidding.BidFactory;
import com.garralia.sdk.feed.FeedAdProvider;
import com.garralia.sdk.view.strategy.StrategyFactory;
import com.garralia.sdk.ads.tt.TTAdFactory;
import com.garralia.sdk.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

final class AdFactoryRegistry {
    static Map<Integer, AdFactory> factories = new ConcurrentHashMap<>();
    static AtomicBoolean initialized = new AtomicBoolean();


    public static void initialize() {
        Logger.debug("AHCYC", "rester ner cr = " + initialized.get());
        // compareAndSet lets only the first caller register the factories, so repeated or
        // concurrent calls never put the entries again.
        if (initialized.compareAndSet(false, true)) {
            Logger.debug("AHCYC", "puhoconiner");
            factories.put(100,
                    new StrategyFactory());
            factories.put(101,
                    new TTAdFactory());
            factories.put(201,
                    new FeedAdProvider());
            factories.put(901,
                    new BidFactory());
        }
    }

    public static AdFactory find(int key) {

        AdFactory adHandlerFactory = factories.get(key);
        Logger.debug("AHCYC", "fnddHndactory = " + key);
        // An unregistered key, such as 500, yields NONE instead of null, so callers can use the
        // result without a null check.
        return adHandlerFactory == null ? AdFactory.NONE : adHandlerFactory;
    }
}
