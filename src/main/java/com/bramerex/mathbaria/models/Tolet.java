/*
 * Gson target for one to-let listing. Fields fill from the server's JSON, with monthly_rent and
 * image_urls mapped onto camelCase fields, and are read through getters. id has no getter, and
 * imageUrls stays null when its key is absent.
 */
package com.bramerex.mathbaria.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Tolet {
    private int id;
    private String phone;
    @SerializedName("monthly_rent")
    private String monthlyRent;
    private String location;
    private String description;
    @SerializedName("image_urls")
    private List<String> imageUrls;

    public String getPhone() { return phone; }
    public String getMonthlyRent() { return monthlyRent; }
    public String getLocation() { return location; }
    public String getDescription() { return description; }
    public List<String> getImageUrls() { return imageUrls; }
}
