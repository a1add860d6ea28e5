/*
 * Supplies its own title and HTML string, so htmlText never reads the null content passed to
 * super; setContent here takes a plain HTML string.
 */
package pickers;

/**
 * A titled card of an HTML text computed for the place in the caption (type 3003).
 */
public class PickerHtmlDetailItem extends PickerHtmlItem {
    private final String title;
    private String html;

    public PickerHtmlDetailItem(String title, String label, String html, PickerItemListener clickListener) {
        super(null, label, clickListener);
        this.title = title;
        this.html = html;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String htmlText() {
        return html;
    }

    public void setContent(String html) {
        this.html = html;
    }
}
