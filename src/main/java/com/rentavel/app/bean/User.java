/*
 * Models the signed-in user and builds it from a login or account JSON response. parse returns a
 * User even for null or malformed input, and the User carries a Result in validate. That Result
 * starts as failed with an empty description and turns true once an access token is present; the
 * token is also passed to ApiClient.setAccessToken with the app context. Membership fields come
 * from a nested membershipCard object and the balance from the top level. A JSONException stops
 * parsing and is only logged, so the caller gets whatever was filled before the error.
 */
package com.rentavel.app.bean;

import com.rentavel.app.AppContext;
import com.rentavel.app.AppException;
import com.rentavel.app.api.ApiClient;
import com.rentavel.app.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息实体
 */
@SuppressWarnings("serial")
public class User extends Base {
    private static final String tag = "User";
    // 通行证用户
    public static final int VIP_NO = 1;
    // 一月会员用户
    public static final int VIP_1MONTH = 2;
    // 三月会员用户
    public static final int VIP_3MONTH = 3;
    // 一年会员用户
    public static final int VIP_12MONTH = 4;

    //用户ID
    private int ID;
    //用户类型
    private int Type = VIP_NO;
    //关联霸屏小秘的帐号
    private String membershipCardAccount;
    //电话次数限额
    private int membershipBalance;
    /**
     * Top-level Account of the response, kept apart from membershipCardAccount, which comes from
     * the nested membershipCard.
     */
    private String account;
    private String password;
    private String access_token;
    /**
     * Sex and RemindType start at 1, and parse also turns a server value of 0 into 1, so after
     * parsing neither holds 0.
     */
    private int Sex = 1;
    private int RemindType = 1;
    private String openID;
    private String Name = "";
    private String Email = "";
    private String Address = "";
    private String HeadImg = "";
    private int PhoneCount;
    /**
     * StartDate and EndDate keep only the leading ten characters of the server string and stay
     * empty until set.
     */
    private String StartDate = "";
    private String EndDate = "";
    private boolean IsNewUser = false;
    /**
     * Set by parse: result is true only when a non-null access_token was present, and
     * error_description holds the server text or an empty string.
     */
    private Result validate;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * True only when the value, read as a string, is the text null in any letter case, so both a
     * JSON null and a literal NULL string count. A missing key makes getString throw; the
     * exception is swallowed and the method gives false, which is why callers check has() first.
     */
    public static boolean isNull(JSONObject jsonObject, String key) {

        boolean isNull = false;
        try {
            isNull = "null".equalsIgnoreCase(jsonObject.getString(key));
        } catch (JSONException e) {
        }
        return isNull;
    }

    public static User parse(AppContext appContext, String json) throws AppException {
        User user = null;
        try {
            // The Result is attached before any input check, so even a null json yields a User
            // whose validate reports failure with an empty description.
            user = new User();
            Result res = new Result();
            res.setError_description("");
            res.setResult(false);
            user.setValidate(res);
            if (json == null) return user;
            JSONObject jsonRoot = new JSONObject(json);
            // A refused login carries its reason, which the login screens show.
            if (jsonRoot.has("error_description") && !isNull(jsonRoot, "error_description"))
                res.setError_description(jsonRoot.getString("error_description"));
            // Only a token makes the result successful. It is stored through ApiClient for the app
            // context as well as kept on the User.
            if (jsonRoot.has("access_token") && !isNull(jsonRoot, "access_token")) {
                String access_token = jsonRoot.getString("access_token");
                ApiClient.setAccessToken(appContext, access_token);
                user.setAccess_token(access_token);
                res.setResult(true);
                user.setValidate(res);
            }
            if (jsonRoot.has("Account") && !isNull(jsonRoot, "Account")) {
                String account = jsonRoot.getString("Account");
                user.setAccount(account);
            }
            // getJSONObject throws if membershipCard is not an object; the catch below then ends
            // parsing with only the top-level fields set and membershipBalance not read.
            if (jsonRoot.has("membershipCard") && !isNull(jsonRoot, "membershipCard")) {
                JSONObject mc = jsonRoot.getJSONObject("membershipCard");
                if (mc.has("Type") && !isNull(mc, "Type"))
                    user.setType(mc.getInt("Type"));
                if (mc.has("Sex") && !isNull(mc, "Sex"))
                    user.setSex(mc.getInt("Sex") == 0 ? 1 : mc.getInt("Sex"));
                if (mc.has("RemindType") && !isNull(mc, "RemindType"))
                    user.setRemindType(mc.getInt("RemindType") == 0 ? 1 : mc.getInt("RemindType"));
                if (mc.has("ID") && !isNull(mc, "ID"))
                    user.setID(mc.getInt("ID"));
                if (mc.has("Account") && !isNull(mc, "Account"))
                    user.setMembershipCardAccount(mc.getString("Account"));
                if (mc.has("Name") && !isNull(mc, "Name"))
                    user.setName(mc.getString("Name"));
                if (mc.has("Email") && !isNull(mc, "Email"))
                    user.setEmail(mc.getString("Email"));
                if (mc.has("Address") && !isNull(mc, "Address"))
                    user.setAddress(mc.getString("Address"));
                if (mc.has("HeadImg") && !isNull(mc, "HeadImg"))
                    user.setHeadImg(mc.getString("HeadImg"));
                if (mc.has("PhoneCount") && !isNull(mc, "PhoneCount"))
                    user.setPhoneCount(mc.getInt("PhoneCount"));
                if (mc.has("StartDate") && !isNull(mc, "StartDate"))
                    user.setStartDate(mc.getString("StartDate").substring(0, 10));
                if (mc.has("EndDate") && !isNull(mc, "EndDate"))
                    user.setEndDate(mc.getString("EndDate").substring(0, 10));
                if (mc.has("IsNewUser") && !isNull(mc, "IsNewUser")) {
                    boolean IsNewUser = mc.getBoolean("IsNewUser");
                    user.setIsNewUser(IsNewUser);
                }
            }
            // The balance is read from the root object, not from membershipCard.
            if (jsonRoot.has("membershipBalance") && !isNull(jsonRoot, "membershipBalance"))
                user.setMembershipBalance(jsonRoot.getInt("membershipBalance"));
        } catch (JSONException e) {
            // Bad JSON is logged instead of thrown, and the partly filled User is still returned.
            LogUtil.e(tag, e.toString());
        }
        return user;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getRemindType() {
        return RemindType;
    }

    public void setRemindType(int remindType) {
        RemindType = remindType;
    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public String getMembershipCardAccount() {
        return membershipCardAccount;
    }

    public void setMembershipCardAccount(String membershipCardAccount) {
        this.membershipCardAccount = membershipCardAccount;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getHeadImg() {
        return HeadImg;
    }

    public void setHeadImg(String headImg) {
        HeadImg = headImg;
    }


    public int getPhoneCount() {
        return PhoneCount;
    }

    public void setPhoneCount(int phoneCount) {
        PhoneCount = phoneCount;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public int getMembershipBalance() {
        return membershipBalance;
    }

    public void setMembershipBalance(int membershipBalance) {
        this.membershipBalance = membershipBalance;
    }

    public int getSex() {
        return Sex;
    }

    public void setSex(int sex) {
        Sex = sex;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setValidate(Result validate) {
        this.validate = validate;
    }

    public Result getValidate() {
        return validate;
    }

    public boolean isIsNewUser() {
        return IsNewUser;
    }

    public void setIsNewUser(boolean isNewUser) {
        IsNewUser = isNewUser;
    }

    public String getOpenID() {
        return openID;
    }

    public void setOpenID(String openID) {
        this.openID = openID;
    }
}
