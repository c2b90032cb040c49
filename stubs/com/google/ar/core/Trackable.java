// Stand-in for ARCore's Trackable (com.google.ar.core), which is not served: something the device
// tracks, such as a plane.
package com.google.ar.core;

public interface Trackable {
}
