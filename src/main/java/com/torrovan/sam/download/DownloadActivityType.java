/*
 * Enumerates four constants and declares no fields or methods of its own.
 */
package com.torrovan.sam.download;

public enum DownloadActivityType {
    NORMAL_FILE, ROADS_FILE, SRTM_FILE, HILLSHADE_FILE;
}
