/*
 * Plain data holder for one authorized device, as carried in the data list of AuthDeviceResponse:
 * its id, name and type, plus the time of its latest login and the city, province and country of
 * that login. Each field has only a getter and a setter. The snake_case names mirror the reply's
 * field names, so renaming a field or accessor can change what gets filled in.
 */
package com.kwai.common.login.bean;

public class AuthDeviceBean {

    private String device_id;       //授权设备device id
    private String device_name;     //设备名称
    private String device_type;     //设备类型
    /**
     * This is a primitive long, so a device whose reply carries no value reads as 0 rather than
     * null; this class does not fix the unit.
     */
    private long latest_login_timestamp;    //最后一次设备登录时间戳
    private String login_city;      //最后一次设备登录的城市
    private String login_country;    //最后一次设备登录的国家
    private String login_province;  //最后一次设备登录的省份

    public String getDevice_id() {
        return device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getDevice_type() {
        return device_type;
    }

    public long getLatest_login_timestamp() {
        return latest_login_timestamp;
    }

    public String getLogin_city() {
        return login_city;
    }

    public String getLogin_country() {
        return login_country;
    }

    public String getLogin_province() {
        return login_province;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setLatest_login_timestamp(long latest_login_timestamp) {
        this.latest_login_timestamp = latest_login_timestamp;
    }

    public void setLogin_city(String login_city) {
        this.login_city = login_city;
    }

    public void setLogin_country(String login_country) {
        this.login_country = login_country;
    }

    public void setLogin_province(String login_province) {
        this.login_province = login_province;
    }
}
