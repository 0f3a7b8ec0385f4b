// Stand-in for XhsEmoticonsKeyboard's EmoticonPageSetEntity (not on Maven Central): splits an
// emoticon list into pages of line x row (one cell less when a delete button is shown).
package sj.keyboard.data;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.interfaces.PageViewInstantiateListener;

public class EmoticonPageSetEntity<T> extends PageSetEntity<EmoticonPageEntity> {
    EmoticonPageSetEntity(Builder<T> builder) {
        super(builder);
    }

    public static class Builder<T> extends PageSetEntity.Builder<EmoticonPageEntity> {
        private int line;
        private int row;
        private List<T> emoticonList = new ArrayList<>();
        private EmoticonPageEntity.DelBtnStatus delBtnStatus = EmoticonPageEntity.DelBtnStatus.GONE;
        private PageViewInstantiateListener pageViewInstantiateListener;

        public Builder() {
        }

        public Builder<T> setLine(int line) {
            this.line = line;
            return this;
        }

        public Builder<T> setRow(int row) {
            this.row = row;
            return this;
        }

        @Override
        public Builder<T> setShowIndicator(boolean showIndicator) {
            super.setShowIndicator(showIndicator);
            return this;
        }

        public Builder<T> setEmoticonList(List<T> emoticonList) {
            this.emoticonList = emoticonList;
            return this;
        }

        public Builder<T> setIPageViewInstantiateItem(PageViewInstantiateListener listener) {
            this.pageViewInstantiateListener = listener;
            return this;
        }

        public Builder<T> setShowDelBtn(EmoticonPageEntity.DelBtnStatus status) {
            this.delBtnStatus = status;
            return this;
        }

        @Override
        public Builder<T> setIconUri(int iconRes) {
            super.setIconUri(iconRes);
            return this;
        }

        @Override
        public EmoticonPageSetEntity<T> build() {
            int perPage = Math.max(1, line * row - (delBtnStatus.isShow() ? 1 : 0));
            for (int start = 0; start < emoticonList.size(); start += perPage) {
                EmoticonPageEntity<T> page = new EmoticonPageEntity<>();
                page.setLine(line);
                page.setRow(row);
                page.setDelBtnStatus(delBtnStatus);
                page.setEmoticonList(new ArrayList<>(emoticonList.subList(start, Math.min(emoticonList.size(), start + perPage))));
                page.setIPageViewInstantiateItem(pageViewInstantiateListener);
                pageEntityList.add(page);
            }
            return new EmoticonPageSetEntity<>(this);
        }
    }
}
