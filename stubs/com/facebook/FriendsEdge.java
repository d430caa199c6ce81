/*
 * Stand-in for the Graph API's friend edges (/me/friends and /me/invitable_friends) that the
 * GraphRequest stand-in answers from; it is no class of the Facebook SDK. Own code written for
 * the caller (SdkFBFriendsActivity). It holds no friends until a test adds some. A page is
 * answered the way the Graph API pages: "data" holds up to "limit" friends (25 when not asked)
 * with id, name and picture, and "paging" holds the cursors of the page's first and last friend
 * plus "next" and "previous" when friends lie after or before it; an empty page has no paging.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FriendsEdge {
    public static final String FRIENDS = "/me/friends";
    public static final String INVITABLE_FRIENDS = "/me/invitable_friends";

    private static final Map<String, List<String[]>> EDGES = new HashMap<String, List<String[]>>();

    private FriendsEdge() {
    }

    /** Adds a friend with this id and name to the edge (FRIENDS or INVITABLE_FRIENDS). */
    public static void add(String edge, String id, String name) {
        List<String[]> friends = EDGES.get(edge);
        if (friends == null) {
            friends = new ArrayList<String[]>();
            EDGES.put(edge, friends);
        }
        friends.add(new String[]{id, name});
    }

    /** Empties every edge. */
    public static void clear() {
        EDGES.clear();
    }

    static JSONObject page(String edge, Bundle parameters) throws JSONException {
        List<String[]> friends = EDGES.containsKey(edge) ? EDGES.get(edge) : new ArrayList<String[]>();
        int limit = Integer.parseInt(parameters.getString("limit", "25"));
        int start = 0;
        if (parameters.containsKey("after")) {
            start = Integer.parseInt(parameters.getString("after")) + 1;
        } else if (parameters.containsKey("before")) {
            start = Math.max(0, Integer.parseInt(parameters.getString("before")) - limit);
        }
        int end = Math.min(friends.size(), start + limit);
        JSONArray data = new JSONArray();
        for (int i = start; i < end; i++) {
            String[] friend = friends.get(i);
            JSONObject picture = new JSONObject().put("data",
                    new JSONObject().put("url", "https://graph.facebook.com/" + friend[0] + "/picture"));
            data.put(new JSONObject().put("id", friend[0]).put("name", friend[1]).put("picture", picture));
        }
        JSONObject answer = new JSONObject().put("data", data);
        if (start < end) {
            JSONObject paging = new JSONObject().put("cursors",
                    new JSONObject().put("before", Integer.toString(start)).put("after", Integer.toString(end - 1)));
            if (end < friends.size())
                paging.put("next", "https://graph.facebook.com" + edge + "?limit=" + limit + "&after=" + (end - 1));
            if (start > 0)
                paging.put("previous", "https://graph.facebook.com" + edge + "?limit=" + limit + "&before=" + start);
            answer.put("paging", paging);
        }
        return answer;
    }
}
