/*
 * Holds the dynamic config as plain fields set one by one, with no checks. Getters exist only for
 * the float logo, the protocol link, the customer service and login type lists, the Facebook page
 * and the comment entry. FloatBallUtils reads getFloat_logo and keeps its bundled pt_float_ball
 * image when the config or the logo is null or empty.
 */
package com.sh.androidptsdk.common.entity;

import java.util.List;

/**
 * The dynamic config from the res server (func icon): logos, links, contact list and login types.
 */
public class DynamicInfo {

    private String bg_logo;
    private String float_hide_logo;
    private String float_logo;
    private String is_change;
    private String phone;
    private String protocol;
    private String privacy_protocol;
    private String qq;
    private String qq_group;
    private String sm_logo;
    private String fb_fans;
    /** Customer service links. */
    private List<String> cs;
    /** Third-party login types offered on the login screen. */
    private List<String> login_type;
    /** The Facebook page to open (extends.fb.jump). */
    private String openfbpageurl;
    /**
     * Null until setCommentInfo is called; CommentInfo carries only the rating prompt's title.
     */
    private CommentInfo commentInfo;

    public void setBg_logo(String bg_logo) {
        this.bg_logo = bg_logo;
    }

    public void setFloat_hide_logo(String float_hide_logo) {
        this.float_hide_logo = float_hide_logo;
    }

    public String getFloat_logo() {
        return float_logo;
    }

    public void setFloat_logo(String float_logo) {
        this.float_logo = float_logo;
    }

    public void setIs_change(String is_change) {
        this.is_change = is_change;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setPrivacy_protocol(String privacy_protocol) {
        this.privacy_protocol = privacy_protocol;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setQq_group(String qq_group) {
        this.qq_group = qq_group;
    }

    public void setSm_logo(String sm_logo) {
        this.sm_logo = sm_logo;
    }

    public void setFb_fans(String fb_fans) {
        this.fb_fans = fb_fans;
    }

    /**
     * Returns the same list object that was passed to setCs, not a copy, so later changes to that
     * list show through here. Null until set.
     */
    public List<String> getCs() {
        return cs;
    }

    public void setCs(List<String> cs) {
        this.cs = cs;
    }

    public List<String> getLogin_type() {
        return login_type;
    }

    /**
     * Keeps the caller's list reference as it is; an empty list and null are both stored
     * unchanged.
     */
    public void setLogin_type(List<String> login_type) {
        this.login_type = login_type;
    }

    public String getOpenfbpageurl() {
        return openfbpageurl;
    }

    public void setOpenfbpageurl(String openfbpageurl) {
        this.openfbpageurl = openfbpageurl;
    }

    public CommentInfo getCommentInfo() {
        return commentInfo;
    }

    public void setCommentInfo(CommentInfo commentInfo) {
        this.commentInfo = commentInfo;
    }
}
