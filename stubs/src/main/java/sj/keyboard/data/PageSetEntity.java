// Stand-in for XhsEmoticonsKeyboard's PageSetEntity (not on Maven Central): a set of pages with a
// toolbar icon; the indicator shows the page within the set when isShowIndicator.
package sj.keyboard.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PageSetEntity<T extends PageEntity> implements Serializable {
    protected final String uuid = UUID.randomUUID().toString();
    protected final List<T> mPageEntityList;
    protected final String mIconUri;
    protected final boolean isShowIndicator;

    protected PageSetEntity(Builder<T> builder) {
        mPageEntityList = builder.pageEntityList;
        mIconUri = builder.iconUri;
        isShowIndicator = builder.isShowIndicator;
    }

    public String getUuid() {
        return uuid;
    }

    public String getIconUri() {
        return mIconUri;
    }

    public int getPageCount() {
        return mPageEntityList.size();
    }

    public List<T> getPageEntityList() {
        return mPageEntityList;
    }

    public boolean isShowIndicator() {
        return isShowIndicator;
    }

    public static class Builder<T extends PageEntity> {
        protected List<T> pageEntityList = new ArrayList<>();
        protected String iconUri;
        protected boolean isShowIndicator = true;

        public Builder() {
        }

        public Builder<T> addPageEntity(T pageEntity) {
            pageEntityList.add(pageEntity);
            return this;
        }

        public Builder<T> setIconUri(int iconRes) {
            this.iconUri = String.valueOf(iconRes);
            return this;
        }

        public Builder<T> setShowIndicator(boolean showIndicator) {
            this.isShowIndicator = showIndicator;
            return this;
        }

        public PageSetEntity<T> build() {
            return new PageSetEntity<>(this);
        }
    }
}
