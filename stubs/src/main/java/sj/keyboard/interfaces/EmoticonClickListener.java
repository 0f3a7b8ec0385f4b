// Stand-in for XhsEmoticonsKeyboard's EmoticonClickListener (not on Maven Central): a click on an
// emoticon (or on the page's delete button).
package sj.keyboard.interfaces;

public interface EmoticonClickListener<T> {
    void onEmoticonClick(T o, int actionType, boolean isDelBtn);
}
