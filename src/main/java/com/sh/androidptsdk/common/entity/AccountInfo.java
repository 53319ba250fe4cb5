/*
 * Holds one login or registration reply as a status code, a message and a nested Data of account
 * fields. It only stores and returns values, with no parsing or checks, so whoever fills it
 * decides which fields are present. Callers read getCode first and reach into getData only on
 * success, since Data may be absent.
 */
package com.sh.androidptsdk.common.entity;

/**
 * The server's answer to a login or registration: code 1 is success; data stays null until set.
 */
public class AccountInfo {

    /**
     * An int defaults to 0, so an instance whose code was never set does not read as success.
     */
    private int code;
    /**
     * Null until set; nothing here supplies a default message.
     */
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /** The account fields of the answer's "data" object. */
    public static class Data {
        /**
         * Defaults to 0 when no id was ever set.
         */
        private int players_id;
        private String account;
        private String password;
        private int tick;
        /**
         * The session token of the account; null until set.
         */
        private String token;
        private String isPhone;
        private int is_verify;
        private int age;
        private String pi;
        /** "0" until an email is bound, then the email. */
        private String is_email;
        /** "normal" for account/password and guest accounts, else the third-party name. */
        private String login_type;
        /** 1 on the answer that created the account. */
        private int is_register;

        /**
         * Returns the stored id as is, or 0 if it was never set.
         */
        public int getPlayers_id() {
            return players_id;
        }

        public void setPlayers_id(int players_id) {
            this.players_id = players_id;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        /**
         * Returns the password exactly as it was set; this class neither hides nor changes it.
         */
        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setTick(int tick) {
            this.tick = tick;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setIsPhone(String isPhone) {
            this.isPhone = isPhone;
        }

        public void setIs_verify(int is_verify) {
            this.is_verify = is_verify;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public void setPi(String pi) {
            this.pi = pi;
        }

        public String getIs_email() {
            return is_email;
        }

        public void setIs_email(String is_email) {
            this.is_email = is_email;
        }

        public String getLogin_type() {
            return login_type;
        }

        public void setLogin_type(String login_type) {
            this.login_type = login_type;
        }

        /**
         * Read as an int flag, so any value other than 1, including the unset 0, means this answer
         * did not create the account.
         */
        public int getIs_register() {
            return is_register;
        }

        public void setIs_register(int is_register) {
            this.is_register = is_register;
        }
    }
}
