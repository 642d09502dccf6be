/*
 * Holds a server-list response: status code, message, a page of groups with an optional recommend
 * entry, and the raw JSON text. GatewayServerListData.convert reads the typed data and the raw
 * text together.
 */
package com.kwai.common.gateway.bean;

import java.util.List;

/**
 * <p>
 * 服务器列表信息
 */

public class KwaiGatewayServerListInfo {
    private int code;
    private KwaiGatewayServerListInfo.ServerListData data;
    private String msg;


    /**
     * Set through setJson; convert re-parses it and pairs its nodes by position with the typed
     * lists in data.
     */
    private String originJSON;

    public int getCode() {
        return code;
    }

    public KwaiGatewayServerListInfo.ServerListData getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public String getOriginJSON() {
        return originJSON;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(KwaiGatewayServerListInfo.ServerListData data) {
        this.data = data;
    }

    public void setJson(String originJSON) {
        this.originJSON = originJSON;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * 服务器列表
     */
    public static class ServerListData {
        public int getCount() {
            return count;
        }

        public List<GroupData> getDatas() {
            return datas;
        }

        public int getPageNumber() {
            return pageNumber;
        }

        public int getPages() {
            return pages;
        }

        public RecommendData getRecommend() {
            return recommend;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setDatas(List<GroupData> datas) {
            this.datas = datas;
        }

        public void setPageNumber(int pageNumber) {
            this.pageNumber = pageNumber;
        }

        public void setPages(int pages) {
            this.pages = pages;
        }

        public void setRecommend(RecommendData recommend) {
            this.recommend = recommend;
        }

        /**
         * count, pageNumber and pages are only stored and returned here.
         */
        private int count;
        /**
         * Element order has to match the "datas" array of originJSON, since convert pairs them by
         * position.
         */
        private List<GroupData> datas;
        private int pageNumber;
        private int pages;
        private RecommendData recommend;


    }
}
