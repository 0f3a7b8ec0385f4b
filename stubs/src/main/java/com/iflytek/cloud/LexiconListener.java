// Stand-in for iFlytek MSC's LexiconListener (not on Maven Central).
package com.iflytek.cloud;

public interface LexiconListener {
    void onLexiconUpdated(String lexiconId, SpeechError error);
}
