/*
 * Collects the game's purchase request as plain fields with getters and setters and no validation.
 * Every string reads back as null and every int as 0 until its setter runs.
 */
package com.sh.androidptsdk.common.entity;

/**
 * What the game wants to buy, filled in by the game and passed to DGG_SDK.doPayVersion.
 */
public class RequestPayInfo {

    /** The game's own order number. */
    private String orderId;
    private String serverId;
    private String roleId;
    private String roleName;
    /**
     * Read back as an int; 0 when it was never set.
     */
    private int gold;
    /**
     * An int here, while PayInfo.Data holds money as a string.
     */
    private int money;
    private String product;
    /** Free text handed back to the game's server. */
    private String cpExtend;
    /**
     * Free text; nothing here checks its format.
     */
    private String version;
    /** Google Play product id; empty for web pay. */
    private String productId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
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

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getCpExtend() {
        return cpExtend;
    }

    public void setCpExtend(String cpExtend) {
        this.cpExtend = cpExtend;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns null, not the empty string, when setProductId was never called, so a check for web
     * pay has to allow both null and empty.
     */
    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
