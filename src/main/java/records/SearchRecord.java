/*
 * Set-only record of a label, a region, a ratio, a change, a volume and an untyped tags list. Each
 * field starts null, and no getter exists.
 */
package records;

import java.util.List;

public class SearchRecord {
    private String label;
    private Double ratio;
    private List tags;
    private Double change;
    private String region;
    private Double volume;

    public void setVolume(Double volume){ this.volume = volume; }
    public void setRegion(String region){ this.region = region; }
    public void setRatio(Double ratio){ this.ratio = ratio; }
    public void setLabel(String label){ this.label = label; }
    public void setTags(List tags){ this.tags = tags; }
    public void setChange(Double change){ this.change = change; }
}
