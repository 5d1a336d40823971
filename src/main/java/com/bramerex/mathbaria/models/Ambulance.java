/*
 * Holds one ambulance listing: name, phone, location and type. The constructor sets all four and
 * only getters read them, so a listing does not change after it is built.
 */
package com.bramerex.mathbaria.models;

public class Ambulance {
    private String driverName;
    private String phone;
    private String location;
    private String type;

    public Ambulance(String driverName, String phone, String location, String type) {
        this.driverName = driverName;
        this.phone = phone;
        this.location = location;
        this.type = type;
    }

    /** The driver's name: the name an ambulance is listed and searched by. */
    public String getName() { return driverName; }
    public String getPhone() { return phone; }
    public String getLocation() { return location; }
    public String getType() { return type; }
}
