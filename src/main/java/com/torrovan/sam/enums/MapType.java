package com.torrovan.sam.enums;

/**
 * Type of map supported in Sam
 */
public enum MapType {
    /**
     * Order is only the declaration order; nothing shown maps these names to tile sources.
     */
    Torrovan,
    TorrovanWMS,
    GoogleStandard,
    GoogleSatellite,
    GoogleTraffic,
    Traffic1681
}
