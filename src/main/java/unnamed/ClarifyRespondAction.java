/*
 * Sends a reply to one or more clarification questions, and picks the route from the captured
 * values. When channelId is set, the captured string params are merged with the answers and one
 * object is passed to the connection's channel sender. Otherwise it makes "clarify.respond" remote
 * calls: one per question/answer pair in batched mode, or a single call for the lone pending
 * question. n asks p for a fresh instance bound to the given continuation and then runs t on it,
 * so each run works on its own copy of the captured fields.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ClarifyRespondAction extends ly5 implements ma2 {
    public final String $channelId;
    public final ChatConnection $connection;
    public final boolean $isBatched;
    public final List $pendingQuestions;
    public final Map<String, String> $questionAnswers;
    public final Map<String, String> $stringParams;
    public final String $sessionId;
    public final String $requestId;
    public final PendingQuestion $singlePending;
    public final String $responseText;

    public ClarifyRespondAction(String str, ChatConnection connection, boolean z, List list, Map<String, String> map, Map<String, String> map2, String str2, String str3, PendingQuestion pendingQuestion, String str4, j71 continuation) {
        super(2, continuation);
        this.$channelId = str;
        this.$connection = connection;
        this.$isBatched = z;
        this.$pendingQuestions = list;
        this.$questionAnswers = map;
        this.$stringParams = map2;
        this.$sessionId = str2;
        this.$requestId = str3;
        this.$singlePending = pendingQuestion;
        this.$responseText = str4;
    }

    @Override
    public final Object n(Object scope, Object continuation) {
        // The value t returns is discarded; n always hands back unit.
        ClarifyRespondAction action = (ClarifyRespondAction) p((j71) continuation, scope);
        nj6 unit = nj6.a;
        action.t(unit);
        return unit;
    }

    @Override
    public final j71 p(j71 continuation, Object obj) {
        // obj is not read; the new instance carries every captured field unchanged, plus the
        // continuation passed in.
        String str = this.$responseText;
        return new ClarifyRespondAction(this.$channelId, this.$connection, this.$isBatched, this.$pendingQuestions, this.$questionAnswers, this.$stringParams, this.$sessionId, this.$requestId, this.$singlePending, str, continuation);
    }

    @Override
    public final Object t(Object obj) {
        xp3.O(obj);
        nj6 unit = nj6.a;
        String answerText = "";
        String str = this.$responseText;
        boolean z = this.$isBatched;
        Map<String, String> map = this.$stringParams;
        Map<String, String> map2 = this.$questionAnswers;
        ChatConnection connection = this.$connection;
        String channelId = this.$channelId;
        // A non-null channelId takes this branch, which returns before any remote call is made.
        if (channelId != null) {
            // Reply on the channel: merge the params with the non-blank trimmed answers
            ai3 mutableParams = new ai3();
            mutableParams.putAll(map);
            for (Map.Entry<String, String> entry : map2.entrySet()) {
                String key = entry.getKey();
                String value = dv5.a1(entry.getValue()).toString();
                // An answer whose transformed value is empty is skipped, so a param with the same
                // key keeps its value. A non-empty answer replaces that param, because the params
                // were copied in first.
                if (value.length() <= 0) {
                    value = null;
                }
                if (value != null) {
                    mutableParams.put(key, value);
                }
            }
            ai3 builtParams = mutableParams.b();
            gv2 jsonObject;
            // A batched reply nests every merged entry under the single key "answers", with each
            // value first passed through qu2.c, giving the shape {"answers": {key: value, ...}}.
            if (z) {
                Map payload = new LinkedHashMap<>();
                Map answers = new LinkedHashMap<>();
                for (Object item : builtParams.entrySet()) {
                    Map.Entry entry2 = (Map.Entry) item;
                    String key2 = (String) entry2.getKey();
                    String value2 = (String) entry2.getValue();
                    kv2 primitive = qu2.c(value2);
                    answers.put(key2, primitive);
                }
                payload.put("answers", new gv2(answers));
                jsonObject = new gv2(payload);
            } else {
                LinkedHashMap payload = new LinkedHashMap<>();
                // Only the first value in questionAnswers' iteration order is used. If there is
                // one, its transformed form is sent even when that is empty. responseText is used
                // only when the map yields no first value.
                String firstAnswer = (String) ss0.B0(map2.values());
                String trimmed;
                if (firstAnswer != null && (trimmed = dv5.a1(firstAnswer).toString()) != null) {
                    answerText = trimmed;
                } else if (str != null) {
                    answerText = str;
                }
                iw1.k(answerText, payload, "answer");
                jsonObject = new gv2(payload);
            }
            ((xk0) connection.channelSender).n(channelId, jsonObject);
            return unit;
        }
        final String str3 = this.$sessionId;
        final String str4 = this.$requestId;
        if (z) {
            // One clarify.respond call per question/answer pair
            Iterable list = this.$pendingQuestions;
            // Pending questions pass through a c22 stage built with a filter over stringParams,
            // then an l12 stage built with a mapper over questionAnswers. Each element that comes
            // out is a ya4, whose m is read as the question id and n as the answer.
            ys0 questions = new ys0(list, 0);
            ih0 paramsFilter = new ih0(0, map);
            c22 filtered = new c22(questions, false, paramsFilter);
            ih0 answerMapper = new ih0(1, map2);
            Iterator iterator = sc5.c0(new l12(filtered, answerMapper, 2)).iterator();
            while (iterator.hasNext()) {
                ya4[] pairs = new ya4[4];
                ya4 pair = (ya4) iterator.next();
                String questionId = (String) pair.m;
                String answer = (String) pair.n;
                // The same answer text fills both "response" and "answer".
                pairs[0] = new ya4("session_id", str3);
                pairs[1] = new ya4("response", answer);
                pairs[2] = new ya4("answer", answer);
                pairs[3] = new ya4("question_id", questionId);
                Map params = ki3.a0(pairs);
                // clarify_id and request_id both carry requestId, and both are left out when it is
                // null.
                if (str4 != null) {
                    params.put("clarify_id", str4);
                    params.put("request_id", str4);
                }
                // One call is issued per pair, in iteration order, each with gh0(connection, 0) as
                // its handler argument.
                RemoteCalls.callRpcMethod("clarify.respond", params, new gh0(connection, 0), true);
            }
            return unit;
        }
        PendingQuestion pendingQuestion = this.$singlePending;
        // Without a pending question, no question_id is added below.
        final String str5 = pendingQuestion != null ? pendingQuestion.id : null;
        // Unlike the channel path, this first answer is sent as it is, without passing through
        // dv5.a1. responseText is the fallback only when there is no first value.
        String B02 = (String) ss0.B0(map2.values());
        if (B02 == null) {
            if (str != null) {
                answerText = str;
            }
        } else {
            answerText = B02;
        }
        Map params = ki3.a0(
            new ya4("session_id", str3),
            new ya4("response", answerText),
            new ya4("answer", answerText)
        );
        if (str4 != null) {
            params.put("clarify_id", str4);
            params.put("request_id", str4);
        }
        if (str5 != null) {
            params.put("question_id", str5);
        }
        RemoteCalls.callRpcMethod("clarify.respond", params, new gh0(connection, 1), true);
        return unit;
    }
}
