package model;

import java.util.List;

/** Targeting values taken from the web pages (their game ids), sent with push events. */
public class RequestConfig {
    public final List<String> gameIds;

    public RequestConfig(List<String> gameIds) {
        this.gameIds = gameIds;
    }
}
