// Stand-in for the Adjust SDK's log levels (outside code, not served).
package com.adjust.sdk;

public enum LogLevel {
    ERROR
}
