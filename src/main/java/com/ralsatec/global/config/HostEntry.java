package com.ralsatec.global.config;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Objects;

/**
 * Serializable value holding a host and a path; equals and hashCode treat null and empty strings
 * as the same value.
 */
public class HostEntry implements Serializable {
    String host;
    String path;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (o == this){
            return true;
        }
        if (o instanceof  HostEntry) {
            HostEntry h = (HostEntry)o;
            boolean hostEqual = false;
            // When the other side has a non-empty host it must match exactly; otherwise this host
            // must also be null or empty.
            if (h.host != null && !h.host.isEmpty()) {
                hostEqual = h.host.equals(this.host);
            } else if (this.host == null || this.host.isEmpty()) {
                hostEqual = true;
            }
            boolean pathEqual = false;
            if (h.path != null && !h.path.isEmpty()) {
                pathEqual = h.path.equals(this.path);
            } else if (this.path == null || this.path.isEmpty()) {
                pathEqual = true;
            }
            return hostEqual && pathEqual;
        }

        // Falls back to identity comparison for objects that are not HostEntry.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // null and "" both hash to 0, as equals treats them as the same value.
        return 31 * Objects.hashCode(host) + Objects.hashCode(path);
    }
}
