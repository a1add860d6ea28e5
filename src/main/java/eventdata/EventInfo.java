/*
 * Holds one event row's data: the icon and title are fixed at construction, and the rest are set
 * later and stay null until then.
 */
package eventdata;

/**
 * What an event row shows: icon, title, a description line, the wiki key and the day's extras.
 */
public class EventInfo {
    private final int iconRes;
    private final String title;
    private String subtitle;
    private String wikiText;
    private String holidayText;

    public EventInfo(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The description is stored as the subtitle, and the key given to setWikiKey comes back from
     * getWikiText.
     */
    public void setDescription(String description) {
        this.subtitle = description;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setWikiKey(String wikiKey) {
        this.wikiText = wikiKey;
    }

    public String getWikiText() {
        return wikiText;
    }

    /**
     * Each extra goes on a line of its own.
     */
    public void addExtraInfo(String info) {
        // The first call stores info alone and later calls add a newline, so "A" then "B" gives
        // "A\nB".
        holidayText = holidayText == null ? info : holidayText + "\n" + info;
    }

    public String getHolidayText() {
        return holidayText;
    }
}
