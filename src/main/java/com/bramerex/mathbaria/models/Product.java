/*
 * Product listing that serves as a Gson target and can also be built by hand. The constructor sets
 * eight core fields. userId, createdAt and images are filled by Gson from user_id, created_at and
 * images, or set later through setters. @SerializedName maps the server's snake_case keys onto the
 * camelCase fields.
 */
package com.bramerex.mathbaria.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Product {
    private int id;
    private String title;
    /**
     * Kept as the server's String, with no numeric parsing.
     */
    private String price;
    private String description;
    private String category;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("phone_number")
    private String phoneNumber;
    /**
     * status has no getter.
     */
    private String status;
    @SerializedName("user_id")
    private int userId;
    @SerializedName("created_at")
    private String createdAt;
    private List<String> images;

    /**
     * Leaves userId at 0 and createdAt and images null until their setters are called.
     */
    public Product(int id, String title, String price, String description, String category,
                   String userName, String phoneNumber, String status) {
        this.id = id;
        this.title = title;
        this.price = price;
        this.description = description;
        this.category = category;
        this.userName = userName;
        this.phoneNumber = phoneNumber;
        this.status = status;
    }

    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getPrice() { return price; }
    public String getDescription() { return description; }
    public String getCategory() { return category; }
    public String getUserName() { return userName; }
    public String getPhoneNumber() { return phoneNumber; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public String getCreatedAt() { return createdAt; }
    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }
    public List<String> getImages() { return images; }
    public void setImages(List<String> images) { this.images = images; }
}
