/*
 * Builds the server-list result from a parsed response. convert copies the typed recommend bean
 * and group list out of KwaiGatewayServerListInfo, then re-parses the response's raw JSON to give
 * each bean the raw text of its own node, so getExtObj on a group, server or recommend bean can
 * read fields the typed classes lack. Beans and JSON nodes are paired by list index. The raw text
 * sits on this object only during convert and is cleared at its end.
 */
package com.kwai.common.gateway.bean;

import com.kwai.common.internal.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewayServerListData extends ExtData {
    private RecommendData recommendData;
    private List<GroupData> groupDatas = new ArrayList<>();

    public List<GroupData> getGroupDatas() {
        return groupDatas;
    }

    public RecommendData getRecommendData() {
        return recommendData;
    }

    public void convert(KwaiGatewayServerListInfo kwaiGatewayServerListInfo) {
        if (null == kwaiGatewayServerListInfo || null == kwaiGatewayServerListInfo.getData()) {
            return;
        }
        //先给自己赋值
        setOriginString(kwaiGatewayServerListInfo.getOriginJSON());
        JSONObject jsonRecommend = null;
        JSONArray jsonGroups = null;
        try {
            // A parse failure leaves both nodes null; the typed beans are still copied, just
            // without raw text.
            JSONObject json = new JSONObject(originString);
            if (json.has("data")) {
                json = json.getJSONObject("data");
                if (json.has("recommend")) {
                    Object object = json.get("recommend");
                    if (object instanceof JSONObject) {
                        jsonRecommend = json.getJSONObject("recommend");
                    }
                }
                if (json.has("datas")) {
                    Object object = json.get("datas");
                    if (object instanceof JSONArray) {
                        jsonGroups = json.getJSONArray("datas");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RecommendData data = kwaiGatewayServerListInfo.getData().getRecommend();
        if (null != data) {
            convertRecommendData(data, jsonRecommend);
        }

        List<GroupData> groupDatas = kwaiGatewayServerListInfo.getData().getDatas();
        if (null != groupDatas && groupDatas.size() > 0) {
            convertGroupData(groupDatas, jsonGroups);
        }

        //设置成空的
        setOriginString("");
    }

    private void convertRecommendData(RecommendData recommend, JSONObject jsonRecommend) {
        if (null != jsonRecommend) {
            recommend.setOriginString(jsonRecommend.toString());
        }
        // Replaced on every convert that has a recommend bean, left unchanged otherwise.
        recommendData = recommend;
    }

    private void convertGroupData(List<GroupData> groupDatas, JSONArray jsonGroups) {
        if (null == groupDatas || groupDatas.size() == 0) {
            return;
        }
        if (null != jsonGroups) {
            // Pairs typed group i with JSON element i; if the array is shorter, get(i) throws, the
            // error is caught and that group keeps no raw text while the loop goes on.
            for (int i = 0; i < groupDatas.size(); i++) {
                try {
                    JSONObject jsonobject = (JSONObject) jsonGroups.get(i);
                    convertItemGroupData(groupDatas.get(i), jsonobject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (null == this.groupDatas) {
            this.groupDatas = new ArrayList<GroupData>();
        }
        // Appends rather than replaces, so calling convert twice on one object lists the groups
        // twice.
        this.groupDatas.addAll(groupDatas);
    }

    private void convertItemGroupData(GroupData groupData, JSONObject json) {
        if (null == json || null == groupData) {
            return;
        }
        try {
            if (json.has(GroupData.FILTER_NAME)) {
                Object serverList = json.get(GroupData.FILTER_NAME);
                if (serverList instanceof JSONArray) {
                    convertServerData(groupData.getServerDatas(), json.getJSONArray(GroupData.FILTER_NAME));
                }
            }
            // The group's raw text is every key except the server list, with values stored as
            // strings; for example {"groupId":1,"serverList":[...]} leaves {"groupId":"1"}.
            JSONObject jsonOther = new JSONObject();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!GroupData.FILTER_NAME.equals(key)) {
                    jsonOther.put(key, (json.getString(key)));
                }
            }
            groupData.setOriginString(jsonOther.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void convertServerData(List<ServerData> serverDatas, JSONArray jsonServer) {
        if (null == serverDatas || serverDatas.size() == 0 || null == jsonServer) {
            return;
        }
        try {
            // The try wraps the whole loop, so the first element that cannot be read ends the pass
            // and later servers keep no raw text.
            for (int i = 0; i < serverDatas.size(); i++) {
                JSONObject jsonobject = (JSONObject) jsonServer.get(i);
                serverDatas.get(i).setOriginString(jsonobject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Map<String, Object> getOriginMap() {
        // Serializes this object with Gson, inherited fields included, and re-reads it as JSON; if
        // that fails, getMap gets null and the result is an empty map.
        String s = new Gson().toJson(this);
        JSONObject json = null;
        try {
            json = new JSONObject(s);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return getMap(json);
    }
}
