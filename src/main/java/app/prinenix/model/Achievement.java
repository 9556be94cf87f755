/*
 * Holds one achievement's texts, counters and unlock flag as public fields with accessors; nothing
 * here derives unlocked from progress and target.
 */
package app.prinenix.model;

/**
 * An achievement with its progress towards a target.
 */
public class Achievement {

    /**
     * rewardCoins is text, not a number. category, id and unlockedDate have setters but no getter,
     * so they are read through the public fields.
     */
    public String category, description, icon, id, rarity, rewardCoins, title, unlockedDate;
    /**
     * Both start at 0, and nothing here caps progress at target.
     */
    public int progress, target;
    public boolean unlocked;

    /**
     * Leaves every field at its Java default.
     */
    public Achievement() {
    }

    /**
     * Sets only the five given texts. category, rarity and unlockedDate stay null, progress and
     * target stay 0, and unlocked stays false.
     */
    public Achievement(String id, String title, String description, String icon, String rewardCoins) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.rewardCoins = rewardCoins;
    }

    public void setCategory(String category) { this.category = category; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public void setId(String id) { this.id = id; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public String getRarity() { return rarity; }
    public void setRarity(String rarity) { this.rarity = rarity; }
    public String getRewardCoins() { return rewardCoins; }
    public void setRewardCoins(String rewardCoins) { this.rewardCoins = rewardCoins; }
    public int getTarget() { return target; }
    public void setTarget(int target) { this.target = target; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public boolean isUnlocked() { return unlocked; }
    public void setUnlocked(boolean unlocked) { this.unlocked = unlocked; }
    public void setUnlockedDate(String unlockedDate) { this.unlockedDate = unlockedDate; }
}
