/*
 * Tracks a depth book as a TreeMap of DepthLevel objects keyed by Integer level, plus separate ask
 * and bid depths. setAskDepth and setBidDepth move a depth either way. When the depth shrinks,
 * they null that side's codes on each level beyond the new depth. updateAskDepth and
 * updateBidDepth only ever raise a depth and clear nothing. mergeLevel inserts a level or
 * overwrites its codes.
 */
package app.model;

import java.util.Map;
import java.util.TreeMap;

public class DepthBook {
    private int askDepth = 0;
    private int bidDepth = 0;
    /**
     * Raw TreeMap with Integer level keys, so iteration runs in ascending level order. getLevels
     * hands out this live map.
     */
    private Map levels = new TreeMap();

    public DepthBook() {
    }

    public int getAskDepth() {
        return this.askDepth;
    }

    public int getBidDepth() {
        return this.bidDepth;
    }

    public Map getLevels() {
        return this.levels;
    }

    public DepthLevel getLevel(Integer level) {
        return (DepthLevel) this.levels.get(level);
    }

    /**
     * When the depth shrinks, the loop clears the ask codes of each level above the new depth.
     * For example, going from 5 to 3 clears levels 5 and 4.
     */
    public void setAskDepth(int depth) {
        for(int current = this.askDepth; current > depth; --current) {
            DepthLevel level = (DepthLevel) this.levels.get(current);
            if(level != null) {
                level.setAskCodes((String[]) null);
            }
        }

        this.askDepth = depth;
    }

    /**
     * Mirrors setAskDepth for the bid side: levels above the new depth keep their map entry but
     * lose their bid codes.
     */
    public void setBidDepth(int depth) {
        for(int current = this.bidDepth; current > depth; --current) {
            DepthLevel level = (DepthLevel) this.levels.get(current);
            if(level != null) {
                level.setBidCodes((String[]) null);
            }
        }

        this.bidDepth = depth;
    }

    /**
     * Grow-only: a smaller or equal depth is ignored, so 5 then 3 leaves 5, and no codes are
     * cleared.
     */
    public void updateAskDepth(int depth) {
        if(depth > this.askDepth) {
            this.askDepth = depth;
        }

    }

    public void updateBidDepth(int depth) {
        if(depth > this.bidDepth) {
            this.bidDepth = depth;
        }

    }

    /**
     * A new key stores the update object itself. For a known key, the existing level takes the
     * update's ask and bid arrays as they are, null included, so a side absent from the update is
     * cleared.
     */
    public void mergeLevel(Integer key, DepthLevel update) {
        DepthLevel existing = (DepthLevel) this.levels.get(key);
        if(existing == null) {
            this.levels.put(key, update);
        } else {
            if(update.getAskCodes() != null) {
                existing.setAskCodes(update.getAskCodes());
            } else {
                existing.setAskCodes((String[]) null);
            }

            if(update.getBidCodes() != null) {
                existing.setBidCodes(update.getBidCodes());
            } else {
                existing.setBidCodes((String[]) null);
            }
        }

    }
}
