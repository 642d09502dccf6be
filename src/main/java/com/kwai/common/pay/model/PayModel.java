/*
 * Holds the fields of one payment order as a mutable bean, covering product, price, role, server,
 * coupon and notify data. Callers fill it through setters, then call check() to confirm the
 * required fields are present. When check() fails, the names of the missing fields are kept in
 * errorMsg. The string stored by setPayType chooses between the QR and unified modes that
 * isQrPayType and isUnifiedPayType report.
 */
package com.kwai.common.pay.model;

import android.text.TextUtils;

import com.kwai.common.internal.log.Flog;

public class PayModel
{
	private int coinRatio;

	/**
	 * Price as an int; check() rejects any value of zero or below.
	 */
	private int price;

	private int productNum;

	private boolean isPoint;

	private boolean isSubscribe;

	/**
	 * String fields start as empty strings rather than null, so check() and toString() work on a
	 * fresh object; a setter can still store null.
	 */
	private String channel = "";

	private String userIp = "";

	private String appID = "";

	private String sign = "";

	private String productId = "";

	private String productName = "";

	private String productDesc = "";

	private String couponInfo = "";

	private String couponID = "";

	private String serverId = "";

	private String serverName = "";

	private String roleId = "";

	private String roleName = "";

	private String roleLevel = "";

	private String vip = "";

	private String orderId = "";

	private String payNotifyUrl = "";

	private String extension = "";

	private String merchantName = "";

	private String coinName = "";

	/**
	 * Written only by check(), which appends the name of each missing field; callers read it
	 * through getErrorMsg().
	 */
	private String errorMsg = "";

	private String data = "";

	private String pointId = "";

	private String pointCount = "";

	private String paymentType = "";

	/**
	 * Set through setPayType rather than a setter of its own name. "pc" means QR pay, "unified"
	 * means unified pay, and any other value means neither.
	 */
	private String sdkPayType = "";

    public String getAppID()
    {
        return appID;
    }

	public String getChannel()
	{
		return channel;
	}

	public String getCoinName()
	{
		return coinName;
	}

	public int getCoinRatio()
	{
		return coinRatio;
	}

	public String getCouponID()
	{
		return couponID;
	}

	public String getCouponInfo()
	{
		return couponInfo;
	}

	public String getData()
	{
		return data;
	}

    public String getErrorMsg()
    {
        return errorMsg;
    }

	public String getExtension()
	{
		return extension;
	}

	public String getMerchantName()
	{
		return merchantName;
	}

	public String getOrderId()
	{
		return orderId;
	}

	public String getPayNotifyUrl()
	{
		return payNotifyUrl;
	}

    public String getPaymentType()
    {
        return paymentType;
    }

	public String getPointCount()
	{
		return pointCount;
	}

	public String getPointId()
	{
		return pointId;
	}

	public int getPrice()
	{
		return price;
	}

	public String getProductDesc()
	{
		return productDesc;
	}

	public String getProductId()
	{
		return productId;
	}

	public String getProductName()
	{
		return productName;
	}

	public int getProductNum()
	{
		return productNum;
	}

	public String getRoleId()
	{
		return roleId;
	}

	public String getRoleLevel()
	{
		return roleLevel;
	}

	public String getRoleName()
	{
		return roleName;
	}

	public String getServerId()
	{
		return serverId;
	}

	public String getServerName()
	{
		return serverName;
	}

	public String getSign()
	{
		return sign;
	}

	public String getUserIp()
	{
		return userIp;
	}

	public String getVip()
	{
		return vip;
	}



    public boolean isPoint()
    {
        return isPoint;
    }

    /**
     * Calls equals on the literal, so a null sdkPayType gives false instead of throwing.
     */
    public boolean isQrPayType()
    {
        return "pc".equals(sdkPayType);
    }

    public boolean isSubscribe() {
        return isSubscribe;
    }

    public boolean isUnifiedPayType()
    {
        return "unified".equals(sdkPayType);
    }

    public void setAppID(String appID)
    {
        this.appID = appID;
    }

	@Deprecated
	public void setChannel(String channel)
	{
		this.channel = channel;
	}

	public void setCoinName(String coinName)
	{
		this.coinName = coinName;
	}

	public void setCoinRatio(int coinRatio)
	{
		this.coinRatio = coinRatio;
	}

	public void setCouponID(String couponID)
	{
		this.couponID = couponID;
	}

	public void setCouponInfo(String couponInfo)
	{
		this.couponInfo = couponInfo;
	}

	public void setData(String data)
	{
		this.data = data;
	}

	public void setExtension(String extension)
	{
		this.extension = extension;
	}

	public void setMerchantName(String merchantName)
	{
		this.merchantName = merchantName;
	}

	public void setOrderId(String orderId)
	{
		this.orderId = orderId;
	}

	public void setPayNotifyUrl(String payNotifyUrl)
	{
		this.payNotifyUrl = payNotifyUrl;
	}

    /**
     * Logs the incoming type under the dispatcher's tag before storing it.
     */
    public void setPayType(String type)
    {
        Flog.d("KwaiPayDispatcher", "setPayType" + type);
        this.sdkPayType = type;
    }

	public void setPaymentType(String paymentType)
	{
		this.paymentType = paymentType;
	}

	public void setPoint(boolean point)
	{
		isPoint = point;
	}

	public void setPointCount(String pointCount)
	{
		this.pointCount = pointCount;
	}

	public void setPointId(String pointId)
	{
		this.pointId = pointId;
	}

	public void setPrice(int price)
	{
		this.price = price;
	}

	public void setProductDesc(String productDesc)
	{
		this.productDesc = productDesc;
	}

	public void setProductId(String productId)
	{
		this.productId = productId;
	}

	public void setProductName(String productName)
	{
		this.productName = productName;
	}

	public void setProductNum(int productNum)
	{
		this.productNum = productNum;
	}

	public void setRoleId(String roleId)
	{
		this.roleId = roleId;
	}

	public void setRoleLevel(String roleLevel)
	{
		this.roleLevel = roleLevel;
	}

	public void setRoleName(String roleName)
	{
		this.roleName = roleName;
	}

	public void setServerId(String serverId)
	{
		this.serverId = serverId;
	}

	public void setServerName(String serverName)
	{
		this.serverName = serverName;
	}

	public void setSign(String sign)
	{
		this.sign = sign;
	}

	public void setSubscribe(boolean subscribe) {
		isSubscribe = subscribe;
	}

	public void setUserIp(String userIp)
	{
		this.userIp = userIp;
	}

	public void setVip(String vip)
	{
		this.vip = vip;
	}

	/**
	 * Returns true only when payNotifyUrl, orderId, productName and merchantName are non-empty and
	 * price is positive. Each failing field adds its name padded with spaces, and the whole list
	 * is then wrapped in brackets. For example, an empty orderId with price 0 gives errorMsg "[
	 * orderId  price ]" and returns false.
	 */
	public boolean check()
	{
		if (TextUtils.isEmpty(payNotifyUrl))
		{
			errorMsg += " payNotifyUrl ";
		}

		if (TextUtils.isEmpty(orderId))
		{
			errorMsg += " orderId ";
		}

		if (TextUtils.isEmpty(productName))
		{
			errorMsg += " productName ";
		}

		if (TextUtils.isEmpty(merchantName))
		{
			errorMsg += " merchantName ";
		}


		if (price <= 0)
		{
			errorMsg += " price ";
		}

		// Any text in errorMsg at this point makes the result false and is wrapped in brackets.
		if (!TextUtils.isEmpty(errorMsg))
		{
			errorMsg = "[" + errorMsg + "]";
			return false;
		}

		return true;
	}

	@Override
	public String toString()
	{
		// Lists most fields for logging; sign, couponInfo, couponID and paymentType are not
		// included.
		return "PayModel{" +
				"channel='" + channel + '\'' +
				", userIp='" + userIp + '\'' +
				", appID='" + appID + '\'' +
				", isPoint=" + isPoint +
				", productId='" + productId + '\'' +
				", productName='" + productName + '\'' +
				", productDesc='" + productDesc + '\'' +
				", productNum=" + productNum +
				", price=" + price +
				", serverId='" + serverId + '\'' +
				", serverName='" + serverName + '\'' +
				", roleId='" + roleId + '\'' +
				", roleName='" + roleName + '\'' +
				", roleLevel='" + roleLevel + '\'' +
				", vip='" + vip + '\'' +
				", orderId='" + orderId + '\'' +
				", payNotifyUrl='" + payNotifyUrl + '\'' +
				", extension='" + extension + '\'' +
				", merchantName='" + merchantName + '\'' +
				", coinName='" + coinName + '\'' +
				", coinRatio=" + coinRatio +
				", errorMsg='" + errorMsg + '\'' +
				", data='" + data + '\'' +
				", pointId='" + pointId + '\'' +
				", pointCount='" + pointCount + '\'' +
                ", isSubscribe='" + isSubscribe + '\'' +
				", sdkPayType='" + sdkPayType + '\'' +
				'}';
	}


}
