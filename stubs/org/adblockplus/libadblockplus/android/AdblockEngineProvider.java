// Stand-in for the Adblock Plus library, which no registry serves: the members the code calls.
package org.adblockplus.libadblockplus.android;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Makes the one filter engine of the process and tells the created listeners about it. */
public class AdblockEngineProvider {

    public interface EngineCreatedListener {
        void onAdblockEngineCreated(AdblockEngine engine);
    }

    public interface EngineDisposedListener {
        void onAdblockEngineDisposed();
    }

    private final Context context;
    private final List<EngineCreatedListener> createdListeners = new CopyOnWriteArrayList<>();
    private boolean enabledByDefault = true;
    private boolean retained;
    private volatile AdblockEngine engine;

    public AdblockEngineProvider(Context context) {
        this.context = context;
    }

    public void addEngineCreatedListener(EngineCreatedListener listener) {
        createdListeners.add(listener);
    }

    /** The engine starts disabled; a created listener may enable it. */
    public void setDisabledByDefault() {
        enabledByDefault = false;
    }

    /** Creates the engine on the first call, on a thread of its own when asynchronous. */
    public synchronized void retain(boolean asynchronous) {
        if (retained) return;
        retained = true;
        Runnable create = new Runnable() {
            @Override
            public void run() {
                AdblockEngine created = new AdblockEngine(context, enabledByDefault);
                for (EngineCreatedListener listener : createdListeners) {
                    listener.onAdblockEngineCreated(created);
                }
                engine = created;
            }
        };
        if (asynchronous) new Thread(create, "AdblockEngineProvider").start();
        else create.run();
    }

    /** The engine, or null before it is created. */
    public AdblockEngine getEngine() {
        return engine;
    }
}
