/*
 * Plain mutable bean of nine string fields, eight prefixed sq_ plus a separate id, each with a
 * getter and a setter and no validation. Every value, including sq_amount, is kept as text, so
 * callers must parse numbers themselves. All fields start null through the implicit constructor.
 */
package com.brirorel.android.BranchCustomObjects;

public class SaaSquachDeepLinkParams {
    private String sq_referralCode;
    private String sq_type;
    private String sq_unit;
    private String sq_amount;
    private String sq_lastName;
    private String sq_firstName;
    private String sq_imageUrl;
    private String sq_accountId;
    /**
     * Stored and returned independently of sq_accountId; neither value is ever copied into the
     * other.
     */
    private String id;


    public String getSq_imageUrl() {
        return sq_imageUrl;
    }

    public void setSq_imageUrl(String sq_imageUrl) {
        this.sq_imageUrl = sq_imageUrl;
    }

    public String getSq_referralCode() {
        return sq_referralCode;
    }

    public void setSq_referralCode(String sq_referralCode) {
        this.sq_referralCode = sq_referralCode;
    }

    public String getSq_type() {
        return sq_type;
    }

    public void setSq_type(String sq_type) {
        this.sq_type = sq_type;
    }

    public String getSq_unit() {
        return sq_unit;
    }

    public void setSq_unit(String sq_unit) {
        this.sq_unit = sq_unit;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSq_lastName() {
        return sq_lastName;
    }

    public void setSq_lastName(String sq_lastName) {
        this.sq_lastName = sq_lastName;
    }

    public String getSq_firstName() {
        return sq_firstName;
    }

    public void setSq_firstName(String sq_firstName) {
        this.sq_firstName = sq_firstName;
    }

    public String getSq_amount() {
        return sq_amount;
    }

    public void setSq_amount(String sq_amount) {
        this.sq_amount = sq_amount;
    }

    public String getSq_accountId() {
        return sq_accountId;
    }

    public void setSq_accountId(String sq_accountId) {
        this.sq_accountId = sq_accountId;
    }
}
