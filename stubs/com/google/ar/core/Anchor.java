// Stand-in for ARCore's Anchor (com.google.ar.core), which is not served: a fixed pose that the
// session keeps until it is detached.
package com.google.ar.core;

public class Anchor {
    private final Pose pose;
    private final Session session;

    Anchor(Session session, Pose pose) {
        this.session = session;
        this.pose = pose;
    }

    public Pose getPose() {
        return pose;
    }

    public void detach() {
        session.getAllAnchors().remove(this);
    }
}
