/*
 * Three ways to load a native library, each returning true on success, or false after printing the
 * error. SYSTEM_LOADER uses System.loadLibrary. REFLECTION_LOADER invokes Runtime's non-public
 * loader, and FILE_LOADER loads a file by absolute path under the app's data directory.
 */
package com.garralia.sdk.thread;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public interface LibraryLoader {

    boolean load(Context context, String libraryName);

    LibraryLoader SYSTEM_LOADER = new LibraryLoader() {
        @Override
        public final boolean load(Context context, String libraryName) {
            try {
                System.loadLibrary(libraryName);
                return true;
            } catch (Throwable t) {
                t.printStackTrace();
                return false;
            }
        }
    };
    // Calls the hidden Runtime loader directly with this class's ClassLoader.
    LibraryLoader REFLECTION_LOADER = new LibraryLoader() {
        @Override
        public final boolean load(Context context, String libraryName) {
            boolean successful = false;
            try {
                ClassLoader loader = LibraryLoader.class.getClassLoader();
                Class<?> runtimeClass = Runtime.getRuntime().getClass();
                Method loadMethod = null;
                // The hidden method's name and argument order differ by API level, so this branch
                // picks the signature for the running release.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    loadMethod = runtimeClass.getDeclaredMethod("loadLibrary0", ClassLoader.class, String.class);
                    loadMethod.setAccessible(true);
                    loadMethod.invoke(Runtime.getRuntime(), loader, libraryName);
                } else {
                    loadMethod = runtimeClass.getDeclaredMethod("loadLibrary", String.class, ClassLoader.class);
                    loadMethod.setAccessible(true);
                    loadMethod.invoke(Runtime.getRuntime(), libraryName, loader);
                }
                // Reached only if invoke returns without throwing.
                successful = true;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            return successful;
        }
    };

    LibraryLoader FILE_LOADER = new LibraryLoader() {
        @Override
        public final boolean load(Context context, String libraryName) {
            try {
                // Builds the parent of the files directory plus /lib/ plus libraryName, so
                // libraryName must be the full file name, e.g. libfoo.so, not the short name
                // loadLibrary takes.
                System.load(context.getFilesDir().getParent() + "/lib" + '/' + libraryName);
                return true;
            } catch (Throwable th) {
                th.printStackTrace();
                return false;
            }
        }
    };
}
