package com.wdjk.jrweidlib.event;

/**
 * Stand-in (see util.ActivityStack): posted when the user leaves for the permission settings.
 */
public class PermissionEvent {
    public boolean needRecheck;

    public PermissionEvent(boolean needRecheck) {
        this.needRecheck = needRecheck;
    }
}
