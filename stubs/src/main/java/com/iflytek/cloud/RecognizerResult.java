// Stand-in for iFlytek MSC's RecognizerResult (not on Maven Central): the result JSON of a session.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
