package com.torrovan.sam.api;

/**
 * Settings storage offered by ClientContext.getSettingsAPI(); the engine reads its preferences
 * through SamSettings instead, so no member is needed.
 */
public interface SettingsAPI {
}
