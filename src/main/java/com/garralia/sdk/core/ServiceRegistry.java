/*
 * Deprecated holder with one shared INSTANCE and a private constructor; AdRequest and its Builder
 * use it as their default registry.
 */
package com.garralia.sdk.core;

import java.util.HashMap;

@Deprecated
public final class ServiceRegistry {
	private boolean enabled = false;
	private int level = -1;
	private HashMap<String, Object> services = new HashMap<>();

	public static final ServiceRegistry INSTANCE = new ServiceRegistry();

	private ServiceRegistry() {

	}
}
