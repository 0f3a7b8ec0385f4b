/*
 * Reads speech-recognition results in the JSON layout shown below: a "ws" array of word slots,
 * each with a "cw" array of candidates. extractTranscript joins the "w" of the first candidate in
 * every slot into plain text. matchCommand scans every candidate for the best-scoring one that
 * maps to an entry in the caller's SpeechItem list. It returns that candidate's type and text as
 * an AsrManager.MatchResult, or null if none maps. Both methods print parse errors instead of
 * throwing, and extractTranscript then returns whatever text it built before the error.
 */
package vlor.net.airing.utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import vlor.net.airing.comp.manager.AsrManager;
import net.elvinia.app.library.util.ValidateUtil;

public class VoiceResultParser {

    public static String extractTranscript(String results) {
        // For "ws":[{"cw":[{"w":"hello"}]},{"cw":[{"w":" world"}]}] the result is "hello world";
        // candidates after index 0 in a slot are ignored.
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(results);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // transform array to string
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
    // langrammar json
    // {"sn":1,"ls":true,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"sc":0,"w":"hello"}]}]}
    /**
     * 
       {
           "sn": 1,
           "ls": true,
           "bg": 0,
           "ed": 0,
           "ws": [
               {
                   "bg": 0,
                   "cw": [
                       {
                           "wb": 0,
                           "sc": 0,
                           "we": 0,
                           "w": "今天",
                           "gm": 0,
                           "id": 1,
                           "lm": 0,
                           "sf": 0
                       }
                   ]
               },
               {
                   "bg": 0,
                   "slot": "<全部> <date>",
                   "cw": [
                       {
                           "wb": 0,
                           "sc": 54,
                           "we": 0,
                           "w": "天气",
                           "sl": "<全部>",
                           "gm": 0,
                           "id": 1,
                           "lm": 2,
                           "sf": 7
                       }
                   ]
               }
           ]
       }
     */
    public static AsrManager.MatchResult matchCommand(String results, List<AsrManager.SpeechItem> list) {
		// An empty candidate list yields null before the JSON is parsed.
		if(ValidateUtil.isEmpty(list)){
			return null;
		}
        AsrManager.MatchResult result = null;
        try {
            int maxScore = 0;
            int type = 0;
            String str = null;
            JSONObject joResult = new JSONObject(results);
            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                for (int j = 0; j < items.length(); j++) {
                    JSONObject obj = items.getJSONObject(j);
                    String text = obj.getString("w");
                    // A "nomatch" candidate anywhere ends the whole match with null, even if an
                    // earlier candidate had already matched.
                    if(text.contains("nomatch")){
                        return null;
                    }
                    int score = obj.getInt("sc");
                    // A candidate needs a score of at least 40 and no lower than the best so far,
                    // so on a tie the later candidate wins; with scores 54 and then 54, the second
                    // is kept.
                    if(score >= maxScore && score >=40){
                        // mode starts at -1 and takes the "act" value of the first "mn" entry when
                        // there is one, so a grammar action can match a SpeechItem by type rather
                        // than by text.
                        int mode = -1;
                        if(obj.has("mn")){
                            JSONArray matchNum = obj.getJSONArray("mn");
                            if(matchNum!=null && matchNum.length() != 0){
                                JSONObject mobj = matchNum.getJSONObject(0);
                                mode = mobj.getInt("act");
                            }
                        }

                        boolean found = false;
                        for(AsrManager.SpeechItem item : list){
                            // Items are checked in list order. An available item whose text equals
                            // the candidate supplies its own speechType; otherwise an item whose
                            // speechType equals mode matches and mode is kept. The first hit
                            // decides.
                            if(item.isAvailable() && text.equals(item.text)){
                                mode = item.speechType;
                                found = true;
                                break;
                            }
                            if(item.speechType == mode){
                                found = true;
                                break;
                            }
                        }
                        if(found){
                            maxScore = score;
                            type = mode;
                            str = text;
                        }
                    }
                }
            }
            // type stays 0 when nothing matched, so a speechType of 0 can never be returned as a
            // match.
            if(type != 0){
                result = new AsrManager.MatchResult(type, str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
