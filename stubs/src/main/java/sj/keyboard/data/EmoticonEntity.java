// Stand-in for XhsEmoticonsKeyboard's EmoticonEntity (not on Maven Central): one emoticon, its icon
// (a uri or drawable id as text) and its text.
package sj.keyboard.data;

import java.io.Serializable;

public class EmoticonEntity implements Serializable {
    private String iconUri;
    private String content;

    public EmoticonEntity(String iconUri, String content) {
        this.iconUri = iconUri;
        this.content = content;
    }

    public String getIconUri() {
        return iconUri;
    }

    public String getContent() {
        return content;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EmoticonEntity && iconUri != null && iconUri.equals(((EmoticonEntity) o).iconUri);
    }

    @Override
    public int hashCode() {
        return iconUri == null ? 0 : iconUri.hashCode();
    }
}
