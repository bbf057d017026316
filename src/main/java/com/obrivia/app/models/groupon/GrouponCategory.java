/*
 * Maps the JSON key grouponCategories onto a field named grouponCategoriesData. Only the
 * @SerializedName value links the two names, so renaming the key breaks the mapping.
 */
package com.obrivia.app.models.groupon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GrouponCategory {

@SerializedName("grouponCategories")
@Expose
private GrouponCategoriesData grouponCategoriesData;

public GrouponCategoriesData getGrouponCategoriesData() {
return grouponCategoriesData;
}

public void setGrouponCategoriesData(GrouponCategoriesData grouponCategoriesData) {
this.grouponCategoriesData = grouponCategoriesData;
}

}
