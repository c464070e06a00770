/*
 * Joins Plugin and Service so the plugin can be registered and looked up as a service.
 */
package com.garralia.sdk.plugin;

import com.garralia.sdk.service.Service;

public interface PluginController extends Plugin, Service {
}
