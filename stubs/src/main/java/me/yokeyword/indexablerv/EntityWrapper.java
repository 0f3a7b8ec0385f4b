// Stand-in for IndexableRecyclerView's EntityWrapper (not on Maven Central): one row of the index
// list, either a group title or an entity, with its index letter, title and pinyin.
package me.yokeyword.indexablerv;

public class EntityWrapper<T> {
    static final int TYPE_TITLE = Integer.MAX_VALUE;
    static final int TYPE_CONTENT = Integer.MAX_VALUE - 1;

    private String index;
    private String indexTitle;
    private String pinyin;
    private T data;
    private int itemType = TYPE_CONTENT;
    private SimpleHeaderAdapter<?> header;

    EntityWrapper() {
    }

    EntityWrapper(String index, String indexTitle, int itemType) {
        this.index = index;
        this.indexTitle = indexTitle;
        this.itemType = itemType;
    }

    public String getIndex() {
        return index;
    }

    void setIndex(String index) {
        this.index = index;
    }

    public String getIndexTitle() {
        return indexTitle;
    }

    void setIndexTitle(String indexTitle) {
        this.indexTitle = indexTitle;
    }

    public String getPinyin() {
        return pinyin;
    }

    void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public T getData() {
        return data;
    }

    void setData(T data) {
        this.data = data;
    }

    public boolean isTitle() {
        return itemType == TYPE_TITLE;
    }

    int getItemType() {
        return itemType;
    }

    SimpleHeaderAdapter<?> getHeader() {
        return header;
    }

    void setHeader(SimpleHeaderAdapter<?> header) {
        this.header = header;
    }
}
