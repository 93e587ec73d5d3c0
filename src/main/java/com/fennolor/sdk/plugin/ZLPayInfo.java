/*
 * Holds one payment order as plain strings. An instance is built from explicit values or by
 * fromJson, and checkPayInfo must pass before it is used for a payment. toJson writes the same
 * nine keys that fromJson reads, so a round trip keeps every field. The class implements
 * Serializable, so instances can go through Java serialization.
 */
package com.fennolor.sdk.plugin;

import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class ZLPayInfo implements Serializable{

    private static final String TAG = "ZLPayInfo";
    private String orderId;           // 厂商订单号
    private String openid;            // 平台ID
    private String server_id;         // 游戏的区服ID
    private String product_id;        // 产品ID
    private String amount;            // 充值金额
    private String currency;          // 货币类型
    private String gm_callback_url;   // 道具发放回调地址
    private String roleId;            // 角色id
    private String extInfo;            // 额外内容
 
    public ZLPayInfo(String product_id,String orderId,
            String amount, String currency, String server_id, String gm_callback_url, 
            String openid,String roleId,String extInfo) {
				this.orderId = orderId;
				this.openid = openid;
				this.server_id = server_id;
				this.product_id = product_id;
				this.amount = amount;
				this.currency = currency;
				this.gm_callback_url = gm_callback_url;
				this.roleId=roleId;
				this.extInfo = extInfo;
				LogUtil.LogE("ZLPayInfo init with params!");
    }
        
	/**
	 * Returns null for empty input, for a null orderId or for an empty amount; for example
	 * {"orderId":"A1","amount":"6"} yields an object whose other seven fields are null.
	 */
	public static ZLPayInfo fromJson(String json) {
		
		if (StringUtil.isEmpty(json)) {
			return null;
		}

		// The keys below must match the JSON exactly; any key that is absent simply gives null.
		Map<String, String> infoMap = JSONUtil.getStringMap(json);
		String orderId = infoMap.get("orderId");
		String openid = infoMap.get("openid");
		String server_id = infoMap.get("server_id");
		String product_id = infoMap.get("product_id");
		String amount = infoMap.get("amount");
		String currency = infoMap.get("currency");
		String gm_callback_url = infoMap.get("gm_callback_url");
		String roleId = infoMap.get("roleId");
		String extInfo = infoMap.get("extInfo");

		// An orderId of "" passes here because only null is rejected; checkPayInfo catches it
		// later.
		if(orderId ==null || StringUtil.isEmpty(amount)){
			LogUtil.LogE(TAG + " fromJson Exception " + json);
			return null;
		}
		return new ZLPayInfo(product_id, orderId, amount,
				currency, server_id, gm_callback_url, openid,roleId,extInfo);
	}
	
	public String getExtInfo(){
		return extInfo;
	}
	
	public String getGm_callback_url(){
		return gm_callback_url;
	}
	
	public String getRoleId(){
		return roleId;
	}
	
	public String getOpenid() {
		return openid;
	}

	public String getServer_id() {
		return server_id;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}

	public String getOrderId() {
		return orderId;
	}
	
	/***
	 * 支付前检查
	 */
	public boolean checkPayInfo() {

		// The checks run in order (nulls, empty strings, numeric amount, login, user id), and the
		// first failure returns false; extInfo is never checked and may be null or empty.
		if (getOrderId() == null || getOpenid() == null
				|| getServer_id() == null || getProduct_id() == null
				|| getAmount() == null || getCurrency() == null
				|| getGm_callback_url() == null || getRoleId()== null) {
			LogUtil.LogE(TAG + "ZLPayInfo params has null !");
			return false;
		}

		if (getOrderId().equals("") || getOpenid().equals("")
				|| getServer_id().equals("") || getProduct_id().equals("")
				|| getAmount().equals("") || getCurrency().equals("")
				|| getGm_callback_url().equals("")|| getRoleId().equals("")) {
			LogUtil.LogE(TAG + "ZLPayInfo params error!");
			return false;
		}

		// Whether an amount such as a decimal passes depends entirely on StringUtil.isNumberic.
		if (!StringUtil.isNumberic(getAmount())) {
			LogUtil.LogE(TAG + "ZLPayInfo amount error!");
			return false;
		}

		// This is the only failure that shows the user a toast; the others only log.
		if (!FennoLorSDK.isLogined()) {
			FennoLorSDK.showShortToast(FennoLorSDK
					.getResourceString("error_need_login_first"));
			return false;
		}

		// A logged-in state alone is not enough: FennoLorSDK must also return a non-empty user id.
		String userId = FennoLorSDK.getUserId();
		if (StringUtil.isEmpty(userId)) {
			LogUtil.LogE(TAG + "can not find userid!");
			return false;
		}
		
		return true;
	}
	
	
	public String toJson(){
		try {
			JSONObject object =new JSONObject();
			// Each field passes through StringUtil.formatString before being stored, so null
			// fields are not written as raw nulls.
			object.put("orderId", StringUtil.formatString(orderId));
			object.put("openid", StringUtil.formatString(openid));
			object.put("server_id", StringUtil.formatString(server_id));
			object.put("product_id", StringUtil.formatString(product_id));
			object.put("amount", StringUtil.formatString(amount));
			object.put("currency", StringUtil.formatString(currency));
			object.put("gm_callback_url", StringUtil.formatString(gm_callback_url));
			object.put("roleId", StringUtil.formatString(roleId));
			object.put("extInfo", StringUtil.formatString(extInfo));
			return object.toString();
		} catch (Exception e) {
			LogUtil.LogE(TAG +" toJson ",e);
		}
		// Null is returned only when building the JSONObject throws; the exception is logged with
		// TAG.
		return null;
	}
	
	public String toString(){
		return "ZLPayInfo[" + "orderId=" + orderId + ","+ "openid=" + openid + ","
    			+ "server_id=" + server_id + ","+ "product_id="+ product_id + ","
    			+ "amount="+ amount +","+ "currency="+ currency +","+ "gm_callback_url="+ gm_callback_url + ","
    		    + "roleId="+ roleId + "," + "extInfo" + extInfo + "']";
	}
}
