// Stand-in for Sceneform's NodeParent (com.google.ar.sceneform), which is not served: anything that
// holds child nodes, the scene or a node.
package com.google.ar.sceneform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public abstract class NodeParent {
    private final ArrayList<Node> children = new ArrayList<>();

    public final List<Node> getChildren() {
        return Collections.unmodifiableList(new ArrayList<>(children));
    }

    public final void addChild(Node child) {
        child.setParent(this);
    }

    public final void removeChild(Node child) {
        if (children.contains(child)) child.setParent(null);
    }

    /** Calls consumer on every node below this parent, each before its own children. */
    public void callOnHierarchy(Consumer<Node> consumer) {
        for (Node child : getChildren()) {
            child.callOnHierarchy(consumer);
        }
    }

    void attach(Node child) {
        children.add(child);
    }

    void detach(Node child) {
        children.remove(child);
    }
}
