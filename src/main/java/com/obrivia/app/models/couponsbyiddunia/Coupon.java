/*
 * Gson model for one coupon record keyed by PascalCase JSON names, carrying ids, counters, text,
 * links and a category list. Gson reads and writes the fields through reflection, so the getters
 * and setters only serve application code. Several keys are typed Object so Gson accepts whatever
 * JSON type arrives for them, while other numeric-looking values are kept as strings. Serializable
 * lets a parsed coupon pass through Java serialization as a whole.
 */
package com.obrivia.app.models.couponsbyiddunia;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Coupon implements Serializable {

@SerializedName("CouponID")
@Expose
private String couponID;
/**
 * Typed Object, so Gson's default handling yields a String, a Double for any JSON number, a map, a
 * list or null; callers must check the runtime type before use.
 */
@SerializedName("CouponCode")
@Expose
private Object couponCode;
/**
 * Counters arrive as text: Gson's String reading also accepts a JSON number, so 12 is stored as
 * "12" and needs Integer.parseInt before arithmetic.
 */
@SerializedName("CountSuccess")
@Expose
private String countSuccess;
@SerializedName("CountFail")
@Expose
private String countFail;
@SerializedName("Hits")
@Expose
private String hits;
@SerializedName("Title")
@Expose
private String title;
@SerializedName("Description")
@Expose
private String description;
@SerializedName("WebsiteID")
@Expose
private String websiteID;
/**
 * Also an Object, so a JSON number such as 5 arrives as the Double 5.0 rather than an Integer.
 */
@SerializedName("Expiry")
@Expose
public Object expiry;
@SerializedName("DateVerified")
@Expose
private String dateVerified;
/**
 * Flag kept as a String, unlike AppOnly below, so compare its text rather than treating it as a
 * boolean.
 */
@SerializedName("IsOneTimeUse")
@Expose
private String isOneTimeUse;
@SerializedName("IsDeal")
@Expose
private String isDeal;
@SerializedName("FullTerms")
@Expose
private String fullTerms;
/**
 * Object here while DiscountByPercentage is a String, so the two discount forms need different
 * handling when shown or compared.
 */
@SerializedName("DiscountByValue")
@Expose
private Object discountByValue;
@SerializedName("URLKeyword")
@Expose
private Object uRLKeyword;
@SerializedName("WebsiteName")
@Expose
private String websiteName;
@SerializedName("WebsiteTitle")
@Expose
private String websiteTitle;
@SerializedName("LogoBackgroundColor")
@Expose
private String logoBackgroundColor;
@SerializedName("LandingPageURL")
@Expose
private String landingPageURL;
@SerializedName("CoverURL")
@Expose
private String coverURL;
@SerializedName("ImageURL")
@Expose
private String imageURL;
@SerializedName("DiscountByPercentage")
@Expose
private String discountByPercentage;
@SerializedName("SmsText")
@Expose
private String smsText;
/**
 * Starts as an empty list, so a response without Category leaves it empty; an explicit JSON null
 * still replaces it with null.
 */
@SerializedName("Category")
@Expose
private List<String> category = new ArrayList<>();
/**
 * Boxed Boolean: null when the key is missing, so unboxing it directly in a condition would throw.
 */
@SerializedName("AppOnly")
@Expose
private Boolean appOnly;

public String getCouponID() {
return couponID;
}

public void setCouponID(String couponID) {
this.couponID = couponID;
}

public Object getCouponCode() {
return couponCode;
}

public void setCouponCode(Object couponCode) {
this.couponCode = couponCode;
}

public String getCountSuccess() {
return countSuccess;
}

public void setCountSuccess(String countSuccess) {
this.countSuccess = countSuccess;
}

public String getCountFail() {
return countFail;
}

public void setCountFail(String countFail) {
this.countFail = countFail;
}

public String getHits() {
return hits;
}

public void setHits(String hits) {
this.hits = hits;
}

public String getTitle() {
return title;
}

public void setTitle(String title) {
this.title = title;
}

public String getDescription() {
return description;
}

public void setDescription(String description) {
this.description = description;
}

public String getWebsiteID() {
return websiteID;
}

public void setWebsiteID(String websiteID) {
this.websiteID = websiteID;
}

public Object getExpiry() {
return expiry;
}

public void setExpiry(Object expiry) {
this.expiry = expiry;
}

public String getDateVerified() {
return dateVerified;
}

public void setDateVerified(String dateVerified) {
this.dateVerified = dateVerified;
}

public String getIsOneTimeUse() {
return isOneTimeUse;
}

public void setIsOneTimeUse(String isOneTimeUse) {
this.isOneTimeUse = isOneTimeUse;
}

public String getIsDeal() {
return isDeal;
}

public void setIsDeal(String isDeal) {
this.isDeal = isDeal;
}

public String getFullTerms() {
return fullTerms;
}

public void setFullTerms(String fullTerms) {
this.fullTerms = fullTerms;
}

public Object getDiscountByValue() {
return discountByValue;
}

public void setDiscountByValue(Object discountByValue) {
this.discountByValue = discountByValue;
}

public Object getURLKeyword() {
return uRLKeyword;
}

public void setURLKeyword(Object uRLKeyword) {
this.uRLKeyword = uRLKeyword;
}

public String getWebsiteName() {
return websiteName;
}

public void setWebsiteName(String websiteName) {
this.websiteName = websiteName;
}

public String getWebsiteTitle() {
return websiteTitle;
}

public void setWebsiteTitle(String websiteTitle) {
this.websiteTitle = websiteTitle;
}

public String getLogoBackgroundColor() {
return logoBackgroundColor;
}

public void setLogoBackgroundColor(String logoBackgroundColor) {
this.logoBackgroundColor = logoBackgroundColor;
}

public String getLandingPageURL() {
return landingPageURL;
}

public void setLandingPageURL(String landingPageURL) {
this.landingPageURL = landingPageURL;
}

public String getCoverURL() {
return coverURL;
}

public void setCoverURL(String coverURL) {
this.coverURL = coverURL;
}

public String getImageURL() {
return imageURL;
}

public void setImageURL(String imageURL) {
this.imageURL = imageURL;
}

public String getDiscountByPercentage() {
return discountByPercentage;
}

public void setDiscountByPercentage(String discountByPercentage) {
this.discountByPercentage = discountByPercentage;
}

public String getSmsText() {
return smsText;
}

public void setSmsText(String smsText) {
this.smsText = smsText;
}

/**
 * Returns the stored list itself, so adding to the result changes this coupon's categories.
 */
public List<String> getCategory() {
return category;
}

public void setCategory(List<String> category) {
this.category = category;
}

public Boolean getAppOnly() {
return appOnly;
}

public void setAppOnly(Boolean appOnly) {
this.appOnly = appOnly;
}

}
