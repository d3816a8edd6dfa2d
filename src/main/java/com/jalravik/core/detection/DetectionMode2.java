/*
 * Enumerates three detection sources; MorphoSession starts its detectionSource at SdkDetection.
 */
package com.jalravik.core.detection;

public enum DetectionMode2
{
    SdkDetection,
    UserDetection,
    TCPDetection
}
