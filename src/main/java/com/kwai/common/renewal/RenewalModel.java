/*
 * Plain mutable holder for a renewal request; setters fill it, it is passed to
 * IAutoRenewal.renewal or renewalWithUI, and toString prints every field.
 */
package com.kwai.common.renewal;

/**
 * An auto-renewal (subscription) request from the game: product, period, prices (in cents), role,
 * server and the signed extension.
 */
public class RenewalModel {
    /**
     * All fields start null or 0, and no setter validates anything, so any missing or odd value
     * passes through unchanged to whoever reads the model.
     */
    private String appID;
    private String gameId;
    private String channel;
    private int provider;
    private String productId;
    private String productName;
    /**
     * days is the period's length and reads 0 when never set, since int fields default to 0.
     */
    private int days;
    /**
     * Kept as whole cents in a long, so a price of 30.00 is stored as 3000 and no floating-point
     * rounding enters the amount.
     */
    private long price;
    /**
     * Separate from price and defaulting to 0, so an unset first price reads as 0 cents rather
     * than as equal to price.
     */
    private long firstPrice;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    private String userIp;
    private String notifyUrl;
    private String extension;
    /**
     * Nothing here computes or checks the signature; sign travels exactly as the caller set it, so
     * it has to match the other values the caller filled in.
     */
    private String sign;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getProvider() {
        return provider;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public long getFirstPrice() {
        return firstPrice;
    }

    public void setFirstPrice(long firstPrice) {
        this.firstPrice = firstPrice;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getUserIp() {
        return userIp;
    }

    public void setUserIp(String userIp) {
        this.userIp = userIp;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        // Includes sign, userIp, notifyUrl and extension verbatim, so logging the model writes
        // them out.
        return "RenewalModel{appID=" + appID + ", gameId=" + gameId + ", channel=" + channel
                + ", provider=" + provider + ", productId=" + productId + ", productName=" + productName
                + ", days=" + days + ", price=" + price + ", firstPrice=" + firstPrice
                + ", roleId=" + roleId + ", roleName=" + roleName + ", serverId=" + serverId
                + ", serverName=" + serverName + ", userIp=" + userIp + ", notifyUrl=" + notifyUrl
                + ", extension=" + extension + ", sign=" + sign + "}";
    }
}
