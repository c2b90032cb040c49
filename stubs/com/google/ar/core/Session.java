// Stand-in for ARCore's Session (com.google.ar.core), which is not served. It keeps the config
// the caller set and the anchors it creates; camera frames come from the run through setFrame,
// and update() returns the latest one.
package com.google.ar.core;

import android.content.Context;

import com.google.ar.core.exceptions.UnavailableApkTooOldException;
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableSdkTooOldException;

import java.util.ArrayList;
import java.util.Collection;

public class Session {
    private Config config;
    private Frame frame;
    private boolean closed;
    private final Collection<Anchor> anchors = new ArrayList<>();

    public Session(Context context) throws UnavailableArcoreNotInstalledException,
            UnavailableApkTooOldException, UnavailableSdkTooOldException,
            UnavailableDeviceNotCompatibleException {
        config = new Config(this);
    }

    public void configure(Config config) {
        this.config = config;
    }

    public Config getConfig() {
        return config;
    }

    public Anchor createAnchor(Pose pose) {
        Anchor anchor = new Anchor(this, pose);
        anchors.add(anchor);
        return anchor;
    }

    public Collection<Anchor> getAllAnchors() {
        return anchors;
    }

    /** Hands in the camera frame the device captured; a closed session takes none. */
    public void setFrame(Frame frame) {
        if (!closed) this.frame = frame;
    }

    /** The latest frame handed in, or null before the first. */
    public Frame update() {
        return closed ? null : frame;
    }

    public void close() {
        closed = true;
        frame = null;
        anchors.clear();
    }
}
