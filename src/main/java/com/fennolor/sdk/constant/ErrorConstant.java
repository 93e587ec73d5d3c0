/*
 * Translates server error codes into display text. GetErrorDesc looks the code up in the table
 * that getTable builds. When an entry exists, it hands the resource name to
 * FennoLorSDK.getResourceString; otherwise it logs the miss and returns the server's own message.
 * The table is rebuilt on every lookup, so nothing is shared between calls and no setup order is
 * needed.
 */
package com.fennolor.sdk.constant;

import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.LogUtil;

import java.util.Hashtable;

/**
 * Maps numeric server error codes, kept as strings, to resource names that FennoLorSDK resolves into
 * display text.
 */
public class ErrorConstant {

	/**
	 * Builds a fresh Hashtable on each call, so a caller may change the returned map without
	 * affecting later lookups. Keys are exact decimal strings: "10004" matches, while " 10004" or
	 * "010004" do not. Hashtable rejects null, so passing a null code to get throws
	 * NullPointerException instead of returning null.
	 */
	public static Hashtable<String, String> getTable() {
		Hashtable<String, String> table = new Hashtable<String, String>();
		// 通用部分
		table.put("10001", "appid_invalid");
		table.put("10002", "account_invalid");
		table.put("10003", "password_error");
		table.put("10004", "token_invalid");
		table.put("10005", "init_guest_failed");
		table.put("10006", "failed");
		table.put("10007", "account_already_upgrade");
		table.put("10008", "smscaptcha_error_or_expire");
		table.put("10009", "account_exist");
		table.put("10010", "register_failed");
		table.put("10011", "account_not_exist");
		table.put("10012", "cellphone_invalid");
		table.put("10013", "communication_error");
		table.put("10014", "guest_upgrade_failed");
		table.put("10015", "cellphone_be_used");
		table.put("10016", "email_be_used");
		table.put("10017", "account_already_bind_cellphone");
		table.put("10018", "account_already_bind_email");
		table.put("10019", "no_account_bind_this_cellphone");
		table.put("10020", "no_account_bind_this_email");
		table.put("10021", "status_error");
		table.put("10022", "db_error");
		table.put("10023", "appid_exist");
		table.put("10024", "account_not_bind_cellphone");
		table.put("10025", "account_not_bind_email");
		table.put("10026", "cellphone_account_can_not_unbind_cellphone");
		table.put("10027", "picture_captcha_error");
		table.put("10028", "parameter_error");
		table.put("10029", "email_invalid");
		table.put("10030", "smscaptcha_frequent");
		table.put("10031", "emailcaptcha_error_or_expire");
		table.put("10032", "redis_cache_failed");
		table.put("10033", "pay_same_thing_twice");
		table.put("10034", "order_infomation_invalid");
		table.put("10035", "billid_not_exist");
		table.put("10036", "receipt_bid_not_match_current_appid");
		table.put("10037", "receipt_check_invalid");
		table.put("10038", "sig_invalid");
		table.put("10039", "receipt_match_other_billid");
		table.put("10040", "appkey_invalid");
		table.put("10041", "product_id_invalid");
		table.put("10042", "product_amount_error");
		table.put("10043", "apple_server_not_reply");
		table.put("10044", "receipt_already_check_success");
		table.put("10045", "version_not_match");
		table.put("10046", "generate_ali_pay_sign_error");
		table.put("10047", "ali_bill_product_info_mismatch");
		table.put("10048", "ali_bill_non_final");
		table.put("10049", "ali_refund_bill");
		table.put("10050", "ali_bill_info_incomplete");
		table.put("10051", "ali_procedure_error");
		table.put("10052", "ali_seller_info_error");
		table.put("10053", "ali_notify_id_already_exist");
		table.put("10054", "ali_refund_notify_id_not_exist");
		table.put("10055", "parameter_be_illegal_modified");
		table.put("10056", "wx_request_order_error");
		table.put("10057", "wx_return_parameter_invalid_error");
		table.put("10058", "wx_get_prepayid_error");
		table.put("10059", "wx_generate_parameter_error_for_sdkclient");
		table.put("10060", "wx_procedure_error");
		table.put("10061", "wx_bill_non_final");
		table.put("10062", "wx_record_fail_bill");
		table.put("10063", "wx_transaction_id_already_exist");
		table.put("10064", "wx_get_request_content_error"); 
		table.put("10065", "device_uuid_invalid_error"); 
		table.put("10066", "generate_token_error");
		table.put("10067", "request_too_frequency"); 
		table.put("10068", "version_out_of_date");
		table.put("10069", "generate_sign_error"); 
		table.put("10070", "sms_exceed_limit_error");
		table.put("10071", "password_change_lead_to_token_change_error");
		table.put("10072", "account_forbid_login");
		table.put("10073", "union_get_tn_error");
		table.put("10074", "union_validate_error");
		table.put("10075", "union_procedure_error");
		table.put("10076", "union_query_id_already_exist");
		table.put("10077", "get_smscaptcha_rand_sign_invalid");
		table.put("10078", "get_smscaptcha_operation_name_invalid");
		table.put("10079", "user_can_not_unbind_cellphone");
		table.put("10080", "user_can_not_bind_cellphone");
		
		// From here the numbering is sparse: 10113, 10120 and 10147 to 10169, for example, have no
		// entry, and each unlisted code takes the fallback path.
		table.put("10099", "third_plat_invalid_error");
		table.put("10100", "register_third_accountinfo_error");
		table.put("10101", "gameuser_not_exist");
		table.put("10102", "register_gameuser_error");
		table.put("10110", "get_emailcaptch_randsign_invalid");
		table.put("10111", "emailcaptch_frequent");
		table.put("10112", "third_account_not_exist_error");
		table.put("10114", "wx_auth_response_error");
		table.put("10115", "wx_parse_response_error");
		table.put("10116", "facebook_auth_response_error");
		table.put("10117", "facebook_parse_response_error");
		table.put("10118", "googleplay_auth_response_error");
		table.put("10119", "googleplay_parse_response_error");
		table.put("10123", "googlepay_server_not_reply");
		table.put("10133", "wx_init_config_error");
		table.put("10142", "gamecenter_auth_response_error");
		table.put("10143", "gamecenter_parse_response_error");
		table.put("10144", "googleplay_init_config_error");
		table.put("10145", "facebook_init_config_error");
		table.put("10146", "game_not_published");
		table.put("10170", "bind_account_already_existed");
		table.put("10171", "bind_server_error");
		table.put("10172", "unbind_last_account_error");
		table.put("10173", "unbind_server_error");
		table.put("10174", "login_error_not_hava_playerid");
		table.put("10175", "bind_same_platform_error");
		
		table.put("10200", "username_contains_keyword");
		
		table.put("10201", "kakao_auth_response_error");
		table.put("10202", "kakao_parse_response_error");
		
		// The map is handed to the caller unshared; GetErrorDesc uses it for one lookup and drops
		// it.
		return table;

	}

	/**
	 * Returns localized text for a known code, else the raw server message. For example, "10072"
	 * maps to "account_forbid_login", whose resource string is returned. "99999" has no entry, so
	 * an error is logged and errormsg comes back, or "" when errormsg is null, so this branch
	 * never returns null.
	 */
	public static String GetErrorDesc(String errorcode, String errormsg) {
		String key = getTable().get(errorcode);
		// An empty resource name is treated the same as a missing one, so it never reaches
		// getResourceString.
		if (null != key && !key.equals("")) {
			return FennoLorSDK.getResourceString(key);
		} else {
			LogUtil.LogE("Un Defined ErrorCode Type!");
			return (errormsg == null) ? "" : errormsg;
		}
	}
}
