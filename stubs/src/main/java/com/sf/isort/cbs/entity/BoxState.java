/* Stand-in for the outside sorting framework (com.sf.isort.*): written from this project's callers. */
package com.sf.isort.cbs.entity;

/**
 * 格口锁定状态：格口锁、满格锁、组锁、WCS锁，任一为真即锁定。
 */
public class BoxState {
    private boolean boxLocked;
    private boolean fullLocked;
    private boolean groupLocked;
    private boolean wcsLocked;

    public boolean isLocked() {
        return boxLocked || fullLocked || groupLocked || wcsLocked;
    }

    public boolean isBoxLocked() {
        return boxLocked;
    }

    public void setBoxLocked(boolean boxLocked) {
        this.boxLocked = boxLocked;
    }

    public boolean isFullLocked() {
        return fullLocked;
    }

    public void setFullLocked(boolean fullLocked) {
        this.fullLocked = fullLocked;
    }

    public boolean isGroupLocked() {
        return groupLocked;
    }

    public void setGroupLocked(boolean groupLocked) {
        this.groupLocked = groupLocked;
    }

    public boolean isWcsLocked() {
        return wcsLocked;
    }

    public void setWcsLocked(boolean wcsLocked) {
        this.wcsLocked = wcsLocked;
    }
}
