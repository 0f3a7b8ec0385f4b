// Part of the replacement server (stand-in for the back end's text analysis): a small rule-based parse of the given
// text: names after "@", plain dates ("今天/明天/后天", "周三", "5月1日"), times ("下午3点", "8点半", "15:30") and
// durations ("10分钟后", "1小时20分钟"), computed from the input against the request's base time.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextAnalyzer {
    static final String NUM = "[0-9零一二两三四五六七八九十]+";
    static final Pattern DURATION = Pattern.compile("(?:(" + NUM + ")个?(?:小时|钟头))?(?:(" + NUM + ")分钟?)?(?:(" + NUM + ")秒钟?)?(?:后|以后|之后|倒计时|计时)");
    static final Pattern DAY = Pattern.compile("(今天|今晚|明天|明早|明晚|后天|大后天)|(?:下?(?:周|星期|礼拜))([一二三四五六日天1-7])|(" + NUM + ")月(" + NUM + ")[日号]");
    static final Pattern TIME = Pattern.compile("(早上|早晨|上午|中午|下午|傍晚|晚上|凌晨)?(" + NUM + ")(?:[点:：时])(半|(" + NUM + ")分?)?");
    static final Pattern NAME = Pattern.compile("@([^\\s@,，。:：]+)");

    /** Chinese or Arabic numerals up to 99. */
    static int number(String s) {
        if (s == null || s.isEmpty()) {
            return 0;
        }
        if (s.matches("[0-9]+")) {
            return Integer.parseInt(s);
        }
        String digits = "零一二三四五六七八九";
        int tens = 0, unit = 0;
        for (char c : s.toCharArray()) {
            if (c == '十') {
                tens = unit == 0 ? 1 : unit;
                unit = 0;
            } else {
                unit = c == '两' ? 2 : Math.max(0, digits.indexOf(c));
            }
        }
        return tens * 10 + unit;
    }

    /** A found time: epoch seconds, where in the text, and the expression. */
    static class Found {
        long time;
        int begin, end;
        boolean duration;
    }

    static Found findDuration(String text) {
        Matcher m = DURATION.matcher(text);
        while (m.find()) {
            if (m.group(1) == null && m.group(2) == null && m.group(3) == null) {
                continue;
            }
            Found f = new Found();
            f.time = number(m.group(1)) * 3600L + number(m.group(2)) * 60L + number(m.group(3));
            f.begin = m.start();
            f.end = m.end();
            f.duration = true;
            return f;
        }
        return null;
    }

    static Found findTime(String text, long baseTime) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(baseTime * 1000);
        int begin = -1, end = -1;
        boolean dayGiven = false, evening = false;
        Matcher d = DAY.matcher(text);
        if (d.find()) {
            dayGiven = true;
            begin = d.start();
            end = d.end();
            if (d.group(1) != null) {
                String w = d.group(1);
                c.add(Calendar.DATE, w.startsWith("明") ? 1 : w.equals("后天") ? 2 : w.equals("大后天") ? 3 : 0);
                evening = w.endsWith("晚");
            } else if (d.group(2) != null) {
                int want = "一二三四五六日".indexOf(d.group(2)) >= 0 ? "一二三四五六日".indexOf(d.group(2)) + 1
                        : d.group(2).equals("天") ? 7 : Integer.parseInt(d.group(2));
                int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // Monday = 1
                int add = (want - today + 7) % 7;
                // 下周X: that day of next week (counted from its Monday); 周X: the next such day
                c.add(Calendar.DATE, text.substring(d.start(), d.end()).startsWith("下") ? 7 - today + want : add == 0 ? 7 : add);
            } else {
                c.set(Calendar.MONTH, number(d.group(3)) - 1);
                c.set(Calendar.DAY_OF_MONTH, number(d.group(4)));
            }
        }
        Matcher t = TIME.matcher(text);
        boolean timeGiven = t.find();
        if (timeGiven) {
            int h = number(t.group(2));
            String part = t.group(1);
            if ((evening || "下午".equals(part) || "傍晚".equals(part) || "晚上".equals(part)) && h < 12) {
                h += 12;
            }
            c.set(Calendar.HOUR_OF_DAY, h % 24);
            c.set(Calendar.MINUTE, "半".equals(t.group(3)) ? 30 : number(t.group(4)));
            begin = begin < 0 ? t.start() : Math.min(begin, t.start());
            end = Math.max(end, t.end());
        } else if (dayGiven) {
            c.set(Calendar.HOUR_OF_DAY, evening ? 20 : 9);
            c.set(Calendar.MINUTE, 0);
        } else {
            return null;
        }
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (timeGiven && !dayGiven && c.getTimeInMillis() / 1000 < baseTime) {
            c.add(Calendar.DATE, 1); // a passed time of day means tomorrow
        }
        Found f = new Found();
        f.time = c.getTimeInMillis() / 1000;
        f.begin = begin;
        f.end = end;
        return f;
    }

    /** What is left of the text once the time expression and filler words are taken out. */
    static String event(String text, Found f) {
        String e = f == null ? text : text.substring(0, f.begin) + text.substring(f.end);
        e = e.replaceAll("^(请|帮我|麻烦)?(提醒我|叫我|提醒)?", "").replaceAll("(提醒我|叫我|提醒)", "").replaceAll("^[，,。\\s]+|[，,。\\s]+$", "");
        return e.isEmpty() ? text : e;
    }

    public static ObjectNode semantics(String text, long baseTime) {
        ObjectNode n = ReplacementServer.JSON.createObjectNode();
        Found f = findDuration(text);
        if (f != null) {
            n.put("action", "TIMER");
        } else if ((f = findTime(text, baseTime)) != null) {
            n.put("action", "ALARM");
        } else {
            n.put("action", "UNKNOWN");
            n.put("event", text);
            return n;
        }
        n.put("time", f.time);
        n.put("event", event(text, f));
        return n;
    }

    public static ObjectNode lexer(String text, long baseTime) {
        ObjectNode n = ReplacementServer.JSON.createObjectNode();
        n.put("source", text);
        Found f = findDuration(text);
        if (f != null) {
            f.time += baseTime;
        } else {
            f = findTime(text, baseTime);
        }
        if (f != null) {
            n.put("time", f.time);
            ObjectNode pos = n.putObject("timePos");
            pos.put("beginIndex", f.begin);
            pos.put("endIndex", f.end);
            pos.put("timeExpress", text.substring(f.begin, f.end));
        }
        n.put("event", event(text, f));
        ArrayNode names = n.putArray("names");
        Matcher m = NAME.matcher(text);
        while (m.find()) {
            ObjectNode o = names.addObject();
            o.put("name", m.group(1));
            o.put("pos", m.start());
        }
        n.putObject("classify").put("needReminded", f != null);
        return n;
    }

    public static ObjectNode namedEntities(String text, long baseTime, JsonNode places) {
        ObjectNode n = ReplacementServer.JSON.createObjectNode();
        ArrayNode times = n.putArray("times");
        Found f = findDuration(text);
        if (f != null) {
            f.time += baseTime;
        } else {
            f = findTime(text, baseTime);
        }
        if (f != null) {
            times.addObject().put(text.substring(f.begin, f.end), f.time);
        }
        ArrayNode found = n.putArray("places");
        for (JsonNode p : places) {
            if (text.contains(p.asText())) {
                found.add(p.asText());
            }
        }
        Matcher m = Pattern.compile("在([\\u4e00-\\u9fa5A-Za-z0-9]{2,10}?)(见面|见|开会|吃饭|集合|等)").matcher(text);
        while (m.find()) {
            if (!found.toString().contains("\"" + m.group(1) + "\"")) {
                found.add(m.group(1));
            }
        }
        return n;
    }

    /** The robot's answer to a message sent to it: what it understood of the time, or an echo. */
    public static String robotReply(String text, long baseTime) {
        ObjectNode s = semantics(text, baseTime);
        if ("UNKNOWN".equals(s.get("action").asText())) {
            return "收到：" + text;
        }
        if ("TIMER".equals(s.get("action").asText())) {
            return "好的，" + s.get("time").asLong() / 60 + "分钟后提醒你" + s.get("event").asText();
        }
        java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("M月d日 HH:mm");
        return "好的，" + fmt.format(new java.util.Date(s.get("time").asLong() * 1000)) + " 提醒你" + s.get("event").asText();
    }
}
