package vlor.net.airing.widget.tagView;

/**
 * One label of a TagView: its text and how it looks (text size in sp, corner radius in px).
 */
public class Tag {

    public String text;
    public int tagTextColor = 0xff444444;
    public float tagTextSize = 14f;
    public float radius = 8f;

    public Tag(String text) {
        this.text = text;
    }
}
